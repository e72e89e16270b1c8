/*
 * Single-method contract whose excute call reports its outcome as boolean.
 */
package com.galdador.interfaces;

public interface I_Excutable{
	boolean excute();
}
