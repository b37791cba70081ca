/*
 * Catalog of unit models, each with fixed counts of inputs, outputs after the relays, and
 * partitions. fromInt maps a number to the constant at that position, so reordering or inserting
 * constants changes which model a stored number means. In the constants E011 types have 16 inputs,
 * other CCU825 types 8 and CCU422 types 4, while MZ types have 4 partitions.
 */
package ru.quavenia.uguard.model;

public enum DeviceType {
    CCU825_H(8, 5, 1),
    CCU825_H_E011(16, 5, 1),
    CCU825_MZ(8, 5, 4),
    CCU825_MZ_E011(16, 5, 4),
    CCU825_S(8, 5, 1),
    CCU825_S_E011(16, 5, 1),
    CCU825_SZ(8, 5, 1),
    CCU825_SZ_E011(16, 5, 1),
    CCU825_B(8, 5, 1),
    CCU825_H_DROID(8, 5, 1),
    CCU825_MZ_DROID(8, 5, 4),
    CCU825_ST2(8, 5, 1),
    CCU825_ST3(8, 5, 1),
    CCU825_ST4(8, 5, 1),
    CCU825_S_232(8, 5, 1),
    CCU825_S_485(8, 5, 1),
    CCU825_SM(8, 5, 1),
    CCU825_H_E011_DROID(16, 5, 1),
    CCU825_MZ_E011_DROID(16, 5, 4),
    CCU825_S_DROID(8, 5, 1),
    CCU825_S_E011_DROID(16, 5, 1),
    CCU825_SZ_DROID(8, 5, 1),
    CCU825_SZ_E011_DROID(16, 5, 1),
    CCU825_B_DROID(8, 5, 1),
    CCU825_ST2_DROID(8, 5, 1),
    CCU825_ST3_DROID(8, 5, 1),
    CCU825_ST4_DROID(8, 5, 1),
    CCU825_S_232_DROID(8, 5, 1),
    CCU825_S_485_DROID(8, 5, 1),
    CCU825_SM_DROID(8, 5, 1),
    CCU825_HP(8, 5, 1),
    CCU825_HP_E011(16, 5, 1),
    CCU825_MZP(8, 5, 4),
    CCU825_MZP_E011(16, 5, 4),
    CCU825_GATE(8, 5, 1),
    CCU825_GATE_E011(16, 5, 1),
    CCU825_HOME_E011(16, 5, 1),
    CCU825_HOME(8, 5, 1),
    CCU825_HOME_PLUS_MZ_E011(16, 5, 4),
    CCU825_HOME_PLUS_E011(16, 5, 1),
    CCU825_HOME_PLUS_MZ(8, 5, 4),
    CCU825_HOME_PLUS(8, 5, 1),
    CCU825_PLC_MZ_E011(16, 5, 4),
    CCU825_PLC_E011(16, 5, 1),
    CCU825_PLC_MZ(8, 5, 4),
    CCU825_PLC(8, 5, 1),
    CCU422_LT(4, 2, 1),
    CCU422_LC(4, 2, 1),
    CCU422_S(4, 2, 1),
    CCU422_LT_DROID(4, 2, 1),
    CCU422_LC_DROID(4, 2, 1),
    CCU422_S_DROID(4, 2, 1),
    CCU422_ARISTON(4, 2, 1),
    CCU422_H(4, 2, 1),
    CCU422_GATE(4, 2, 1),
    CCU422_LITE(4, 2, 1),
    CCU422_HOME(4, 2, 1);

    private final int inputCount;
    private final int outputCount;
    private final int partitionCount;

    DeviceType(int inputCount, int outputCount, int partitionCount) {
        this.inputCount = inputCount;
        this.outputCount = outputCount;
        this.partitionCount = partitionCount;
    }

    /**
     * Throws for a number below 0 or beyond the last constant.
     */
    public static DeviceType fromInt(int i) {
        return values()[i];
    }

    /**
     * 16, 8 or 4 here, following the model.
     */
    public int getInputCount() {
        return inputCount;
    }

    // Outputs after the relays.
    public int getOutputCount() {
        return outputCount;
    }

    /**
     * Two relays for every type; for a CCU825 type relays plus outputs give 2 + 5 = 7, the same
     * length as the array sendOutputState builds.
     */
    public int getRelayCount() {
        return 2;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    /**
     * Eight profiles for every type.
     */
    public int getProfileCount() {
        return 8;
    }

    /**
     * True only for single-partition types, e.g. false for CCU825_MZ with 4 and true for CCU422_H
     * with 1.
     */
    public boolean supportsProtect() {
        return partitionCount == 1;
    }
}
