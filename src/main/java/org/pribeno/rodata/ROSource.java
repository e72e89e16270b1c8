/*
 * Empty subclass of the library ROSource, used under this package's name.
 */
package org.pribeno.rodata;

public class ROSource extends com.libs.dataBase.ROSource{
	
}
