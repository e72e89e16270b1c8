/*
 * Customizes the base variable store for this app. The constructor turns develop mode off and
 * registers a fixed map of purchase keys to store product IDs. getConfigsString picks one of two
 * embedded config strings, depending on develop mode or forced preview mode. The class also holds
 * a process-wide swipe flag and a helper that counts a view's ancestors.
 */
package com.galdador.customize;

import android.view.View;
import android.view.ViewParent;

public class VariableStore extends com.galdador.baseObjects.VariableStore {
	private static final long serialVersionUID = -2524209793788799346L;
	/**
	 * Static, so it is shared by every instance and the whole process; it stays false until
	 * setCanSwipe is called.
	 */
	private static boolean canSwipe;

	public VariableStore() {
		com.galdador.logger.Utils.Utils.setDevelopMode(false);

		// Each entry maps a key to a store product ID; the last entry uses Google Play's static
		// test product ID as both key and value.
		getSkusDefined().put("SkuAllChannels1", "bwarchive_1m");
		getSkusDefined().put("SkuAllChannels3", "bwarchive_3m");
		getSkusDefined().put("SkuAllChannels12", "bwarchive_12m");
		getSkusDefined().put("android.test.purchased", "android.test.purchased");
	}

	/**
	 * Walks getParent until it reaches null, so the view itself is not counted: a null view or a
	 * view with no parent gives 0, and a view whose chain is layout, then decor view, then view
	 * root gives 3.
	 */
	public static int getHierarchyViewCount(View v)
	{
		int viewCount = 0;
		if (v != null)
		{
			ViewParent vp = v.getParent();

			while (vp != null)
			{
				viewCount++;
				vp = vp.getParent();
			}
		}
		return viewCount;
	}

	public static boolean isCanSwipe() {
		return canSwipe;
	}

	/**
	 * Returns the value just stored so a caller can use the assignment inline.
	 */
	public static boolean setCanSwipe(boolean canSwipe) {
		VariableStore.canSwipe = canSwipe;
		return canSwipe;
	}

	@Override
	protected String getConfigsString() {
		String r;
		// Both conditions are read on each call, so switching develop mode on after construction
		// changes which string comes back; since getForcePreviewMode here always returns false,
		// only develop mode selects the first string.
		if (com.galdador.logger.Utils.Utils.getDevelopMode() || this.getForcePreviewMode())
		{
			r = "jD+uswQxDlOxkZf4ONfjMMDlsYJFSa4MvvNGvivAk1Adcv185aixCjU8CIvKrcBsQO/+Rf5cYgTD7OMC+BIJyLbQC1csrhMXGpdZNDVI1WOZQjSGH6mY3Eu+uXZ51MBZgIZYUFMcOfPnEd9M17Dm2iiTBscvEU8et4rkhjaJ3mUTEKJIQkqeqdkoEGpfOwTcf5J71q5uANu/qrQuqrAUMASVWqEHXf4tGbhs4DO6XDKALZU7opd7tMEVPMrcD+0WSv0mZAmyqVfFuEVeK1nSm"
					+ "EtVAP543mtglMJp+y9Dg5ExHgDXs5Zlmv1Oc+RB8Vn9X73ojr3cZUBz2vYMKbeV8ZYBBs5bkv54CqVziUW5XUikllhXA5gaPE2KPsaLDx4+olfvZWYoQgYKLf2LukhHPm4yksXM6SNUjz1yLZEm7cWzAZV4kInkIrHg7s9ZqGE+h4oDvg+7LOgGIsTlcZ6f9bjqQJYjyKu9nlkbrV4Ej22vnsje6o92ZY3FyJBBYLcRMk/bjFUwS6IM3/Sfuc1oY+Q+5ZqCCtIpSn2P5dR9FJ6TjShozFhMyO8nIq1M4DwHJ7eTq1knt2XbLJ8pcdr3R1AECtpXkTz66cUVMotZ1qQmhzR1QQBLIlRFdyFk9tOqmfbb+0JU3faX7f7nJJksijQKRcavsFQbJy9OPeO0mmHPSUHnrlicErGmx1g67LN97ca9Wh8hxDUvHZxRBjHhURjTR/phrYsh0virWGoYdpH5zHO3MA8V5s26NoRxf+VQ1LAHTwolVez4UxYVEIhMM4B7WwFfQzqwZmPuvO0c1dhnlVuKx1hcgDEygNgFTNbA";
		} 
		else
		{
			r = "FwDNgJ8qd3xc+YuIb4R+YvLH4zh1VSJiqu/JlqC2vVOtBkUW9QUM9wDM1cGBAh+5kvyMKeuSYfJCe5RU1PWw0TApJcE8GM2TXI0Ox1etP9nM/Ye5/SIcI7Ib+WJ8CnfF8lVBVbPRwmKpRr+/vn6rSHS04wiriAPyfReHj6hedrjrsYt7UB4glPyhSc2pOypQA6z9oy9jfEphOXITt3hFjx9jHD/2s7kLZxL/Jlfs9h2yrzjbU1WxMRzXBm75BdyVQi0vcW3SdmFKXJDN3T3rwBWq6ABKBqZN4RRwMt51FCMrxQ2nt8vTc+fJf//2RVXY6B7QAeSutJBprNf37xZ+iA1WHpiUUqqZryNlyttbaVHALZU7opd7tMEVPMrcD+0WSv0mZAmyqVfFuEVeK1nSmUJk4vd3RU88DOPjKoqNVcccUAjzXc7pATeCWxlKb4ZTWWaR1CD1Poe1Hk5ubwXNTPuGda2cj0KhF2YuiXMQny7NKvL4/OlEfLiEA3/2hxThso+AjtWH/ymi9EoSEG1ho0wSL4YhX1NGfE1VLxsVRAhx9f586LaXikb1F7x3cQOtzvaR4lVdBtQQcXqWH6g0rW2WIuua/6AX/EdqDtXvjeHxHgDXs5Zlmv1Oc+RB8Vn9X73ojr3cZUBz2vYMKbeV8ZYBBs5bkv54CqVziUW5XUikllhXA5gaPE2KPsaLDx4+olfvZWYoQgYKLf2LukhHPm4yksXM6SNUjz1yLZEm7cWzAZV4kInkIrHg7s9ZqGE+h4oDvg+7LOgGIsTlcZ6f9bjqQJYjyKu9nlkbrV4Ej22vnsje6o92ZY3FyJBBYLcRMk/bjFUwS6IM3/Sfuc1oY+Q+5ZqCCtIpSn2P5dR9FJ6TjShozFhMyO8nIq1M4DwHJ7eTq1knt2XbLJ8pcdr3R1AECtpXkTz66cUVMotZ1qQmhzR1QQBLIlRFdyFk9tOqmfbb+0JU3faX7f7nJJksijQKRcavsFQbJy9OPeO0mmHPSUHnrlicErGmx1g67LN97ca9Wh8hxDUvHZxRBjHhURjTR/phrYsh0virWGoYdpH5zHO3MA8V5s26NoRxf+VQ1LAHTwolVez4UxYVEIhMM4B7WwFfQzqwZmPuvO0c1dhnlVuKx1hcgDEygNgFTNbA";
		}
		return r;
	}

	/**
	 * Pinned to false, so preview mode alone never selects the first config string in this class.
	 */
	@Override
	public boolean getForcePreviewMode() {
		return false;
	}
}
