/*
 * Immutable description of one unit's identity and build. PayloadParser fills it from a
 * device-info packet, and MessageProcessor saves it and derives the unit's DeviceType from it.
 * Boxed fields may be null when a source does not supply them.
 */
package ru.quavenia.uguard.model;

public class DeviceInfo {

    private final String deviceType;
    private final String deviceModification;
    private final String hardwareVersion;
    private final String firmwareVersion;
    private final String bootLoaderVersion;
    private final String firmwareBuildDate;
    private final String countryCode;
    /**
     * The array is stored and returned as given, so a caller that changes it changes this object
     * too.
     */
    private final byte[] hardwareId;
    /**
     * Read from a fixed 15-byte field in the packet.
     */
    private final String imei;
    /**
     * Read from one unsigned byte in the packet, so 0 to 255.
     */
    private final Integer versionCode;
    /**
     * Both user phone fields are null when built by PayloadParser.
     */
    private final String userPhone;
    private final Boolean userPhoneSet;
    /**
     * One unsigned byte each in the packet.
     */
    private final Integer inputsCount;
    private final Integer partitionsCount;
    private final String extBoard;

    public DeviceInfo(String deviceType, String deviceModification, String hardwareVersion, String firmwareVersion, String bootLoaderVersion, String firmwareBuildDate, String countryCode, byte[] hardwareId, String imei, Integer versionCode, String userPhone, Boolean userPhoneSet, Integer inputsCount, Integer partitionsCount, String extBoard) {
        this.deviceType = deviceType;
        this.deviceModification = deviceModification;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
        this.bootLoaderVersion = bootLoaderVersion;
        this.firmwareBuildDate = firmwareBuildDate;
        this.countryCode = countryCode;
        this.hardwareId = hardwareId;
        this.imei = imei;
        this.versionCode = versionCode;
        this.userPhone = userPhone;
        this.userPhoneSet = userPhoneSet;
        this.inputsCount = inputsCount;
        this.partitionsCount = partitionsCount;
        this.extBoard = extBoard;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceModification() {
        return deviceModification;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBootLoaderVersion() {
        return bootLoaderVersion;
    }

    public String getFirmwareBuildDate() {
        return firmwareBuildDate;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public byte[] getHardwareId() {
        return hardwareId;
    }

    public String getImei() {
        return imei;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public Boolean getUserPhoneSet() {
        return userPhoneSet;
    }

    // 16 inputs means an E011 board.
    public Integer getInputsCount() {
        return inputsCount;
    }

    // 4 partitions means an MZ kind.
    public Integer getPartitionsCount() {
        return partitionsCount;
    }

    public String getExtBoard() {
        return extBoard;
    }
}
