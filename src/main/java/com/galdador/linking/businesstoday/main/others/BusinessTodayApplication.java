/*
 * Application whose getImplemetationHolder builds a new ImplemetationHolder on every call.
 */
package com.galdador.linking.businesstoday.main.others;

import com.galdador.baseObjects.OneApplication;

public class BusinessTodayApplication extends OneApplication{

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return new ImplemetationHolder();
	}
}
