/*
 * Deletes event and packet log rows older than a user-chosen number of days, then tells the app
 * when anything was removed. A repeating AlarmManager broadcast aimed at this receiver calls
 * onReceive, which runs the purge. scheduleDailyPurge and cancelDailyPurge build the same
 * PendingIntent (request code 0, same explicit intent), so cancel matches the alarm that schedule
 * set. A non-empty purge ends with a PURGE_LOG_COMPLETED broadcast, which
 * PurgeLogCompletedReceiver instances listen for.
 */
package ru.quavenia.uguard.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Calendar;

import ru.quavenia.uguard.database.UnitDao;

public class PeriodicPurgeLogAction extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        purgeOldLogs(context);

    }

    public static void scheduleDailyPurge(Context context) {

        Intent intent = new Intent(context, PeriodicPurgeLogAction.class);
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The first trigger time is now, so a purge runs right after scheduling and then about
        // every 24 hours, waking the device if needed.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, pintent);

    }

    public static void cancelDailyPurge(Context context) {

        Intent intent = new Intent(context, PeriodicPurgeLogAction.class);
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pintent);

    }

    private void purgeOldLogs(Context context) {

        UnitDao database = new UnitDao(context);
        database.open();
        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String daysValue = prefs.getString("pref_log_keep_days", "");

            // An unset, empty or non-numeric setting such as "-1" or "7 days" skips the purge; the
            // regex also keeps parseInt off signs and spaces.
            if (TextUtils.isEmpty(daysValue) || !daysValue.matches("\\d+")) return;

            int purgeDays = Integer.parseInt(daysValue);

            // Days count back from local midnight, not from now: with 7 at 15:00, rows before
            // midnight seven days ago go, and 0 removes everything before today.
            long cutoff = getStartOfTodayMillis() - purgeDays * 1000L * 60 * 60 * 24;
            boolean eventsDeleted = database.deleteEventsBefore(cutoff) > 0;
            boolean packetsDeleted = database.deletePacketLogsBefore(cutoff) > 0;

            // Both deletions have already run; the broadcast is sent only if at least one removed
            // a row.
            if (eventsDeleted | packetsDeleted) {
                Intent intent = new Intent("ru.quavenia.uguard.PURGE_LOG_COMPLETED");
                context.sendBroadcast(intent);
            }

        } finally {
            database.close();
        }

    }

    private long getStartOfTodayMillis() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();

    }
}
