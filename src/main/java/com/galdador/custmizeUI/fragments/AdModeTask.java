/*
 * Runnable that passes an ad mode to its owner fragment, forcing TRUE for type "3" contents with a
 * link, then refreshes the owner's ad flags.
 */
package com.galdador.custmizeUI.fragments;

import android.text.TextUtils;

class AdModeTask implements Runnable {
	ContentFragment owner;
	Boolean showAd;

	@Override
	public void run() {
		// 外部連結類型的內文一律隱藏廣告
		owner.setAdMode(("3".equals(owner.content.getType()) && !TextUtils.isEmpty(owner.content.getLinkUrl())) ? Boolean.TRUE : showAd);
		owner.updateAdVisibility();
	}

}
