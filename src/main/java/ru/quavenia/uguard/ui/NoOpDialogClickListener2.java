package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

/**
 * Exists only so the dialog creates a positive button to override.
 */
class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {

    final UnitsActivity activity;

    NoOpDialogClickListener2(UnitsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // SET CLICK LISTENER ONSHOW
    }
}
