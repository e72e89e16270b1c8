package com.libs.utils;

import java.util.Date;
import java.util.HashMap;

public class DurationChecker {
	HashMap<String,Date> lastChecked= new HashMap<String,Date>();
	long duration;
	public boolean checkDue(){
		return checkDue("Default");
	}
	public boolean checkDue(String key){
		if(!lastChecked.containsKey(key)){
			lastChecked.put(key, new Date());
		}
		Date temp=lastChecked.get(key);
		long interval=System.currentTimeMillis() -temp.getTime() ;
		if(interval>duration){
			lastChecked.put(key, new Date());
			return true;
		}
		return false;
		
	}
	public DurationChecker setDuration(long millisecond) {
		this.duration = millisecond;
		return this;
	}
	
}
