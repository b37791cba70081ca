/*
 * Unit dialog button handler whose click body is empty, so pressing the button runs no code here.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class UnitDialogNoOpListener implements DialogInterface.OnClickListener {

    final UnitsActivity activity;

    UnitDialogNoOpListener(UnitsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // SET CLICK LISTENER ONSHOW
    }
}
