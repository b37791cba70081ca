/*
 * Builds the battery row: valueOf looks up the battery state's label and may append the charge,
 * and hasAlarms marks the title.
 */
package ru.quavenia.uguard.ui.items;

import android.content.Context;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.BatteryState;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.ui.adapter.TextInfoRow;

/**
 * Battery state and charge; an Ariston unit shows the state only.
 */
public class BatteryItem extends TextInfoRow {

    public BatteryItem(Context context, DeviceState state, boolean hasAlarms, boolean ariston) {
        super(context, context.getString(R.string.battery), valueOf(context, state, ariston), hasAlarms);
    }

    public static String valueOf(Context context, DeviceState state, boolean ariston) {
        BatteryState battery = state != null ? state.getBatteryState() : null;
        if (battery == null) {
            return null;
        }
        // battery_states is in BatteryState order.
        String text = context.getResources().getStringArray(R.array.battery_states)[battery.ordinal()];
        // state is non-null here, since a null state gave a null battery above.
        Integer charge = state.getBatteryCharge();
        // With the flag set or no charge, the label stands alone; otherwise a charge of 80 gives
        // the label plus ", 80%".
        return ariston || charge == null ? text : text + ", " + charge + "%";
    }
}
