/*
 * Hosts a dialog that shows the intent's "title" and "text" extras with a copy button and a close
 * button. The copy, close, show and dismiss handling all live in listener classes; only the show
 * listener is given the message text.
 */
package ru.quavenia.uguard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import ru.quavenia.uguard.R;

public class HttpErrorResponseActivity extends Activity {

    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        String title = extras.getString("title");
        String message = extras.getString("text");

        // The AppCompat theme wrapper styles the dialog apart from the activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat));

        dialog = builder
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.copy_to_clipboard, new HttpErrorNoopListener(this))
                .setPositiveButton(R.string.close, new HttpErrorOkListener(this))
                .create();
        dialog.setOnShowListener(new HttpErrorShowListener(this, message));
        dialog.setOnDismissListener(new HttpErrorDismissListener(this));
        dialog.show();

    }
}
