/*
 * Base class for the unit screen's page adapters. It keeps the activity, context, resources and
 * unit id for subclasses, and forces every page to be rebuilt when the data set changes. It also
 * builds tab titles that put an icon before the upper-cased label.
 */
package ru.quavenia.uguard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

abstract class BaseUnitPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    final UnitFragmentActivity activity;
    protected final Context context;
    protected final Resources resources;
    protected final long unitId;


    public BaseUnitPagerAdapter(UnitFragmentActivity activity, FragmentActivity fragmentActivity,
        Resources resources, long unitId) {

        super(fragmentActivity.getSupportFragmentManager());
        this.activity = activity;
        this.context = fragmentActivity;
        this.resources = resources;
        this.unitId = unitId;
    }


    /**
     * Returning POSITION_NONE tells the pager that no existing page is still valid, so
     * notifyDataSetChanged recreates every fragment rather than keeping stale ones.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    protected CharSequence buildTitle(String text, Drawable iconDrawable) {
        // The first of the two leading spaces becomes the icon placeholder and the second
        // separates icon from label, e.g. "inputs" becomes "  INPUTS".
        text = "  " + text.toUpperCase();
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size;
        // otherwise the icon would have zero size.
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
            iconDrawable.getIntrinsicHeight());

        ImageSpan span = new ImageSpan(iconDrawable, ImageSpan.ALIGN_BOTTOM);
        // The span covers only index 0 to 1, replacing the first space with the icon and leaving
        // the text untouched.
        sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

}
