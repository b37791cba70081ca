package ru.quavenia.uguard.ui;

import android.support.v4.view.cn;

/**
 * Only the single-int callback acts, refreshing the activity's options menu; the other two stay
 * empty.
 */
class UnitPageChangeListener implements cn {
    final UnitFragmentActivity activity;

    UnitPageChangeListener(final UnitFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(final int state) {
    }

    @Override
    public void a(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void a(final int position) {
        activity.refreshOptionsMenu();
    }
}
