/*
 * Runs once the error dialog is shown and replaces the neutral button's click listener with
 * CopyErrorClickListener, which copies the stored error text.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class HttpErrorShowListener implements DialogInterface.OnShowListener {

    final HttpErrorResponseActivity activity;
    final String text;

    HttpErrorShowListener(HttpErrorResponseActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // The button exists only after showing. A View listener set here copies the text without
        // the dialog closing.
        activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new CopyErrorClickListener(this));
    }
}
