package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class ApplyOutputsListener implements DialogInterface.OnClickListener {

    final UnitFragmentActivity activity;
    final boolean[] checked;

    ApplyOutputsListener(UnitFragmentActivity activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }


    /**
     * Applies the checked outputs, then refreshes both the pages and the options menu, since
     * either may depend on them.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        activity.database.setOutputsHidden(activity.unitId, checked);
        activity.refreshPages();
        activity.refreshOptionsMenu();
    }

}
