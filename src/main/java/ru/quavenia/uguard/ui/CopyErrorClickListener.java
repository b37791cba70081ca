/*
 * Click handler for the error dialog's neutral button that copies the parent
 * HttpErrorShowListener's text to the clipboard through the activity's clipboard service.
 */
package ru.quavenia.uguard.ui;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

class CopyErrorClickListener implements View.OnClickListener {

    final HttpErrorShowListener parent;

    CopyErrorClickListener(HttpErrorShowListener parent) {
        this.parent = parent;
    }


    @Override
    public void onClick(View v) {
        // This is the android.text.ClipboardManager, whose setText stores plain text.
        ClipboardManager clipboard = (ClipboardManager) parent.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(parent.text);
    }
}
