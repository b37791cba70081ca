package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class SaveInputsListener implements DialogInterface.OnClickListener {

    final UnitFragmentActivity activity;
    final boolean[] checked;

    SaveInputsListener(UnitFragmentActivity activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }


    /**
     * Saves the checked inputs and refreshes the pages; unlike ApplyOutputsListener, it
     * leaves the options menu as it is.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        activity.database.setInputsHidden(activity.unitId, checked);
        activity.refreshPages();
    }
}
