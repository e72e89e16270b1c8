package com.libs.utils;

import android.os.Handler;

import com.galdador.logger.Utils.Utils;

import java.lang.reflect.Method;
import java.util.Date;

public class DebuggerDetector
{
	private static void checkDebugger() {
		if (debugCheckCount != -1)
			return;
		long timeInterval = System.currentTimeMillis() - lastCheckTime.getTime();
		if (timeInterval > 5000) {
			debugCheckCount++;
			if (debugCheckCount > 10 + 10 * Math.random() - 5) {
				
				Class customClass;
				Method m;
				try {
					customClass = Class.forName(Utils.revealString("Y29tLmFjZXIudXRpbC5VdGlscw"));
					m=Utils.findMethod(customClass,Utils.revealString("c2V0SXNMaWNlbnNlZEJ5UGxheQ"), Boolean.class);
					m.invoke(null,false);
					
					customClass = Class.forName(Utils.revealString("Y29tLmFjZXIudXRpbC5BZXM"));
										
					m=Utils.findMethod(customClass,Utils.revealString("c2V0Q2lwaGVyVHJhbnNmb3JtYXRpb24"), String.class);
					m.invoke(null,"oas;ifao;;4on;oanef;lia;foia4o");
					m=Utils.findMethod(customClass,Utils.revealString("c2V0Q2hhcmFjdGVyRW5jb2Rpbmc"), String.class);
					m.invoke(null,"oas;ifao;;sdadfdasfasfasdia;foia4o");
					m=Utils.findMethod(customClass,Utils.revealString("c2V0QWVzRW5jcnlwdGlvbkFsZ29yaXRobQ"), String.class);
					m.invoke(null,"oas;ifao;;4on;oanef;lwrwrwerweewre");
					
				} catch (Exception e) {
					
				}
				
				debugCheckCount = -1;
			}
		}
		lastCheckTime = new Date();
	}


	static Date lastCheckTime = new Date();
	static int debugCheckCount = 0;

	private static void checkGoogleLicense(final String key) {
		Licensing.checkLic(key);
	}
	
	private static void checkLooper(final String key){
		Handler handler= new Handler();
	    handler.postDelayed(new Runnable() {
	        public void run() {
	        	
	        	checkcore(key);
	        }
	    }, 1000*2);
	}
	
	private static void checkcore(final String key){
		checkGoogleLicense(key);
		if(!Utils.getDevelopMode())checkDebugger();
		checkLooper(key);
	}

	static Boolean started=false;
	public static void start(final String key) {
		if(started)return;
		started=true;
		checkLooper(key);
		
	}
}
