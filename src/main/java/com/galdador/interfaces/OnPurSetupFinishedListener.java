package com.galdador.interfaces;

import com.libs.iab.IabResult;

/**
 * Receives only the setup result, with no purchase or inventory data.
 */
public interface OnPurSetupFinishedListener {
	/**	
     * Called to notify that setup is complete.
     *
     * @param result The result of the setup process.
     */
	public void onIabSetupFinished(IabResult result);
}
