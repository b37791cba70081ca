/*
 * On show, puts PartitionApplyClickListener on the partitions dialog's positive button, sharing
 * the activity, dialog and checked array with it. Done here because AlertDialog creates buttons
 * only on show. The replaced handler lets the apply listener keep the dialog open when nothing is
 * selected.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class PartitionDialogShowListener implements DialogInterface.OnShowListener {

    final UnitFragmentActivity activity;
    final AlertDialog dialog;
    final boolean[] checked;


    PartitionDialogShowListener(UnitFragmentActivity activity, AlertDialog dialog,
        boolean[] checked) {

        this.activity = activity;
        this.dialog = dialog;
        this.checked = checked;
    }


    @Override public void onShow(DialogInterface dlg) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new PartitionApplyClickListener(this));
    }

}
