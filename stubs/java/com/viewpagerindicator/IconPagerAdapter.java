// Stand-in for ViewPagerIndicator's IconPagerAdapter, written with the stand-in TabPageIndicator
// beside it: the icon of each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
