package com.pelsara.jyeducation8.listener;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

/**
 * Keeps the page dots on the page shown: the dot of page n is the radio button with id n.
 */
public class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;

    public ViewPagerOnPageChangeListener(RadioGroup radioGroup, ViewPager viewPager) {
        mRadioGroup = radioGroup;
        mViewPager = viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The radio buttons' ids must equal the page positions 0, 1, 2…, or the wrong dot is
        // checked.
        mRadioGroup.check(mViewPager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
