package ru.quavenia.uguard.comm;

/**
 * An HTTP choice; the data is the unit's host, or null for the server of the settings.
 */
public class CommandDataResult extends CommResult {

    private final String data;

    public CommandDataResult(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
