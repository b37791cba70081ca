/*
 * Chooses the alarm sound URI from the default SharedPreferences. When
 * pref_alarm_use_default_sound is true, as it is when unset, the built-in sound named by
 * pref_alarm_default_sound becomes an android.resource URI for one of the app's raw resources.
 * Otherwise the stored pref_alarm_custom_sound string is parsed as it is. Notifications.applySound
 * calls soundUri for alarms.
 */
package ru.quavenia.uguard.util;

import android.content.SharedPreferences;
import android.net.Uri;

import ru.quavenia.uguard.R;

public final class Sounds {

	public static Uri soundUri(SharedPreferences preferences) {
		boolean useDefaultSound = preferences.getBoolean("pref_alarm_use_default_sound", true);
		String uri = useDefaultSound ? defaultSoundUri(preferences) : customSoundUri(preferences);
		return Uri.parse(uri);
	}

	private static String defaultSoundUri(SharedPreferences preferences) {
		return resourceUri(preferences.getString("pref_alarm_default_sound", ""));
	}

	public static String resourceUri(String sound) {
		// The URI names the package and the numeric resource id, not the resource name.
		return "android.resource://ru.quavenia.uguard/" + rawResIdForSound(sound);
	}

	private static int rawResIdForSound(String sound) {
		// Any name not listed, including an empty preference value, falls back to missile_attack.
		int result = R.raw.missile_attack;
		if (sound.equals("missile_attack")) {
			result = R.raw.missile_attack;
		} else if (sound.equals("air_attack")) {
			result = R.raw.air_attack;
		} else if (sound.equals("smoke")) {
			result = R.raw.smoke;
		} else if (sound.equals("malfunction")) {
			result = R.raw.malfunction;
		} else if (sound.equals("submarine")) {
			result = R.raw.submarine;
		} else if (sound.equals("alien")) {
			result = R.raw.alien;
		} else if (sound.equals("apollo_13")) {
			result = R.raw.apollo_13;
		}
		return result;
	}

	private static String customSoundUri(SharedPreferences preferences) {
		return preferences.getString("pref_alarm_custom_sound", "");
	}
}
