/*
 * Rate-limits events per named key: checkDue returns true at most once per duration milliseconds
 * for each key, and a key's first call only starts its clock.
 */
package com.galdador.logger.Utils;

import java.util.Date;
import java.util.HashMap;

public class DurationChecker {
HashMap<String,Date> lastCheckTimes=new HashMap<String, Date>();
long duration;

public boolean checkDue() {
	return checkDue("Default");
}
 
public boolean checkDue(String type) {
	if(!lastCheckTimes.containsKey(type))
		lastCheckTimes.put(type, new Date());
	
	// The timestamp is reset only when true is returned.
	if(System.currentTimeMillis()-lastCheckTimes.get(type).getTime()>duration)	{
		lastCheckTimes.put(type, new Date());
		return true;
	}
	
	return false;
}
public DurationChecker setDuration(long s) {
	duration=s;
	return this;
}
}
