/*
 * Checks a days-count preference before it is stored: it accepts only one to four digits with a
 * positive value, and otherwise shows a toast and rejects the change.
 */
package ru.quavenia.uguard.ui;

import android.preference.Preference;
import android.widget.Toast;

import ru.quavenia.uguard.R;

class DaysPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity activity;

    DaysPreferenceChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = newValue.toString();
        // The regex runs first, so parseInt only ever sees one to four digits. For example, "30"
        // passes, while "0", "12345" and "abc" fail.
        if (!value.matches("\\d{1,4}") || Integer.parseInt(value) <= 0) {
            Toast.makeText(
                    activity,
                    activity.getString(R.string.pref_wrong_days_count),
                    Toast.LENGTH_LONG
            ).show();
            // Returning false keeps the previous value.
            return false;
        }
        return true;
    }
}
