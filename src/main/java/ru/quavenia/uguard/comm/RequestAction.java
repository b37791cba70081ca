/*
 * Single constant; CommandSender.sendUnitAction turns ATTENDED into ack=1 on GetState.
 */
package ru.quavenia.uguard.comm;

public enum RequestAction {
    ATTENDED
}
