/*
 * Builds the temperature row: valueOf formats the state's whole-degree reading, and hasAlarms
 * marks the title.
 */
package ru.quavenia.uguard.ui.items;

import android.content.Context;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.ui.adapter.TextInfoRow;

/**
 * Device temperature in degrees Celsius.
 */
public class TempItem extends TextInfoRow {

    public TempItem(Context context, DeviceState state, boolean hasAlarms) {
        super(context, context.getString(R.string.temp), valueOf(state), hasAlarms);
    }

    public static String valueOf(DeviceState state) {
        Integer temp = state != null ? state.getTemp() : null;
        // E.g. 23 gives 23 °C; a null state or reading gives null.
        return temp != null ? temp + " \u00b0C" : null;
    }
}
