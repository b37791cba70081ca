package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

/**
 * Exists only so the dialog creates a positive button to override.
 */
class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final PartitionListFragment fragment;

    NoOpDialogClickListener(PartitionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // MANUALLY SET CLICK LISTENER ONSHOW, NO OP HERE
    }
}
