/*
 * Links a ViewPager's page changes to the activity's options menu, which is rebuilt on each
 * selection, while scroll states and offsets are ignored.
 */
package ru.quavenia.uguard.ui;

import android.support.v4.view.ViewPager;

/**
 * Only onPageSelected acts, refreshing the activity's options menu; the other two stay
 * empty.
 */
class UnitPageChangeListener implements ViewPager.OnPageChangeListener {
    final UnitFragmentActivity activity;

    UnitPageChangeListener(final UnitFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // The position is unused; the menu is rebuilt on every selection.
        activity.refreshOptionsMenu();
    }
}
