/*
 * Carries the "unit data changed" signal between the code that stores packets and open screens.
 * MessageProcessor calls notifyListeners once its store writes are issued. A screen builds a
 * receiver around its listener, calls register while it wants updates and unregister afterwards,
 * and both calls go through the same context.
 */
package ru.quavenia.uguard.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * While registered, passes the incoming-data broadcast (unit id, packet type) to the listener.
 */
public class IncomingDataActivityReceiver extends BroadcastReceiver {

    public static final String ACTION = "ru.quavenia.uguard.INCOMING_DATA";
    public static final String EXTRA_UNIT_ID = "unit_id";
    public static final String EXTRA_PACKET_TYPE = "packet_type";

    /**
     * The context used by both register and unregister, so the receiver is removed from the same
     * context it was added to.
     */
    private final Context context;
    private final IncomingDataListener listener;

    public IncomingDataActivityReceiver(Context context, IncomingDataListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Static so the storing side needs no receiver instance; packet type is 0 after device info
     * and 1 after a state packet in MessageProcessor.
     */
    public static void notifyListeners(Context context, long unitId, int packetType) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        intent.putExtra(EXTRA_PACKET_TYPE, packetType);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips any intent that does not carry this action.
        if (!ACTION.equals(intent.getAction())) return;
        // A missing extra reaches the listener as -1.
        listener.onUnitDataChanged(intent.getLongExtra(EXTRA_UNIT_ID, -1), intent.getIntExtra(EXTRA_PACKET_TYPE, -1));
    }

    /**
     * Each call must be paired with unregister before the screen goes away, or the context keeps
     * the receiver and its listener.
     */
    public void register() {
        context.registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }
}
