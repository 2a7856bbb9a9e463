// Stand-in for ViewPagerIndicator's TabPageIndicator: the served 2.4.1 lacks the static
// badge_number, images and selected_item_pointer that this project sets. One tab per page, the
// icon (images[i], else the IconPagerAdapter's) over the page title; the selected_item_pointer
// drawable under the selected tab; badge_number on the last (messages) tab when above 0.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    public static int badge_number;
    public static Integer[] images;
    public static int selected_item_pointer;

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike the library, which throws IllegalStateException when the pager has no adapter and
     * unhooks a pager set before, this stub does neither; a missing adapter fails with a
     * NullPointerException in notifyDataSetChanged.
     */
    public void setViewPager(ViewPager view) {
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER_HORIZONTAL);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            FrameLayout top = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setCompoundDrawablesWithIntrinsicBounds(0, images != null ? images[i] : ((IconPagerAdapter) adapter).getIconResId(i), 0, 0);
            top.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (i == count - 1 && badge_number > 0) {
                TextView badge = new TextView(getContext());
                badge.setText(String.valueOf(badge_number));
                badge.setTextColor(Color.WHITE);
                badge.setBackgroundColor(Color.RED);
                top.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            tab.addView(top);
            ImageView pointer = new ImageView(getContext());
            pointer.setImageResource(selected_item_pointer);
            tab.addView(pointer);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int item) {
        for (int i = 0; i < tabLayout.getChildCount(); i++)
            ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(1).setVisibility(i == item ? VISIBLE : INVISIBLE);
    }

    /**
     * The library also scrolls the selected tab into view on page selection; this stub only moves
     * the pointer and passes the event on.
     */
    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
