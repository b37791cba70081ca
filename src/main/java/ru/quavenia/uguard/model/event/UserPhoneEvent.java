package ru.quavenia.uguard.model.event;

// An event that names the user's phone. No event the app parses carries one yet.
public abstract class UserPhoneEvent extends Event {

    private String userPhone;

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
