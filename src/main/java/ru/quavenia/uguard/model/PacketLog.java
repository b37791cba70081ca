/*
 * One stored packet: its sent time and its raw bytes, which PacketLogAdapter parses again each
 * time a row is shown.
 */
package ru.quavenia.uguard.model;

public class PacketLog {

    private final long sentTime;
    private final byte[] data;

    public PacketLog(long sentTime, byte[] data) {
        this.sentTime = sentTime;
        this.data = data;
    }

    public long getSentTime() {
        return sentTime;
    }

    public byte[] getData() {
        return data;
    }
}
