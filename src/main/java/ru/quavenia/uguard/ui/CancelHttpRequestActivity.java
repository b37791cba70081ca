/*
 * Hosts a yes/no dialog built from the intent's "title" and "text" extras for the unit in
 * "unit_id". Yes goes to CancelRequestListener with that unit id, No to
 * DismissDialogClickListener, and CancelDismissListener runs whenever the dialog is dismissed,
 * whichever way that happens.
 */
package ru.quavenia.uguard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import ru.quavenia.uguard.R;

public class CancelHttpRequestActivity extends Activity {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        String title = extras.getString("title");
        String message = extras.getString("text");
        long unitId = extras.getLong("unit_id");

        // The AppCompat theme wrapper styles the dialog apart from the activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat));

        dialog = builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new CancelRequestListener(this, unitId))
                .setNegativeButton(R.string.no, new DismissDialogClickListener(this))
                .create();
        dialog.setOnDismissListener(new CancelDismissListener(this));
        dialog.show();

    }
}
