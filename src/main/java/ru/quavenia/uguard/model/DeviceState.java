/*
 * Immutable snapshot of a unit's readings at one moment. PayloadParser builds it from a state
 * packet, and MessageProcessor saves it under the packet time. Boxed fields are null where the
 * packet marks a value unknown; arrays are held and returned as given.
 */
package ru.quavenia.uguard.model;

public class DeviceState {

    private final InputState[] inputStates;
    /**
     * Order follows the bits of the packet's output mask.
     */
    private final Boolean[] outputStates;
    /**
     * An entry is null for partition code 0.
     */
    private final PartitionState[] partitionStates;
    private final Boolean caseOpen;
    private final Boolean powerSupplyNormal;
    /**
     * Null whenever the power byte is zero, which also makes powerSupplyNormal false.
     */
    private final Double powerSupplyVoltage;
    private final BatteryState batteryState;
    /**
     * Null when the packet carries 0xff.
     */
    private final Integer batteryCharge;
    /**
     * Taken from a signed byte, so -127 to 127, and null for -128.
     */
    private final Integer temp;
    private final Boolean balanceValid;
    /**
     * The packet's integer divided by 100, and null unless balanceValid.
     */
    private final Double balance;

    public DeviceState(InputState[] inputStates, Boolean[] outputStates, PartitionState[] partitionStates, Boolean caseOpen, Boolean powerSupplyNormal, Double powerSupplyVoltage, BatteryState batteryState, Integer batteryCharge, Integer temp, Boolean balanceValid, Double balance) {
        this.inputStates = inputStates;
        this.outputStates = outputStates;
        this.partitionStates = partitionStates;
        this.caseOpen = caseOpen;
        this.powerSupplyNormal = powerSupplyNormal;
        this.powerSupplyVoltage = powerSupplyVoltage;
        this.batteryState = batteryState;
        this.batteryCharge = batteryCharge;
        this.temp = temp;
        this.balanceValid = balanceValid;
        this.balance = balance;
    }

    public InputState[] getInputStates() {
        return inputStates;
    }

    public Boolean[] getOutputStates() {
        return outputStates;
    }

    public PartitionState[] getPartitionStates() {
        return partitionStates;
    }

    public Boolean getCaseOpen() {
        return caseOpen;
    }

    public Boolean getPowerSupplyNormal() {
        return powerSupplyNormal;
    }

    public Double getPowerSupplyVoltage() {
        return powerSupplyVoltage;
    }

    public BatteryState getBatteryState() {
        return batteryState;
    }

    public Integer getBatteryCharge() {
        return batteryCharge;
    }

    public Integer getTemp() {
        return temp;
    }

    public Boolean getBalanceValid() {
        return balanceValid;
    }

    public Double getBalance() {
        return balance;
    }
}
