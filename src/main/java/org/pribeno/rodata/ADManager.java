/*
 * Both ad lookups return null, so any caller must check for a null list before using it.
 */
package org.pribeno.rodata;

import com.galdador.logger.Utils.MyArrayList;

public class ADManager
{
	private final String TAG = "ADManager";
	public MyArrayList<ADBlock> getADsFromNetwork(){
		return null;
	}
	public MyArrayList<ADBlock> getADsFromLocal(){
		return null;
	}
}
