package com.libs.utils;

public class DebugLog {
	public static void Log(String tag,String msg){
		com.galdador.logger.Utils.Utils.getDevelopMode();
	}
}
