package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final UnitFragmentActivity activity;

    CancelClickListener(UnitFragmentActivity activity) {
        this.activity = activity;
    }


    /**
     * Does nothing; AlertDialog still dismisses itself after a button click.
     */
    @Override public void onClick(DialogInterface dlg, int which) {

    }


}
