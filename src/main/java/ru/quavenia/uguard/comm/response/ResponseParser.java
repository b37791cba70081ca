/*
 * Converts JSON responses from a device into model objects: a success flag with its status object,
 * a DeviceInfo, and a DeviceState that may be wrapped with parsed events. Each parser returns null
 * instead of a partial object when a required field is missing, has the wrong JSON type or is out
 * of the accepted range. A JSONException is caught inside these methods and turned into null.
 * parseState runs its private field parsers in a fixed order and gives up at the first null. Event
 * objects are dispatched on their "Type" string to sub-parsers, and the arm, disarm and protect
 * events share applyTrigger to fill partition and source fields. All methods are static, and no
 * state is kept between calls.
 */
package ru.quavenia.uguard.comm.response;

import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavenia.uguard.model.BatteryState;
import ru.quavenia.uguard.model.DeviceInfo;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.model.InputState;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.model.event.ArmEvent;
import ru.quavenia.uguard.model.event.BalanceLowEvent;
import ru.quavenia.uguard.model.event.BatteryLow1Event;
import ru.quavenia.uguard.model.event.BatteryLow2Event;
import ru.quavenia.uguard.model.event.CaseOpenEvent;
import ru.quavenia.uguard.model.event.DeviceOnEvent;
import ru.quavenia.uguard.model.event.DeviceRestartEvent;
import ru.quavenia.uguard.model.event.DisarmEvent;
import ru.quavenia.uguard.model.event.Event;
import ru.quavenia.uguard.model.event.EventfulDeviceState;
import ru.quavenia.uguard.model.event.ExtErrorEvent;
import ru.quavenia.uguard.model.event.FirmwareUpgradeEvent;
import ru.quavenia.uguard.model.event.InfoEvent;
import ru.quavenia.uguard.model.event.InputActiveEvent;
import ru.quavenia.uguard.model.event.InputEvent;
import ru.quavenia.uguard.model.event.InputPassiveEvent;
import ru.quavenia.uguard.model.event.PartitionEvent;
import ru.quavenia.uguard.model.event.PowerFaultEvent;
import ru.quavenia.uguard.model.event.PowerRecoveryEvent;
import ru.quavenia.uguard.model.event.ProfileAppliedEvent;
import ru.quavenia.uguard.model.event.ProtectEvent;
import ru.quavenia.uguard.model.event.SourceType;
import ru.quavenia.uguard.model.event.TempHighEvent;
import ru.quavenia.uguard.model.event.TempLowEvent;
import ru.quavenia.uguard.model.event.TempNormalEvent;
import ru.quavenia.uguard.model.event.TestEvent;
import ru.quavenia.uguard.util.DeviceUtils;
import ru.quavenia.uguard.util.Formats;

public final class ResponseParser {

    /**
     * Returns null when the response is null, lacks a "Status" object or lacks an integer "Code".
     * Otherwise first is true only for Code 0, and second is the whole Status object so callers
     * can read its other fields. For example, {"Status":{"Code":3}} gives (false, status).
     */
    public static Pair<Boolean, JSONObject> parseStatus(JSONObject response) {

        Pair<Boolean, JSONObject> result = null;

        if (response != null) {
            try {
                JSONObject status = response.getJSONObject("Status");
                int code = status.getInt("Code");
                boolean success = code == 0;
                result = new Pair<>(success, status);
            } catch (JSONException e) {
            }
        }

        return result;
    }

