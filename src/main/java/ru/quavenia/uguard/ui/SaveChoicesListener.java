/*
 * On the dialog's button click, stores the shared checked array as the unit's hidden profile flags
 * and refreshes the activity's pages. The array is read at click time, so it holds every toggle
 * made while the dialog was open.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class SaveChoicesListener implements DialogInterface.OnClickListener {
    final UnitFragmentActivity activity;
    final boolean[] checked;

    SaveChoicesListener(final UnitFragmentActivity activity, final boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The store is written before the pages refresh, so the rebuilt pages read the new flags.
        activity.database.setProfilesHidden(activity.unitId, checked);
        activity.refreshPages();
    }
}
