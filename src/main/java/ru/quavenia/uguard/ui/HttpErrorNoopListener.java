package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class HttpErrorNoopListener implements DialogInterface.OnClickListener {

    final HttpErrorResponseActivity activity;

    HttpErrorNoopListener(HttpErrorResponseActivity activity) {
        this.activity = activity;
    }


    /**
     * Empty: AlertDialog still dismisses itself after a button listener runs.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
