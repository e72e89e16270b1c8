package com.galdador.linking.businesstoday.main.ui.phone;

import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.newone.android.AboutUs;

/** BT's page of a document (the "url" extra, e.g. file:///android_asset/about.html). */
public class AboutUsBT extends AboutUs {

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}
}
