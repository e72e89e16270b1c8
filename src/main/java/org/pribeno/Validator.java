/*
 * A string is valid only when it is non-null and non-empty; a string of only whitespace passes.
 */
package org.pribeno;

public class Validator {

	 public static boolean validate(String str){
		 boolean result  = true;		 
		 if(str == null) return false;
		 if(!(str.length() > 0)) result = false; 		 
	 	return result; 
	 }
}
