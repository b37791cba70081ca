/*
 * Event with type code 16; EventLogAdapter resolves its profile number to the profile's name.
 */
package ru.quavenia.uguard.model.event;

public class ProfileAppliedEvent extends Event {

    private int profileNumber;

    public int getProfileNumber() {
        return profileNumber;
    }

    public void setProfileNumber(int profileNumber) {
        this.profileNumber = profileNumber;
    }
}