    /**
     * Reads the required string fields in a fixed order and rejects the first empty one. A missing
     * key makes getString throw, and the catch below then leaves result at null. Any single
     * failure rejects the whole info object.
     */
    public static DeviceInfo parseDeviceInfo(JSONObject json) {

        DeviceInfo result;
        if (json == null) {
            result = null;
        } else {
            // This null is what the caller gets when a JSONException escapes from any of the
            // nested reads, because the catch block does not assign result.
            result = null;
            try {
                String deviceType = json.getString("DeviceType");
                if (TextUtils.isEmpty(deviceType)) {
                    result = null;
                } else {
                    String deviceMod = json.getString("DeviceMod");
                    if (TextUtils.isEmpty(deviceMod)) {
                        result = null;
                    } else {
                        String hwVer = json.getString("HwVer");
                        if (TextUtils.isEmpty(hwVer)) {
                            result = null;
                        } else {
                            String fwVer = json.getString("FwVer");
                            if (TextUtils.isEmpty(fwVer)) {
                                result = null;
                            } else {
                                String bootVer = json.getString("BootVer");
                                if (TextUtils.isEmpty(bootVer)) {
                                    result = null;
                                } else {
                                    String fwBuildDate = json.getString("FwBuildDate");
                                    if (TextUtils.isEmpty(fwBuildDate)) {
                                        result = null;
                                    } else {
                                        String countryCode = json.getString("CountryCode");
                                        if (TextUtils.isEmpty(countryCode)) {
                                            result = null;
                                        } else {
                                            // Null covers both a missing "Serial" key and a value
                                            // that Formats.fromHex cannot convert.
                                            byte[] serial = parseSerial(json);
                                            if (serial == null) {
                                                result = null;
                                            } else {
                                                String imei = json.getString("IMEI");
                                                // Only the length is checked here, so a 14-character
                                                // IMEI is rejected but any 15-character string
                                                // passes.
                                                if (TextUtils.isEmpty(imei) || imei.length() != 15) {
                                                    result = null;
                                                } else {
                                                    // uGuardVerCode is required: if it is missing,
                                                    // getInt throws and the whole result stays null.
                                                    int ugVerCode = json.getInt("uGuardVerCode");
                                                    // The counts and ExtBoard are optional when absent.
                                                    // If one of these keys is present with a value of
                                                    // the wrong type, the get call throws and the entire
                                                    // DeviceInfo is rejected, not just that field.
                                                    Integer inputs = json.has("InputsCount") ? json.getInt("InputsCount") : null;
                                                    Integer partitions = json.has("PartitionsCount") ? json.getInt("PartitionsCount") : null;
                                                    String extBoard = json.has("ExtBoard") ? json.getString("ExtBoard") : null;
                                                    // The two literal nulls fill constructor parameters
                                                    // that this response does not supply.
                                                    result = new DeviceInfo(
                                                            deviceType,
                                                            deviceMod,
                                                            hwVer,
                                                            fwVer,
                                                            bootVer,
                                                            fwBuildDate,
                                                            countryCode,
                                                            serial,
                                                            imei,
                                                            ugVerCode,
                                                            null,
                                                            null,
                                                            inputs,
                                                            partitions,
                                                            extBoard
                                                    );
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        return result;
    }

    /**
     * Catches any Exception, not only JSONException, so a missing key and a failed hex conversion
     * both come back as null.
     */
    private static byte[] parseSerial(JSONObject json) {
        byte[] result;
        try {
            result = Formats.fromHex(json.getString("Serial"));
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    // Returns a DeviceState, or an EventfulDeviceState when the response carries events.
    public static Object parseState(JSONObject json) {

        // The parsers run in this order: inputs, outputs, partitions, case, power, battery,
        // temperature, balance and then events. Each returns null on failure, so the first failing
        // section leaves result null and the later sections are never read.
        Object result;
        if (json == null) {
            result = null;
        } else {
            result = null;
            InputState[] inputs = parseInputs(json);
            if (inputs != null) {
                Boolean[] outputs = parseOutputs(json);
                if (outputs != null) {
                    PartitionState[] partitions = parsePartitions(json);
                    if (partitions != null) {
                        Boolean caseOpen = parseCase(json);
                        if (caseOpen != null) {
                            Pair<Boolean, Double> power = parsePower(json);
                            if (power != null) {
                                boolean powerOn = power.first;
                                Double powerVcc = power.second;
                                Pair<BatteryState, Integer> battery = parseBattery(json);
                                if (battery != null) {
                                    BatteryState batteryState = battery.first;
                                    Integer batteryCharge = battery.second;
                                    // Only the temperature value is kept; the validity flag in
                                    // temp.first is dropped, so a "NotValid" reading reaches
                                    // DeviceState as a null tempValue.
                                    Pair<Boolean, Integer> temp = parseTemp(json);
                                    if (temp != null) {
                                        Integer tempValue = temp.second;
                                        Pair<Boolean, Double> balance = parseBalance(json);
                                        if (balance != null) {
                                            // Unlike temperature, the balance validity flag is
                                            // passed on, together with a value that is null when
                                            // the device reported "NotValid".
                                            boolean balanceValid = balance.first;
                                            Double balanceValue = balance.second;
                                            DeviceState state = new DeviceState(
                                                    inputs,
                                                    outputs,
                                                    partitions,
                                                    caseOpen,
                                                    powerOn,
                                                    powerVcc,
                                                    batteryState,
                                                    batteryCharge,
                                                    tempValue,
                                                    balanceValid,
                                                    balanceValue
                                            );
                                            // A response without an "Events" key yields a plain
                                            // DeviceState. If the key is present but the events
                                            // cannot be parsed (an empty array, an unknown type or
                                            // a missing ID), the already built state is discarded
                                            // and the caller gets null.
                                            if (!hasEvents(json)) {
                                                result = state;
                                            } else {
                                                Event[] events = parseEvents(json);
                                                if (events == null) {
                                                    result = null;
                                                } else {
                                                    result = new EventfulDeviceState(state, events);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only arrays of 16, 8, 14 or 4 entries are accepted; a 6-entry array returns null. Each entry
     * must be an object with integer "Active" and "Voltage" fields, and DeviceUtils converts these
     * raw values into a flag and volts.
     */
    private static InputState[] parseInputs(JSONObject deviceState) {

        InputState[] result = null;
        try {
            JSONArray inputs = deviceState.getJSONArray("Inputs");
            int count = inputs.length();
            if (count == 16 || count == 8 || count == 14 || count == 4) {
                InputState[] states = new InputState[count];
                for (int i = 0; i < count; i++) {
                    JSONObject input = inputs.getJSONObject(i);
                    boolean active = DeviceUtils.isActive(input.getInt("Active"));
                    double voltage = DeviceUtils.adcToVolts(input.getInt("Voltage"));
                    states[i] = new InputState(active, voltage);
                }
                result = states;
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Accepts exactly 4 or 7 entries. Each entry must be an integer, which DeviceUtils.isOn maps
     * to a Boolean; any non-integer entry makes the whole array null.
     */
    private static Boolean[] parseOutputs(JSONObject deviceState) {

        Boolean[] result = null;
        try {
            JSONArray outputs = deviceState.getJSONArray("Outputs");
            int count = outputs.length();
            if (count == 4 || count == 7) {
                Boolean[] states = new Boolean[count];
                for (int i = 0; i < count; i++) {
                    states[i] = DeviceUtils.isOn(outputs.getInt(i));
                }
                result = states;
            }
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Accepts 1 or 4 entries. Each entry must be one of the strings known to parsePartition,
     * otherwise the whole array is rejected.
     */
    private static PartitionState[] parsePartitions(JSONObject deviceState) {

        PartitionState[] result = null;

        try {
            JSONArray partitions = deviceState.getJSONArray("Partitions");
            int count = partitions.length();
            if (count == 1 || count == 4) {
                PartitionState[] states = new PartitionState[count];
                for (int i = 0; i < count; i++) {
                    PartitionState state = parsePartition(partitions.getString(i));
                    if (state == null) {
                        // result is still null at this point, so one unrecognised partition string
                        // makes the method return null.
                        return result;
                    } else {
                        states[i] = state;
                    }
                }
                result = states;
            }
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Matching is exact and case-sensitive, so "arm" or an unknown word returns null, and that
     * null is treated as a failure by parsePartitions.
     */
    private static PartitionState parsePartition(String s) {

        PartitionState result = null;

        if (!TextUtils.isEmpty(s)) {
            if (s.equals("Arm")) {
                result = PartitionState.ARM;
            } else if (s.equals("Disarm")) {
                result = PartitionState.DISARM;
            } else if (s.equals("Protect")) {
                result = PartitionState.PROTECT;
            }
        }

        return result;
    }

    /**
     * A missing or non-integer "Case" returns null, which stops parseState. Otherwise
     * DeviceUtils.isSet turns the raw integer into the open flag.
     */
    private static Boolean parseCase(JSONObject deviceState) {
        Boolean result;
        try {
            int value = deviceState.getInt("Case");
            result = DeviceUtils.isSet(value);
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * Maps the string "Off" to (false, null). An Integer such as 12 becomes (true, 12.0), and a
     * Double is kept as it is. Any other JSON value, for example the string "12.5" or a Long,
     * gives null and makes parseState fail.
     */
    private static Pair<Boolean, Double> parsePower(JSONObject deviceState) {
        Pair<Boolean, Double> result;
        try {
            Object power = deviceState.get("Power");
            // equals is called on the parsed value, so a numeric value compares unequal to "Off"
            // and falls through to the type checks below.
            if (power.equals("Off")) {
                result = new Pair<>(false, null);
            } else {
                if (power instanceof Integer) {
                    double powerVoltage = ((Integer) power).intValue();
                    result = new Pair<>(true, powerVoltage);
                } else if (power instanceof Double) {
                    double powerVoltage = ((Double) power).doubleValue();
                    result = new Pair<>(true, powerVoltage);
                } else {
                    result = null;
                }
            }
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * The "Battery" object and a recognised "State" string are required. "Charge" is optional and
     * becomes null when absent, but a non-integer Charge throws and rejects the battery.
     */
    private static Pair<BatteryState, Integer> parseBattery(JSONObject deviceState) {
        Pair<BatteryState, Integer> result;
        try {

            JSONObject battery = deviceState.getJSONObject("Battery");

            BatteryState state = parseBatteryState(battery.getString("State"));

            if (state == null) {
                result = null;
            } else {
                Integer charge = battery.has("Charge") ? battery.getInt("Charge") : null;
                result = new Pair<>(state, charge);
            }

        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * Exact, case-sensitive mapping: for example "Low2" becomes DISCHARGE_LEVEL2 and "Low1"
     * becomes DISCHARGE_LEVEL1. Any other string returns null.
     */
    private static BatteryState parseBatteryState(String s) {
        BatteryState result = null;
        if (!TextUtils.isEmpty(s)) {
            if (s.equals("NotUsed")) {
                result = BatteryState.NOT_USED;
            } else if (s.equals("Disconnected")) {
                result = BatteryState.DISCONNECTED;
            } else if (s.equals("Low2")) {
                result = BatteryState.DISCHARGE_LEVEL2;
            } else if (s.equals("Low1")) {
                result = BatteryState.DISCHARGE_LEVEL1;
            } else if (s.equals("OK")) {
                result = BatteryState.OK;
            }
        }
        return result;
    }

    /**
     * Only an Integer counts as a valid reading. A fractional value such as 21.5 arrives as a
     * Double and gives null, unlike power and balance, which accept both number types.
     */
    private static Pair<Boolean, Integer> parseTemp(JSONObject deviceState) {
        Pair<Boolean, Integer> result;
        try {
            Object temp = deviceState.get("Temp");
            if (temp.equals("NotValid")) {
                result = new Pair<>(false, null);
            } else {
                if (temp instanceof Integer) {
                    int tempValue = ((Integer) temp).intValue();
                    result = new Pair<>(true, tempValue);
                } else {
                    result = null;
                }
            }
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * Same scheme as parsePower, but with "NotValid" as the marker: an Integer or Double gives
     * (true, value as double), "NotValid" gives (false, null), and anything else gives null.
     */
    private static Pair<Boolean, Double> parseBalance(JSONObject deviceState) {
        Pair<Boolean, Double> result;
        try {
            Object balance = deviceState.get("Balance");
            if (balance.equals("NotValid")) {
                result = new Pair<>(false, null);
            } else {
                if (balance instanceof Integer) {
                    double balanceValue = ((Integer) balance).intValue();
                    result = new Pair<>(true, balanceValue);
                } else if (balance instanceof Double) {
                    double balanceValue = ((Double) balance).doubleValue();
                    result = new Pair<>(true, balanceValue);
                } else {
                    result = null;
                }
            }
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * Tests only that the key exists, so an "Events" key holding an empty array or a non-array
     * still counts and is then rejected in parseEvents.
     */
    private static boolean hasEvents(JSONObject state) {
        return state.has("Events");
    }

    /**
     * Requires at least one event. Each element must parse to a known event and carry an integer
     * "ID", otherwise the whole array is null. For example, with three events where the second has
     * an unknown Type, the method returns null and the first event is lost as well.
     */
    private static Event[] parseEvents(JSONObject deviceState) {

        Event[] result = null;

        try {
            JSONArray eventsArray = deviceState.getJSONArray("Events");
            int count = eventsArray.length();
            if (count >= 1) {
                Event[] events = new Event[count];
                for (int i = 0; i < count; i++) {
                    JSONObject json = eventsArray.getJSONObject(i);
                    Event event = parseEvent(json);
                    if (event == null) {
                        // result has not been assigned yet, so this returns null.
                        return result;
                    } else {
                        // The ID is read only after the event parses, so a missing ID throws and
                        // the catch below leaves the result null.
                        int id = json.getInt("ID");
                        event.setId(id);
                        events[i] = event;
                    }
                }
                result = events;
            }
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Dispatches on the exact "Type" string. Simple types are created with no further fields.
     * Input, profile, partition and error events are filled by helper methods that may return
     * null. Unknown or empty types return null. A missing "Type" or a bad field in a helper throws
     * JSONException, which parseEvents catches.
     */
    private static Event parseEvent(JSONObject json) throws JSONException {

        Event result = null;

        if (json != null) {

            String type = json.getString("Type");

            if (!TextUtils.isEmpty(type)) {

                if (type.equals("PowerRecovery")) {
                    result = new PowerRecoveryEvent();
                } else if (type.equals("PowerFault")) {
                    result = new PowerFaultEvent();
                } else if (type.equals("BatteryLow1")) {
                    result = new BatteryLow1Event();
                } else if (type.equals("BatteryLow2")) {
                    result = new BatteryLow2Event();
                } else if (type.equals("BalanceLow")) {
                    result = new BalanceLowEvent();
                } else if (type.equals("TempLow")) {
                    result = new TempLowEvent();
                } else if (type.equals("TempNormal")) {
                    result = new TempNormalEvent();
                } else if (type.equals("TempHigh")) {
                    result = new TempHighEvent();
                } else if (type.equals("CaseOpen")) {
                    result = new CaseOpenEvent();
                } else if (type.equals("Test")) {
                    result = new TestEvent();
                } else if (type.equals("Info")) {
                    result = new InfoEvent();
                } else if (type.equals("DeviceOn")) {
                    result = new DeviceOnEvent();
                } else if (type.equals("DeviceRestart")) {
                    result = new DeviceRestartEvent();
                } else if (type.equals("FirmwareUpgrade")) {
                    result = new FirmwareUpgradeEvent();
                } else if (type.equals("InputPassive")) {
                    result = parseInputEvent(false, json);
                } else if (type.equals("InputActive")) {
                    result = parseInputEvent(true, json);
                } else if (type.equals("ProfileApplied")) {
                    result = parseProfileApplied(json);
                } else if (type.equals("Arm")) {
                    result = parseArm(json);
                } else if (type.equals("Disarm")) {
                    result = parseDisarm(json);
                } else if (type.equals("Protect")) {
                    result = parseProtect(json);
                } else if (type.equals("ExtRuntimeError")) {
                    result = parseExtRuntimeError(json);
                }
            }
        }

        return result;
    }

    /**
     * Number must be between 1 and 16. Partitions is optional; when present it must list between 1
     * and 4 entries, and each entry is marked through setPartitionLink(pno, true).
     */
    private static Event parseInputEvent(boolean active, JSONObject json) throws JSONException {

        // The active flag only selects the concrete subclass; the number and partition handling
        // below is shared by both.
        InputEvent result;
        if (active) {
            result = new InputActiveEvent();
        } else {
            result = new InputPassiveEvent();
        }

        int number = json.getInt("Number");
        if (number < 1 || number > 16) {
            // Replacing the event with null makes parseEvents reject the whole event list.
            result = null;
        } else {
            result.setInputNumber(number);
            if (json.has("Partitions")) {
                JSONArray partitions = json.getJSONArray("Partitions");
                int count = partitions.length();
                if (count < 1 || count > 4) {
                    result = null;
                } else {
                    for (int i=0; i<count; i++) {
                        int pno = partitions.getInt(i);
                        result.setPartitionLink(pno, true);
                    }
                }
            }
        }

        return result;
    }

    /**
     * "Number" must be between 1 and 8; for example 9 returns null and fails the event list.
     */
    private static Event parseProfileApplied(JSONObject jsonObject) throws JSONException {
        ProfileAppliedEvent result = new ProfileAppliedEvent();
        int number = jsonObject.getInt("Number");
        if (number < 1 || number > 8) {
            result = null;
        } else {
            result.setProfileNumber(number);
        }
        return result;
    }

    /**
     * Arm, Disarm and Protect differ only in the event class they create; applyTrigger fills and
     * validates the same partition and source fields for all three.
     */
    private static Event parseArm(JSONObject json) throws JSONException {
        ArmEvent result = new ArmEvent();
        return applyTrigger(result, json) ? result : null;
    }

    private static Event parseDisarm(JSONObject json) throws JSONException {
        DisarmEvent result = new DisarmEvent();
        return applyTrigger(result, json) ? result : null;
    }

    private static Event parseProtect(JSONObject json) throws JSONException {
        ProtectEvent result = new ProtectEvent();
        return applyTrigger(result, json) ? result : null;
    }

    /**
     * The && short-circuits: when the partition number is invalid, the source is never read and
     * the partly filled event is discarded by the caller.
     */
    private static boolean applyTrigger(PartitionEvent out, JSONObject json) throws JSONException {
        return applyPartition(out, json) && applySource(out, json);
    }

    /**
     * A missing "Partition" is allowed and is stored as null. A present value must be between 1
     * and 4, so 5 returns false and rejects the event.
     */
    private static boolean applyPartition(PartitionEvent out, JSONObject json) throws JSONException {
        boolean result = true;
        if (json.has("Partition")) {
            int pno = json.getInt("Partition");
            if (pno < 1 || pno > 4) {
                result = false;
            } else {
                out.setPartitionNumber(Integer.valueOf(pno));
            }
        } else {
            out.setPartitionNumber(null);
        }
        return result;
    }

    /**
     * "Source" and its "Type" are required, and a missing key throws. Unknown types leave result
     * false. Button, GTNet, Scheduler, Input and Modbus need no more fields, while Shell and
     * uGuardNet also require a user name.
     */
    private static boolean applySource(PartitionEvent out, JSONObject json) throws JSONException {

        boolean result = false;

        JSONObject source = json.getJSONObject("Source");
        String type = source.getString("Type");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("Button")) {
                out.setSourceType(SourceType.BUTTON);
                result = true;
            } else if (type.equals("TouchMemory")) {
                // Here no source type is set up front, because applyTouchMemory chooses between
                // the user and raw key types depending on which field is present.
                result = applyTouchMemory(out, source);
            } else if (type.equals("DTMF")) {
                out.setSourceType(SourceType.DTMF);
                result = applyPhone(out, source);
            } else if (type.equals("SMS")) {
                out.setSourceType(SourceType.SMS);
                result = applyPhone(out, source);
            } else if (type.equals("CSD")) {
                out.setSourceType(SourceType.CSD);
                result = applyPhone(out, source);
            } else if (type.equals("Call")) {
                out.setSourceType(SourceType.CALL);
                result = applyPhone(out, source);
            } else if (type.equals("GTNet")) {
                out.setSourceType(SourceType.GT_NETWORK);
                result = true;
            } else if (type.equals("Scheduler")) {
                out.setSourceType(SourceType.SCHEDULER);
                result = true;
            } else if (type.equals("Input")) {
                out.setSourceType(SourceType.INPUT);
                result = true;
            } else if (type.equals("Shell")) {
                out.setSourceType(SourceType.CCU_SHELL);
                result = applyUserName(out, source);
            } else if (type.equals("Modbus")) {
                out.setSourceType(SourceType.MODBUS);
                result = true;
            } else if (type.equals("uGuardNet")) {
                out.setSourceType(SourceType.UGUARD_NETWORK);
                result = applyUserName(out, source);
            }
        }

        return result;
    }

    /**
     * "KeyName" is checked first, so when both fields exist the named user wins and the raw key is
     * ignored. A raw "Key" must be exactly 16 characters. With neither field present, the source
     * is rejected.
     */
    private static boolean applyTouchMemory(PartitionEvent out, JSONObject source) throws JSONException {
        boolean result;
        if (source.has("KeyName")) {
            String keyName = source.getString("KeyName");
            out.setSourceType(SourceType.TOUCH_MEMORY_USER);
            out.setSource(keyName);
            result = true;
        } else if (source.has("Key")) {
            String key = source.getString("Key");
            if (TextUtils.isEmpty(key) || key.length() != 16) {
                result = false;
            } else {
                out.setSourceType(SourceType.TOUCH_MEMORY);
                out.setSource(key);
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Always succeeds: a missing "Phone" is stored as a null source, so DTMF, SMS, CSD and call
     * events are accepted without a number.
     */
    private static boolean applyPhone(PartitionEvent out, JSONObject source) throws JSONException {
        if (source.has("Phone")) {
            String phone = source.getString("Phone");
            out.setSource(phone);
        } else {
            out.setSource(null);
        }
        return true;
    }

    /**
     * "UserName" is required; without it the Shell or uGuardNet source is rejected and the
     * partition event fails.
     */
    private static boolean applyUserName(PartitionEvent out, JSONObject source) throws JSONException {
        boolean result;
        if (source.has("UserName")) {
            String userName = source.getString("UserName");
            out.setSource(userName);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * "ErrorCode" must be an integer and is stored unchecked; a missing code throws and fails the
     * event list.
     */
    private static Event parseExtRuntimeError(JSONObject json) throws JSONException {
        ExtErrorEvent result = new ExtErrorEvent();
        int code = json.getInt("ErrorCode");
        result.setExtErrorCode(code);
        return result;
    }
}
