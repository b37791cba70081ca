/*
 * Builds the case row: valueOf maps the state's case flag to a label, and hasAlarms marks the
 * title.
 */
package ru.quavenia.uguard.ui.items;

import android.content.Context;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.ui.adapter.TextInfoRow;

/**
 * Device case: open or closed.
 */
public class CaseItem extends TextInfoRow {

    public CaseItem(Context context, DeviceState state, boolean hasAlarms) {
        super(context, context.getString(R.string.device_case), valueOf(context, state), hasAlarms);
    }

    private static String valueOf(Context context, DeviceState state) {
        // A null state or an unknown flag gives null, which shows as unknown.
        Boolean open = state != null ? state.getCaseOpen() : null;
        if (open == null) {
            return null;
        }
        return context.getString(open ? R.string.case_open : R.string.case_closed);
    }
}
