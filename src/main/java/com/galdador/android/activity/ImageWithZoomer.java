/*
 * Binds the zoomable image activity to the implementation holder that the shared Utils helper
 * supplies, and adds nothing else.
 */
package com.galdador.android.activity;

import com.galdador.customize.Utils;
import com.libs.utils.ImplemetationHolder;

public class ImageWithZoomer extends com.galdador.activities.ImageWithZoomer {

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}

}
