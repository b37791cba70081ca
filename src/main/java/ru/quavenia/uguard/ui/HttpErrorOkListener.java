/*
 * OK button handler for the HTTP error dialog. It dismisses the dialog, which then fires any
 * dismiss listener attached to it.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class HttpErrorOkListener implements DialogInterface.OnClickListener {

    final HttpErrorResponseActivity activity;

    HttpErrorOkListener(HttpErrorResponseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
