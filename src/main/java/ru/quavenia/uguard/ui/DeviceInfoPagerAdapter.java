/*
 * Pager adapter with a single page holding DeviceInfoFragment, titled with the device-info label
 * and icon through buildTitle. Both getItem and getPageTitle accept only position 0, which the
 * asserts check when assertions are enabled.
 */
package ru.quavenia.uguard.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import ru.quavenia.uguard.R;

class DeviceInfoPagerAdapter extends BaseUnitPagerAdapter {

    /**
     * Also stored by the base class; this copy is kept for the subclass.
     */
    final UnitFragmentActivity activity;


    public DeviceInfoPagerAdapter(UnitFragmentActivity activity, FragmentActivity fragmentActivity,
        Resources resources, long unitId) {

        super(activity, fragmentActivity, resources, unitId);
        this.activity = activity;
    }


    @Override public int getCount() {
        return 1;
    }

    @Override public Fragment getItem(int position) {
        assert position == 0;
        // Created with no arguments bundle, so the fragment must find its unit through its
        // activity rather than arguments.
        return Fragment.instantiate(context, DeviceInfoFragment.class.getName(), null);
    }

    @Override public CharSequence getPageTitle(int position) {
        assert position == 0;
        String text = resources.getString(R.string.unit_device_info);
        Drawable icon = resources.getDrawable(R.drawable.ic_page_device_info);
        return buildTitle(text, icon);
    }

}
