/*
 * Runtime receiver that, on a PURGE_LOG_COMPLETED broadcast, shows a long toast and calls the
 * listener. The owner calls register and unregister in pairs; both use the context given to the
 * constructor, so registration and removal happen on the same context.
 */
package ru.quavenia.uguard.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import ru.quavenia.uguard.R;

public class PurgeLogCompletedReceiver extends BroadcastReceiver {

    private final Context context;
    private final PurgeCompletedListener listener;

    public PurgeLogCompletedReceiver(Context context, PurgeCompletedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Any action other than the purge one is ignored without a toast or callback.
        if (!action.equals("ru.quavenia.uguard.PURGE_LOG_COMPLETED")) return;
        Toast.makeText(context, R.string.purge_log_completed, Toast.LENGTH_LONG).show();
        listener.onPurgeCompleted();

    }

    public void register() {
        context.registerReceiver(PurgeLogCompletedReceiver.this, new IntentFilter("ru.quavenia.uguard.PURGE_LOG_COMPLETED"));
    }

    public void unregister() {
        context.unregisterReceiver(PurgeLogCompletedReceiver.this);
    }
}
