/*
 * Lists stored packets for one value of a unit. Each row's bytes are parsed again with
 * PayloadParser. When the result is an EventfulDeviceState, its state is passed to the valueOf
 * helper of the matching item for logType. Any other result shows the unknown text. The input or
 * output being shown is looked up once, in the constructor.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;

import ru.quavenia.uguard.comm.sms.parser.PayloadParser;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.model.Input;
import ru.quavenia.uguard.model.Output;
import ru.quavenia.uguard.model.PacketLog;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.model.event.EventfulDeviceState;
import ru.quavenia.uguard.ui.items.BalanceItem;
import ru.quavenia.uguard.ui.items.BatteryItem;
import ru.quavenia.uguard.ui.items.PowerSupplyItem;
import ru.quavenia.uguard.ui.items.TempItem;
import ru.quavenia.uguard.util.Formats;

/**
 * Stored state packets: text1 the packet time, text2 the value of one item (logType; number picks
 * the input or output) decoded from the packet.
 */
public class PacketLogAdapter extends CursorAdapter {

    private final UnitDao database;
    private final PacketLogType logType;
    /**
     * 1-based input or output number; only INPUT and OUTPUT use it, and there it must be non-null
     * because it is unboxed.
     */
    private final Integer number;
    private final boolean ariston;
    private final Input input;
    private final Output output;
    private final DateFormat dateFormat = Formats.createTimestampFormat();

    public PacketLogAdapter(Context context, Cursor cursor, UnitDao database, long unitId, PacketLogType logType, Integer number, boolean ariston) {
        super(context, cursor, false);
        this.database = database;
        this.logType = logType;
        this.number = number;
        this.ariston = ariston;
        // Looked up once and null for the other log types, where valueOf never reads it.
        input = logType == PacketLogType.INPUT ? database.getInput(unitId, number) : null;
        // Used only by OUTPUT rows, so other log types leave it null.
        output = logType == PacketLogType.OUTPUT ? database.getOutput(unitId, number) : null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PacketLog log = database.readPacketLog(cursor);
        // Parses the stored bytes again on every bind.
        Object packet = PayloadParser.parse(log.getData());
        // Anything other than an EventfulDeviceState yields null and is shown as the unknown text.
        String value = packet instanceof EventfulDeviceState ? valueOf(context, ((EventfulDeviceState) packet).getState()) : null;
        ((TextView) view.findViewById(android.R.id.text1)).setText(Formats.formatTimestamp(dateFormat, log.getSentTime()));
        ((TextView) view.findViewById(android.R.id.text2)).setText(InfoRow.orUnknown(context, value));
    }

    private String valueOf(Context context, DeviceState state) {
        switch (logType) {
            case INPUT:
                // Guards against packets with fewer inputs. For example, number 3 with 2 inputs in
                // the packet yields null; with 4 inputs it reads index 2.
                return number <= state.getInputStates().length
                        ? InputItem.valueOf(database, input, state.getInputStates()[number - 1], ariston) : null;
            case OUTPUT:
                // Same bound as for inputs; an output whose state is null in the packet also shows
                // as unknown.
                return number <= state.getOutputStates().length
                        ? OutputListItem.stateOf(output, state.getOutputStates()[number - 1]) : null;
            case POWER_SUPPLY:
                return PowerSupplyItem.valueOf(context, state);
            case BATTERY:
                return BatteryItem.valueOf(context, state, ariston);
            case TEMP:
                return TempItem.valueOf(state);
            default:
                // Covers BALANCE and any other log type.
                return BalanceItem.valueOf(state);
        }
    }
}
