/*
 * Base of every device event. It holds the id, the sent and received times, and the delivery type
 * shared by all events. fromType maps each stored integer code to a new empty instance of its
 * class. getType reverses that mapping by scanning the same table, so the switch is the only place
 * where codes are assigned. isActiveAlarm picks out the classes that count as alarms.
 * EventLogAdapter uses the code to choose the label from event_types.
 */
package ru.quavenia.uguard.model.event;

public abstract class Event {

    /**
     * Must equal the number of cases in fromType; getType only scans codes 0 to TYPE_COUNT - 1, so
     * a code added beyond that range is never found.
     */
    private static final int TYPE_COUNT = 23;

    private long id;
    private long sentTime;
    private long receivedTime;
    private DeliveryType deliveryType;

    // The stored type code of each event class; fromType is the one table.
    public static int getType(Event event) {
        // Creates a fresh instance for each code and compares exact classes, so subclasses do not
        // match their parent. For example, an ArmEvent is found at i = 17 after 18 allocations.
        for (int i = 0; i < TYPE_COUNT; i++) {
            if (fromType(i).getClass() == event.getClass()) {
                return i;
            }
        }
        // Reached for any class that fromType never creates.
        throw new IllegalArgumentException(event.getClass().getName());
    }

    // Returns null for an unknown code.
    public static Event fromType(int type) {
        // These codes are the stored type values. Changing a mapping changes how saved events
        // decode and which event_types label EventLogAdapter shows, because it indexes that array
        // by the code.
        switch (type) {
            case 0:
                return new PowerRecoveryEvent();
            case 1:
                return new PowerFaultEvent();
            case 2:
                return new BatteryLow1Event();
            case 3:
                return new BatteryLow2Event();
            case 4:
                return new BalanceLowEvent();
            case 5:
                return new TempLowEvent();
            case 6:
                return new TempNormalEvent();
            case 7:
                return new TempHighEvent();
            case 8:
                return new CaseOpenEvent();
            case 9:
                return new TestEvent();
            case 10:
                return new InfoEvent();
            case 11:
                return new DeviceOnEvent();
            case 12:
                return new DeviceRestartEvent();
            case 13:
                return new FirmwareUpgradeEvent();
            case 14:
                return new InputPassiveEvent();
            case 15:
                return new InputActiveEvent();
            case 16:
                return new ProfileAppliedEvent();
            case 17:
                return new ArmEvent();
            case 18:
                return new DisarmEvent();
            case 19:
                return new ProtectEvent();
            case 20:
                return new ExtErrorEvent();
            case 21:
                return new PrimaryAlarmEvent();
            case 22:
                return new SecondaryAlarmEvent();
            default:
                return null;
        }
    }

    /**
     * The classes checked here count as alarms. PowerRecovery, TempNormal, Test, Info, DeviceOn,
     * DeviceRestart, FirmwareUpgrade, InputPassive, ProfileApplied, the partition events and
     * ExtError do not.
     */
    public static boolean isActiveAlarm(Event event) {
        return event instanceof PowerFaultEvent
                || event instanceof BatteryLow1Event
                || event instanceof BatteryLow2Event
                || event instanceof BalanceLowEvent
                || event instanceof TempLowEvent
                || event instanceof TempHighEvent
                || event instanceof CaseOpenEvent
                || event instanceof InputActiveEvent
                || event instanceof PrimaryAlarmEvent
                || event instanceof SecondaryAlarmEvent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }
}
