package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

/**
 * Positive-button listener for the input edit dialog built in InputsFragment.showEditDialog.
 */
class EmptyPositiveListener implements DialogInterface.OnClickListener {

    final InputsFragment fragment;

    EmptyPositiveListener(InputsFragment fragment) {
        this.fragment = fragment;
    }


    @Override public void onClick(DialogInterface dialog, int which) {
        // The click is handled by EditSaveClickListener once the dialog is shown.
    }

}
