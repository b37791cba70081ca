package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class SavePartitionsListener implements DialogInterface.OnClickListener {

    final UnitFragmentActivity activity;
    final boolean[] checked;

    SavePartitionsListener(UnitFragmentActivity activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }


    /**
     * Saves the checked partitions and refreshes the pages; unlike ApplyPartitionsListener, it
     * leaves the options menu as it is.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        activity.database.setInputsHidden(activity.unitId, checked);
        activity.refreshPages();
    }
}
