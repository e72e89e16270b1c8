package com.libs.utils;

public class DbAdapter {
	
}
