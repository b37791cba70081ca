/*
 * Stateless decoder: parse checks the two header bytes, wraps the rest in a little-endian
 * ByteBuffer and hands it to the reader for that type, which consumes fields strictly in wire
 * order. Counts read from the packet size the arrays, and each event's tail depends on its type.
 * Any RuntimeException thrown while reading is caught in parse, so a single bad field discards the
 * whole packet, while bytes after the last field are ignored.
 */
package ru.quavenia.uguard.comm.sms.parser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ru.quavenia.uguard.model.BatteryState;
import ru.quavenia.uguard.model.DeviceInfo;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.model.InputState;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.model.event.Event;
import ru.quavenia.uguard.model.event.EventfulDeviceState;
import ru.quavenia.uguard.model.event.ExtErrorEvent;
import ru.quavenia.uguard.model.event.InputEvent;
import ru.quavenia.uguard.model.event.PartitionEvent;
import ru.quavenia.uguard.model.event.ProfileAppliedEvent;
import ru.quavenia.uguard.model.event.SourceType;
import ru.quavenia.uguard.util.DeviceUtils;

/**
 * Reads a device packet: byte 0 is 1, byte 1 the packet type (0 device info, 1 state with
 * events). Multi-byte numbers are little-endian. An unknown, short or malformed packet gives null.
 */
public final class PayloadParser {

    /**
     * Indexed by the wire code: 0 gives null, 1 to 3 a state, and 4 or more throws, which discards
     * the packet.
     */
    private static final PartitionState[] PARTITION_CODES = { null, PartitionState.ARM, PartitionState.DISARM, PartitionState.PROTECT };

