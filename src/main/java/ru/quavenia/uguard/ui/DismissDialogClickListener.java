/*
 * Dialog button handler whose click does one thing: it dismisses the dialog the click came from.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final CancelHttpRequestActivity activity;

    DismissDialogClickListener(CancelHttpRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
