/*
 * Immutable connection details of one unit: its id and name, its phone and SMS password, a second
 * user name and password, a host and the device type. Every value is stored exactly as passed in,
 * and nothing here validates or fills defaults.
 */
package ru.quavenia.uguard.model;

public class UnitInfo {

    private final long id;
    private final String name;
    private final String phone;
    private final String password;
    /**
     * Held separately from the SMS password returned by getPassword.
     */
    private final String userName;
    private final String userPassword;
    private final String host;
    private final DeviceType deviceType;

    /**
     * No argument is checked, so any reference argument may be null; only id, a primitive, always
     * has a value.
     */
    public UnitInfo(long id, String name, String phone, String password, String userName, String userPassword, String host, DeviceType deviceType) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.password = password;
        this.userName = userName;
        this.userPassword = userPassword;
        this.host = host;
        this.deviceType = deviceType;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    // The SMS password.
    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getHost() {
        return host;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
