/*
 * Click handler with an empty body. Any effect of the button comes only from the dialog's own
 * default handling.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class HttpErrorNoopListener implements DialogInterface.OnClickListener {

    final HttpErrorResponseActivity activity;

    HttpErrorNoopListener(HttpErrorResponseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
