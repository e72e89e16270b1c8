/*
 * Every received intent only forces creation and initialization of the shared holder through this
 * package's Utils.
 */
package com.galdador.customize;

import android.content.Context;
import android.content.Intent;

import com.libs.utils.BaseReceiver;

public class BWReciever extends BaseReceiver {

	@Override
	protected void handleIntent(Context context, Intent intent) {
		Utils.getImplemetationHolder();
	}

}
