/*
 * Pairs a decoded device state with the events that came with it; PacketLogAdapter reads only the
 * state.
 */
package ru.quavenia.uguard.model.event;

import ru.quavenia.uguard.model.DeviceState;

public class EventfulDeviceState {

    private final DeviceState state;
    private final Event[] events;

    public EventfulDeviceState(DeviceState state, Event[] events) {
        this.state = state;
        this.events = events;
    }

    public DeviceState getState() {
        return state;
    }

    public Event[] getEvents() {
        return events;
    }
}
