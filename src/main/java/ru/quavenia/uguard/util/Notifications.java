/*
 * Posts and cancels status-bar notifications through NotificationManager. Callers build an int id
 * with makeNotificationId and pass it to showNotification, which uses that id both for the
 * notification and as the PendingIntent request code, so reposting with the same id replaces the
 * earlier notification and its intent. Finished notifications get LED, sound and vibration
 * settings from the default SharedPreferences via applyLed, applySound and applyVibration, while
 * progress notifications skip all three and stay ongoing. showTestAlarm and showResetNotice are
 * fixed-id shortcuts.
 */
package ru.quavenia.uguard.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import ru.quavenia.uguard.R;

public final class Notifications {

	// alarm code in the high 16 bits, device id in the low 16 bits
	public static int makeNotificationId(long deviceId, int alarmCode) {
		// Only the low 16 bits of each part survive, so device 5 with code 1024 gives 67108869,
		// and device 65541 yields the same id as device 5.
		return ((int) (deviceId & 0xffff)) | ((alarmCode & 0xffff) << 16);
	}

	public static void showNotification(Context context, int notificationId,
	                                    String contentTitle, String contentText, Intent intent,
	                                    boolean alarm, boolean showProgressIndicator) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A progress notification uses the system sync icon and is marked ongoing, with no LED,
		// sound or vibration applied.
		int iconResId = showProgressIndicator ? android.R.drawable.ic_popup_sync : R.drawable.ic_stat_info;
		Notification notification = new Notification(iconResId, contentText, System.currentTimeMillis());
		// The notification id doubles as the request code, which keeps one PendingIntent per id,
		// and FLAG_UPDATE_CURRENT replaces its extras with those of the new intent.
		notification.setLatestEventInfo(context,
				contentTitle,
				contentText,
				PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		if (showProgressIndicator) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			applyLed(notification, preferences);
			applySound(notification, alarm, preferences);
			applyVibration(notification, context, alarm, preferences);
		}
		notificationManager.notify(notificationId, notification);
	}

	public static void showTestAlarm(Context context) {
		// Device 0 with code 1024 gives the fixed id 67108864, so repeated tests replace one
		// another; the reset notice below uses 67174400.
		showNotification(context, makeNotificationId(0, 1024),
				context.getString(R.string.test_alarm_title),
				context.getString(R.string.test_alarm_text),
				new Intent(),
				true,
				false);
	}

	public static void showResetNotice(Context context) {
		showNotification(context, makeNotificationId(0, 1025),
				context.getString(R.string.reset_device_info_title),
				context.getString(R.string.reset_device_info_text),
				new Intent(),
				false,
				false);
	}

	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	private static void applyLed(Notification notification, SharedPreferences preferences) {
		// LED output stays off unless the preference is set; when it is set, the light is red, 250
		// ms on and 500 ms off.
		if (preferences.getBoolean("pref_led_notification", false)) {
			notification.ledARGB = Color.RED;
			notification.ledOnMS = 250;
			notification.ledOffMS = 500;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
	}

	private static void applySound(Notification notification, boolean alarm, SharedPreferences preferences) {
		if (alarm) {
			// If pref_alarm_insistent is also set, FLAG_INSISTENT repeats the alarm sound until
			// the notification is cancelled or opened; non-alarm notices use the default sound
			// instead.
			notification.sound = Sounds.soundUri(preferences);
			if (preferences.getBoolean("pref_alarm_insistent", false)) {
				notification.flags |= Notification.FLAG_INSISTENT;
			}
		} else {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
	}

	private static void applyVibration(Notification notification, Context context, boolean alarm, SharedPreferences preferences) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Silent ringer mode matches no case, so nothing vibrates; in vibrate or normal mode the
		// pref_alarm_vibrate preference must also be on.
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_VIBRATE:
			case AudioManager.RINGER_MODE_NORMAL:
				if (preferences.getBoolean("pref_alarm_vibrate", false)) {
					if (alarm) {
						notification.vibrate = VIBRATE_PATTERN;
					} else {
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}
				}
				break;
		}
	}

	/**
	 * The first element is the delay before starting; after it, durations in milliseconds
	 * alternate between on and off, and the whole pattern spans 4900 ms.
	 */
	private static final long[] VIBRATE_PATTERN = new long[]{
			0,     // NO WAIT
			200,   // ON
			100,   // OFF

			200,   // ON
			100,   // OFF
			200,   // ON

			300,   // OFF

			500,   // ON
			100,   // OFF
			500,   // ON
			100,   // OFF
			500,   // ON

			300,   // OFF

			200,   // ON
			100,   // OFF
			200,   // ON
			100,   // OFF
			200,   // ON

			1000,  // OFF
	};
}
