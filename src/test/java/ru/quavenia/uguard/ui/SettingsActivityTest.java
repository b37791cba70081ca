/*
 * Tests the settings screen, opened as the units list opens it. Preferences are tapped by locating
 * their position in the preference list; their dialogs are filled and confirmed, and the
 * summaries, toasts and enabled states that follow are checked. The last list row posts a test
 * alarm notification whose sound, flags and vibration follow the stored preferences. Preferences
 * are written straight into the default shared preferences before the notification is built.
 */
package ru.quavenia.uguard.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavenia.uguard.TestData.*;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.preference.*;
import android.widget.ListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import ru.quavenia.uguard.R;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsActivityTest {
    /**
     * Every test shares the default shared preferences of the application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Opened anew before each test by open().
     */
    private SettingsActivity activity;

    @Before
    public void open() {
        // as UnitsActivity opens it
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    private Preference tap(String key) {
        ListView list = activity.getListView();
        Preference p = activity.findPreference(key);
        int i = 0;
        while (list.getItemAtPosition(i) != p) i++;
        // A null view is enough for the click, which opens the preference's dialog.
        list.performItemClick(null, i, 0);
        dialog();
        return p;
    }

    private void enter(String key, String value) {
        ((EditTextPreference) tap(key)).getEditText().setText(value);
        press(YES);
    }

    private Notification testAlarm() {
        ListView list = activity.getListView();
        // The test alarm entry is the last row of the list; clicking its view posts the
        // notification, and the first posted one is returned.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        return notifications().get(0);
    }

    @Test
    public void settingsScreenChecksKeepDaysSwitchesSoundsAndPostsTestAlarm() {
        for (String key : new String[]{"pref_server_url", "pref_alarm_insistent", "pref_alarm_vibrate",
                "pref_led_notification", "pref_loop_unit_pager"}) assertNotNull(key, activity.findPreference(key));
        Preference days = activity.findPreference("pref_log_keep_days");
        // 0 and 10000 are both refused: the summary keeps 30 and each shows one toast, two in all.
        for (String bad : new String[]{"0", "10000"}) {
            enter("pref_log_keep_days", bad);
            assertEquals("Days to keep: 30", days.getSummary().toString());
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.pref_wrong_days_count), ShadowToast.getTextOfLatestToast());
        // 9999 is accepted, so the upper limit lies between 9999 and 10000.
        enter("pref_log_keep_days", "9999");
        assertEquals("Days to keep: 9999", days.getSummary().toString());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Exactly one repeating alarm is scheduled, with a one-day interval.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        Preference builtIn = activity.findPreference("pref_alarm_default_sound");
        Preference custom = activity.findPreference("pref_alarm_custom_sound");
        // The switch enables exactly one of the two sound preferences, and tapping it twice
        // restores the start.
        assertTrue(builtIn.isEnabled() && !custom.isEnabled());
        tap("pref_alarm_use_default_sound");
        assertTrue(!builtIn.isEnabled() && custom.isEnabled());
        tap("pref_alarm_use_default_sound");
        assertTrue(builtIn.isEnabled() && !custom.isEnabled());
        assertNotNull(testAlarm());
    }

    @Test
    public void soundListPreviewsTheChosenSound() {
        // Registering a 500 ms duration for the raw "smoke" sound lets the shadow media player
        // prepare and start it.
        DataSource smoke = DataSource.toDataSource(app, Uri.parse("android.resource://ru.quavenia.uguard/" + R.raw.smoke));
        ShadowMediaPlayer.addMediaInfo(smoke, new ShadowMediaPlayer.MediaInfo(500, 0));
        SoundListPreference pref = (SoundListPreference) tap("pref_alarm_default_sound");
        // Item 2 is the entry whose stored value is "smoke".
        shadowOf(dialog()).clickOnItem(2);
        ShadowMediaPlayer player = shadowOf(pref.previewPlayer);
        assertEquals(smoke, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Confirming stores the chosen sound's name, not its URI.
        press(YES);
        assertEquals("smoke", prefs.getString("pref_alarm_default_sound", null));
    }

    @Test
    public void testAlarmFollowsLedSoundInsistentAndVibratePreferences() {
        // These are the two flags the preferences may set; other bits of n.flags are masked out.
        int flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT;
        for (boolean on : new boolean[]{true, false}) {
            // commit() writes synchronously, so the notification built next sees all the values.
            // The "on" flag drives LED, insistent, vibrate and the choice between the built-in and
            // the custom sound.
            prefs.edit().putBoolean("pref_led_notification", on).putBoolean("pref_alarm_insistent", on)
                    .putBoolean("pref_alarm_vibrate", on).putBoolean("pref_alarm_use_default_sound", on)
                    .putString("pref_alarm_default_sound", "alien").putString("pref_alarm_custom_sound", "content://s/5")
                    .commit();
            Notification n = testAlarm();
            assertEquals(on ? "android.resource://ru.quavenia.uguard/" + R.raw.alien : "content://s/5", n.sound.toString());
            assertEquals(on ? flags : 0, n.flags & flags);
            assertEquals(on, n.vibrate != null && n.vibrate.length > 0);
            // Vibration comes from an explicit pattern, never from the default-vibrate flag.
            assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        }
    }
}
