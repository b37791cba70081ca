/*
 * Finishes the owning CancelHttpRequestActivity whenever its dialog is dismissed, so closing the
 * dialog by any route also closes the screen.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnDismissListener {

    final CancelHttpRequestActivity activity;

    CancelDismissListener(CancelHttpRequestActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