    public static Object parse(byte[] payload) {
        if (payload == null || payload.length < 2 || payload[0] != 1) {
            return null;
        }
        // The buffer starts at position 2, so the relative reads below begin right after the
        // header.
        ByteBuffer in = ByteBuffer.wrap(payload, 2, payload.length - 2).order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (payload[1] == 0) {
                return parseDeviceInfo(in);
            } else if (payload[1] == 1) {
                return parseState(in);
            }
        } catch (RuntimeException e) {
            // short packet or a value out of range
        }
        return null;
    }

    /**
     * The fields take 102 bytes after the header, so a device-info packet needs at least 104; the
     * user phone fields stay null because the packet has none.
     */
    private static DeviceInfo parseDeviceInfo(ByteBuffer in) {
        String deviceType = readString(in, 8);
        String modification = readString(in, 12);
        String hardware = readString(in, 8);
        String firmware = readString(in, 8);
        String bootLoader = readString(in, 8);
        String buildDate = readString(in, 12);
        String country = readString(in, 4);
        byte[] hardwareId = new byte[16];
        in.get(hardwareId);
        String imei = readString(in, 15);
        // The version code and the input and partition counts are one unsigned byte each.
        int versionCode = unsigned(in.get());
        int inputs = unsigned(in.get());
        int partitions = unsigned(in.get());
        String extBoard = readString(in, 8);
        return new DeviceInfo(deviceType, modification, hardware, firmware, bootLoader, buildDate, country,
                hardwareId, imei, versionCode, null, null, inputs, partitions, extBoard);
    }

    private static EventfulDeviceState parseState(ByteBuffer in) {
        // A count byte, then two bytes per input; bit 15 is the active flag, e.g. 0x8123 is
        // active, and the whole 16-bit value goes to adcToVolts.
        InputState[] inputs = new InputState[unsigned(in.get())];
        for (int i = 0; i < inputs.length; i++) {
            int value = in.getShort() & 0xffff;
            inputs[i] = new InputState(DeviceUtils.isActive(value & 0x8000), DeviceUtils.adcToVolts(value));
        }
        Boolean[] outputs = new Boolean[unsigned(in.get())];
        // A single mask byte serves all outputs; bit i is tested for outputs[i], e.g. 0x05 has
        // bits 0 and 2 set.
        int mask = in.get();
        for (int i = 0; i < outputs.length; i++) {
            outputs[i] = DeviceUtils.isOn(mask & (1 << i));
        }
        PartitionState[] partitions = new PartitionState[unsigned(in.get())];
        for (int i = 0; i < partitions.length; i++) {
            // One code byte per partition, looked up in PARTITION_CODES.
            partitions[i] = PARTITION_CODES[unsigned(in.get())];
        }
        boolean caseOpen = DeviceUtils.isSet(in.get());
        // One byte gives both the power flag and, only when powerOn, the voltage; otherwise
        // voltage is null.
        byte power = in.get();
        boolean powerOn = DeviceUtils.isNonZero(power);
        Double voltage = powerOn ? DeviceUtils.unsignedByteToTenth(power) : null;
        // The code indexes BatteryState, so 5 or more throws.
        BatteryState batteryState = BatteryState.fromInt(unsigned(in.get()));
        int charge = unsigned(in.get());
        byte temp = in.get();
        boolean balanceValid = DeviceUtils.isEnabled(in.get());
        int balance = in.getInt();
        // Charge 0xff and temperature -128 become null, and the temperature byte is signed, e.g.
        // 0xF6 is -10; balance is the int divided by 100, e.g. 12345 gives 123.45, and is null
        // when not valid although its four bytes are read either way.
        DeviceState state = new DeviceState(inputs, outputs, partitions, caseOpen, powerOn, voltage,
                batteryState, charge == 0xff ? null : charge, temp == -128 ? null : (int) temp,
                balanceValid, balanceValid ? balance / 100.0 : null);

        // An unknown event type voids the whole state, because the event sizes that follow cannot
        // be worked out.
        Event[] events = new Event[unsigned(in.get())];
        for (int i = 0; i < events.length; i++) {
            events[i] = parseEvent(in);
            if (events[i] == null) {
                return null;
            }
        }
        return new EventfulDeviceState(state, events);
    }

    /**
     * Layout is a type byte, a 16-bit unsigned id, then a tail that depends on the event class;
     * other classes have no tail.
     */
    private static Event parseEvent(ByteBuffer in) {
        Event event = Event.fromType(unsigned(in.get()));
        if (event == null) {
            return null;
        }
        event.setId(in.getShort() & 0xffff);
        if (event instanceof InputEvent) {
            InputEvent inputEvent = (InputEvent) event;
            inputEvent.setInputNumber(unsigned(in.get()));
            // Bits 0 to 3 link partitions 1 to 4, e.g. 0x05 links partitions 1 and 3; higher bits
            // are ignored.
            int links = in.get();
            for (int p = 1; p <= 4; p++) {
                if ((links & (1 << (p - 1))) != 0) {
                    inputEvent.setPartitionLink(p, true);
                }
            }
        } else if (event instanceof PartitionEvent) {
            PartitionEvent partitionEvent = (PartitionEvent) event;
            // Partition number 0 becomes null; the source is a length-prefixed string, and a
            // length of 0 gives null without reading further.
            int number = unsigned(in.get());
            partitionEvent.setPartitionNumber(number == 0 ? null : Integer.valueOf(number));
            partitionEvent.setSourceType(SourceType.fromInt(unsigned(in.get())));
            int length = unsigned(in.get());
            partitionEvent.setSource(length == 0 ? null : readString(in, length));
        } else if (event instanceof ProfileAppliedEvent) {
            ((ProfileAppliedEvent) event).setProfileNumber(unsigned(in.get()));
        } else if (event instanceof ExtErrorEvent) {
            ((ExtErrorEvent) event).setExtErrorCode(in.getShort() & 0xffff);
        }
        return event;
    }

    /**
     * Always consumes exactly length bytes, whatever part of them decodeCString keeps.
     */
    private static String readString(ByteBuffer in, int length) {
        byte[] bytes = new byte[length];
        in.get(bytes);
        return DeviceUtils.decodeCString(bytes, 0, length);
    }

    /**
     * Reads a byte as 0 to 255, e.g. 0xF0 gives 240 rather than -16.
     */
    private static int unsigned(byte b) {
        return b & 0xff;
    }
}
