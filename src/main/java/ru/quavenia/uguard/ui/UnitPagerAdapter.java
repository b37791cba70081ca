/*
 * Pages for one unit: partitions, inputs, outputs, profiles, event log and device info. The
 * pager's raw positions are turned into slots with activity.toSlot. When looping is enabled the
 * pager reports 6000 positions so swiping can go on, and each position still resolves to one of
 * the six slots. Fragment state is kept per slot, so at most six distinct pages exist however far
 * the user swipes.
 */
package ru.quavenia.uguard.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceType;

/**
 * Six pages per unit, as slots 0 to 5. Fragment order in getItem and title order in getPageTitle
 * must stay in step.
 */
class UnitPagerAdapter extends BaseUnitPagerAdapter {

    /**
     * The activity supplies loopPagerEnabled, unitType and toSlot, which this adapter reads on
     * each call.
     */
    final UnitFragmentActivity activity;


    public UnitPagerAdapter(UnitFragmentActivity activity, FragmentActivity fragmentActivity,
        Resources resources, long unitId) {

        super(activity, fragmentActivity, resources, unitId);
        this.activity = activity;
    }


    @Override public int getCount() {
        // The large count only matters while looping is on; each of the 6000 positions must map
        // through toSlot to 0–5.
        return activity.loopPagerEnabled ? 6000 : 6;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        // The superclass stores fragments by the index it is given and calls getItem with that
        // index, so passing the slot makes getItem see only 0–5.
        int slot = activity.toSlot(position);
        return super.instantiateItem(container, slot);
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        int slot = activity.toSlot(position);
        // Uses the same mapping as instantiateItem, so the fragment is released from the slot it
        // was stored under.
        super.destroyItem(container, slot, object);
    }


    /**
     * Receives slots from instantiateItem, never raw pager positions; any value outside 0–5
     * throws.
     */
    @Override public Fragment getItem(int position) {
        switch (position) {
            case 0: return Fragment.instantiate(context, PartitionListFragment.class.getName(), null);
            case 1: return Fragment.instantiate(context, InputsFragment.class.getName(), null);
            case 2: return Fragment.instantiate(context, OutputListFragment.class.getName(), null);
            case 3: return Fragment.instantiate(context, ProfileListFragment.class.getName(), null);
            case 4: return Fragment.instantiate(context, EventLogFragment.class.getName(), null);
            case 5: return Fragment.instantiate(context, DeviceInfoFragment.class.getName(), null);
            default: throw new IllegalStateException(Integer.toString(position));
        }
    }


    @Override public CharSequence getPageTitle(int position) {
        String text;
        Drawable icon;

        // The pager asks for titles by raw position, so this method maps to a slot itself.
        position = activity.toSlot(position);

        if (position == 0) {
            text = resources.getString(R.string.unit_state);
            icon = resources.getDrawable(R.drawable.ic_page_state);
        } else if (position == 1) {
            text = resources.getString(R.string.unit_inputs);
            icon = resources.getDrawable(R.drawable.ic_page_inputs);
        } else if (position == 2) {
            text = resources.getString(R.string.unit_outputs);
            icon = resources.getDrawable(R.drawable.ic_page_outputs);
        } else if (position == 3) {
            // CCU422_ARISTON units get their own label for the profiles page; all other types
            // share one.
            int resId = activity.unitType == DeviceType.CCU422_ARISTON ? R.string.ariston_profiles :
                R.string.profiles;
            text = resources.getString(resId);
            icon = resources.getDrawable(R.drawable.ic_page_profiles);
        } else if (position == 4) {
            text = resources.getString(R.string.event_log);
            icon = resources.getDrawable(R.drawable.ic_page_log);
        } else if (position == 5) {
            text = resources.getString(R.string.unit_device_info);
            icon = resources.getDrawable(R.drawable.ic_page_device_info);
        } else throw new IllegalStateException(Integer.toString(position));

        // Every slot from 0 to 5 sets both text and icon before this call, and any other value has
        // already thrown.
        return buildTitle(text, icon);
    }

}
