// Stand-in for ViewPagerIndicator (com.viewpagerindicator); not the real library; a pager adapter that also gives an icon for each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
