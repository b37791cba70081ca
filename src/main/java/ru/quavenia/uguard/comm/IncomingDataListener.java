/*
 * Called by IncomingDataActivityReceiver; each argument is -1 when its extra is absent.
 */
package ru.quavenia.uguard.comm;

public interface IncomingDataListener {

    void onUnitDataChanged(long unitId, int packetType);
}
