/*
 * Click listener that does nothing; a dialog button given it closes the dialog through
 * AlertDialog's default dismissal only.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class PartitionsDialogNoOpListener implements DialogInterface.OnClickListener {

    final UnitFragmentActivity activity;

    PartitionsDialogNoOpListener(UnitFragmentActivity activity) {
        this.activity = activity;
    }


    @Override public void onClick(DialogInterface dlg, int which) {

    }


}
