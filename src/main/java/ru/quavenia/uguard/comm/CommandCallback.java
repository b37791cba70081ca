/*
 * One-method callback that hands back the CommResult picked for a command.
 */
package ru.quavenia.uguard.comm;

public interface CommandCallback {

    void onResult(CommResult result);
}
