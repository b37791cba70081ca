/*
 * Callback for screens that refresh their contents after old logs are purged.
 */
package ru.quavenia.uguard.log;

public interface PurgeCompletedListener {

    void onPurgeCompleted();
}
