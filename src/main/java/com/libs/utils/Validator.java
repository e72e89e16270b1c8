/*
 * Checks that a string is non-null and has at least one character.
 */
package com.libs.utils;

public class Validator{

	public static boolean validate(String data) {
		if (data==null) {
			return false;
		}
		// Whitespace counts, so " " is valid.
		return (data.length()>0);
	}
	
}
