/*
 * Runnable that also exposes a boolean telling whether it has finished.
 */
package com.galdador.interfaces;

public interface I_Runnable extends Runnable {
	boolean getFinished();
}
