/*
 * Shows the app's preferences from an XML resource, with a test-alarm button added as the list
 * footer. It keeps the log keep-days summary current and keeps the enabled state of the default
 * and custom sound preferences in step with the use-default-sound switch. When keep-days changes,
 * the daily log purge is cancelled and scheduled again. The preference listener and the
 * purge-completed receiver are active only between onResume and onPause.
 */
package ru.quavenia.uguard.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.log.PeriodicPurgeLogAction;
import ru.quavenia.uguard.log.PurgeCompletedListener;
import ru.quavenia.uguard.log.PurgeLogCompletedReceiver;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, PurgeCompletedListener {
    private Preference keepDaysPref;
    private Preference defaultSoundPref;
    private Preference customSoundPref;
    private SharedPreferences preferences;
    private PurgeLogCompletedReceiver purgeReceiver;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        setTitle(R.string.settings);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        keepDaysPref = findPreference("pref_log_keep_days");
        keepDaysPref.setOnPreferenceChangeListener(new DaysPreferenceChangeListener(this));

        defaultSoundPref = findPreference("pref_alarm_default_sound");
        customSoundPref = findPreference("pref_alarm_custom_sound");

        final ListView listView = getListView();
        // The button is inflated without a parent and then attached as a footer below the
        // preference list.
        final Button button = (Button) getLayoutInflater().inflate(R.layout.test_button, null);
        button.setOnClickListener(new SettingsClickListener(this));
        button.setText(R.string.notification_test_alarm);

        listView.addFooterView(button);

        // Created once here but only registered in onResume, so purge broadcasts are received
        // while the screen is visible.
        purgeReceiver = new PurgeLogCompletedReceiver(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Changes made while the screen was paused were not heard by the listener, so the summary
        // and sound toggles are refreshed before listening starts again.
        updateKeepDaysSummary();
        updateSoundPrefs();
        preferences.registerOnSharedPreferenceChangeListener(this);
        purgeReceiver.register();
    }

    @Override
    protected void onPause() {
        super.onPause();

        preferences.unregisterOnSharedPreferenceChangeListener(this);
        purgeReceiver.unregister();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("pref_log_keep_days")) {
            updateKeepDaysSummary();
            // The purge is cancelled before it is scheduled again, so the new keep-days value
            // takes effect.
            PeriodicPurgeLogAction.cancelDailyPurge(this);
            PeriodicPurgeLogAction.scheduleDailyPurge(this);
        } else if (key.equals("pref_alarm_use_default_sound")) {
            updateSoundPrefs();
        }
    }

    @Override
    public void onPurgeCompleted() {
    }

    private void updateKeepDaysSummary() {
        // parseInt throws NumberFormatException if the stored value is missing (the default "") or
        // not numeric; a stored "30" gives a summary of the days label followed by ": 30".
        final int keepDays = Integer.parseInt(preferences.getString("pref_log_keep_days", ""));
        final String format = "%s: %d";
        final String summary = String.format(format, getString(R.string.pref_days_count), keepDays);
        keepDaysPref.setSummary(summary);
    }

    private void updateSoundPrefs() {
        // When the switch has never been set, it counts as true: the default-sound preference is
        // enabled and the custom one is disabled.
        boolean use = preferences.getBoolean("pref_alarm_use_default_sound", true);
        defaultSoundPref.setEnabled(use);
        customSoundPref.setEnabled(!use);
    }
}
