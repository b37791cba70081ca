/*
 * Takes an already parsed object, together with its delivery channel, and writes it through the
 * UnitDao it is handed, without opening or closing that store. A DeviceInfo is saved and the
 * device type derived from it is recorded; a state, with or without events, is saved under the
 * packet time, and each event is stored and may switch the applied profile or raise a
 * notification. Only after the writes does it broadcast packet type 0 or 1. Any other object is
 * ignored and sends no broadcast.
 */
package ru.quavenia.uguard.comm;

import android.content.Context;
import android.content.Intent;
import android.provider.BaseColumns;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.DeviceInfo;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.model.PacketLog;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.model.event.BalanceLowEvent;
import ru.quavenia.uguard.model.event.BatteryLow1Event;
import ru.quavenia.uguard.model.event.BatteryLow2Event;
import ru.quavenia.uguard.model.event.CaseOpenEvent;
import ru.quavenia.uguard.model.event.DeliveryType;
import ru.quavenia.uguard.model.event.Event;
import ru.quavenia.uguard.model.event.EventfulDeviceState;
import ru.quavenia.uguard.model.event.InputActiveEvent;
import ru.quavenia.uguard.model.event.PowerFaultEvent;
import ru.quavenia.uguard.model.event.ProfileAppliedEvent;
import ru.quavenia.uguard.model.event.TempHighEvent;
import ru.quavenia.uguard.model.event.TempLowEvent;
import ru.quavenia.uguard.ui.AlarmsActivity;
import ru.quavenia.uguard.util.DeviceUtils;
import ru.quavenia.uguard.util.Notifications;

/**
 * Stores a parsed packet of one unit (device info, or state with events), shows a notification
 * for each active alarm and tells the open windows about it.
 */
public class MessageProcessor {

    // The highest protocol level (device info version code) the app speaks.
    public static final int PROTOCOL_LEVEL = 1;

    private final Context context;
    /**
     * An already opened DAO owned by the caller; CommandSender opens it just before process and
     * closes it right after.
     */
    private final UnitDao store;
    private final long unitId;

    public MessageProcessor(Context context, UnitDao store, long unitId) {
        this.context = context;
        this.store = store;
        this.unitId = unitId;
    }

    /**
     * timestamp is the packet's send time and goes on the state and on every event; raw is only
     * used for SMS, so the HTTP path passes null.
     */
    public void process(Object message, byte[] raw, long timestamp, DeliveryType deliveryType) {
        int packetType;
        if (message instanceof DeviceInfo) {
            DeviceInfo info = (DeviceInfo) message;
            store.saveDeviceInfo(unitId, info);
            store.setUnitDeviceType(unitId, DeviceUtils.findDeviceType(info, PROTOCOL_LEVEL));
            packetType = 0;
        } else if (message instanceof EventfulDeviceState || message instanceof DeviceState) {
            // Starts empty so a plain DeviceState, which has no events, runs the loop zero times.
            Event[] events = new Event[0];
            DeviceState state;
            // EventfulDeviceState is tested first so its wrapped state and events are unpacked
            // rather than the object being cast directly.
            if (message instanceof EventfulDeviceState) {
                state = ((EventfulDeviceState) message).getState();
                events = ((EventfulDeviceState) message).getEvents();
            } else {
                state = (DeviceState) message;
            }
            store.saveUnitState(unitId, state, timestamp);
            // Only SMS packets get a raw log entry; HTTP answers are stored as state alone.
            if (deliveryType == DeliveryType.SMS) {
                store.insertPacketLog(unitId, new PacketLog(timestamp, raw));
            }
            // Read once so every event of one packet shares the same received time.
            long now = System.currentTimeMillis();
            for (Event event : events) {
                event.setSentTime(timestamp);
                event.setReceivedTime(now);
                event.setDeliveryType(deliveryType);
                store.insertEvent(unitId, event);
                // The clear runs before the apply, so the number from this event is set after the
                // reset; swapping the two calls would wipe it.
                if (event instanceof ProfileAppliedEvent) {
                    store.clearProfilesApplied(unitId);
                    store.applyProfile(unitId, ((ProfileAppliedEvent) event).getProfileNumber());
                }
                // Only events that Event.isActiveAlarm accepts raise a notification; the rest are
                // stored silently.
                if (Event.isActiveAlarm(event)) {
                    showAlarm(event);
                }
            }
            packetType = 1;
        } else {
            return;
        }
        // Sent after the store calls, so a screen that reloads on this broadcast reads the data
        // just written.
        IncomingDataActivityReceiver.notifyListeners(context, unitId, packetType);
    }

    /**
     * Picks an alarm type and a label per event class and shows one notification whose intent
     * opens AlarmsActivity for this unit.
     */
    private void showAlarm(Event event) {
        Intent intent = new Intent(context, AlarmsActivity.class);
        // The intent leaves from a non-activity context, which needs the new-task flag to start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BaseColumns._ID, unitId);
        AlarmType type;
        String what;
        // Input alarms use the name stored for that input, e.g. input 2 named Gate gives the text
        // "Gate - " followed by the alarms string.
        if (event instanceof InputActiveEvent) {
            int number = ((InputActiveEvent) event).getInputNumber();
            type = AlarmType.INPUT;
            intent.putExtra("alarm_input_number", number);
            what = store.getInput(unitId, number).getName();
        } else if (event instanceof PowerFaultEvent) {
            type = AlarmType.POWER_SUPPLY;
            what = context.getString(R.string.power_supply);
        } else if (event instanceof BatteryLow1Event || event instanceof BatteryLow2Event) {
            // Both battery levels share one alarm type and one label.
            type = AlarmType.BATTERY;
            what = context.getString(R.string.battery);
        } else if (event instanceof CaseOpenEvent) {
            type = AlarmType.CASE;
            what = context.getString(R.string.device_case);
        } else if (event instanceof TempLowEvent || event instanceof TempHighEvent) {
            type = AlarmType.TEMP;
            what = context.getString(R.string.temp);
        } else if (event instanceof BalanceLowEvent) {
            type = AlarmType.BALANCE;
            what = context.getString(R.string.balance);
        } else {
            // Any other alarm event falls back to ALL with no label, which selects the general
            // all-alarms text below.
            type = AlarmType.ALL;
            what = null;
        }
        intent.putExtra("alarm_type", type);
        String text = what == null ? context.getString(R.string.all_alarms)
                : String.format("%s - %s", what, context.getString(R.string.alarms));
        // The id comes from the unit and the event type, so two alarms of the same type on one
        // unit get the same id.
        Notifications.showNotification(context, Notifications.makeNotificationId(unitId, Event.getType(event)),
                store.getUnitName(unitId), text, intent, true, false);
    }
}
