/*
 * Receiver whose only handling is to make sure the package-wide ImplemetationHolder is created and
 * initialised. The intent itself is not read.
 */
package com.galdador.linking.businesstoday.main.others;

import android.content.Context;
import android.content.Intent;

import com.libs.utils.BaseReceiver;

public class BTReciever extends BaseReceiver{

    @Override
    protected void handleIntent(Context context, Intent intent) {
        Utils.getImplemetationHolder();
    }
}
