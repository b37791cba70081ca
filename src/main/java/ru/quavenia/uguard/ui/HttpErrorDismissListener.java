/*
 * Finishes HttpErrorResponseActivity when its dialog is dismissed, so dismissing the error dialog
 * also closes the screen.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class HttpErrorDismissListener implements DialogInterface.OnDismissListener {

    final HttpErrorResponseActivity activity;

    HttpErrorDismissListener(HttpErrorResponseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
