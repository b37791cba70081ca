/*
 * Carries the rename dialog's fragment, dialog, partition and name field. When the dialog shows,
 * it gives the Save button a RenameDialogClickListener that reads those fields. The new handler
 * replaces the button's default one, so the dialog closes only when a valid name leads the click
 * listener to dismiss it.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import ru.quavenia.uguard.model.Partition;

class RenameDialogShowListener implements DialogInterface.OnShowListener {

    final PartitionListFragment fragment;
    final AlertDialog dialog;
    final Partition partition;
    final EditText nameField;

    RenameDialogShowListener(PartitionListFragment fragment, AlertDialog dialog, Partition partition, EditText nameField) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.partition = partition;
        this.nameField = nameField;
    }

    // MANUALLY SET CLICK LISTENER ONSHOW, NO VALIDATION DONE WITHOUT THIS

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button can only be fetched once the dialog exists, which is why this is done in
        // onShow.
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new RenameDialogClickListener(this));
    }
}
