/*
 * Declares only a log tag field and an empty constructor.
 */
package org.pribeno.rodata;

public class ROMessageManager {

	private final String TAG = "ROMessageManager";
	
	public ROMessageManager() {
		
	}
}
