/*
 * Event with type code 20; EventLogAdapter prints its integer error code as plain digits.
 */
package ru.quavenia.uguard.model.event;

public class ExtErrorEvent extends Event {

    private int extErrorCode;

    public int getExtErrorCode() {
        return extErrorCode;
    }

    public void setExtErrorCode(int extErrorCode) {
        this.extErrorCode = extErrorCode;
    }
}
