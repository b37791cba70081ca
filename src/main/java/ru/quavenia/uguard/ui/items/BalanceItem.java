/*
 * Builds the balance row: valueOf turns the state into text, and hasAlarms marks the title.
 */
package ru.quavenia.uguard.ui.items;

import android.content.Context;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.ui.adapter.TextInfoRow;

/**
 * SIM balance; unknown while the unit reports it as not valid.
 */
public class BalanceItem extends TextInfoRow {

    public BalanceItem(Context context, DeviceState state, boolean hasAlarms) {
        super(context, context.getString(R.string.balance), valueOf(state), hasAlarms);
    }

    public static String valueOf(DeviceState state) {
        // A null state, a validity flag that is false or null, or a missing balance all give null.
        if (state == null || !Boolean.TRUE.equals(state.getBalanceValid()) || state.getBalance() == null) {
            return null;
        }
        // Two decimals in the default locale, e.g. 12.5 gives 12.50, or 12,50 under a comma
        // locale.
        return String.format("%.2f", state.getBalance());
    }
}
