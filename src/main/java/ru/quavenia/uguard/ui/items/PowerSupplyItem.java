/*
 * Builds the power supply row: valueOf turns the state into text, and hasAlarms marks the title.
 */
package ru.quavenia.uguard.ui.items;

import android.content.Context;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.ui.adapter.TextInfoRow;

/**
 * Power supply: its voltage, or off.
 */
public class PowerSupplyItem extends TextInfoRow {

    public PowerSupplyItem(Context context, DeviceState state, boolean hasAlarms) {
        super(context, context.getString(R.string.power_supply), valueOf(context, state), hasAlarms);
    }

    public static String valueOf(Context context, DeviceState state) {
        Boolean normal = state != null ? state.getPowerSupplyNormal() : null;
        if (normal == null) {
            return null;
        }
        // An abnormal supply shows power_off whatever the voltage.
        if (!normal) {
            return context.getString(R.string.power_off);
        }
        Double voltage = state.getPowerSupplyVoltage();
        // Normal with a voltage: one decimal in the default locale, e.g. 12.34 gives 12.3 V.
        // Normal without a voltage gives null, the same as an unknown state.
        return voltage != null ? String.format("%.1f V", voltage) : null;
    }
}
