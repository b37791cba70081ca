/*
 * A list row for a profile: the title is its name, and when the profile is applied the value is
 * the time of the unit's last stored event, formatted.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;

import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.Profile;
import ru.quavenia.uguard.util.Formats;

/**
 * Profile name; the applied profile also shows when it was applied.
 */
public class ProfileListItem extends TextInfoRow {

    private final Profile profile;

    public ProfileListItem(Context context, UnitDao storage, long deviceId, Profile profile) {
        super(context, profile.getName(), appliedTime(storage, deviceId, profile), false);
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }

    private static String appliedTime(UnitDao storage, long deviceId, Profile profile) {
        if (!profile.isApplied()) {
            // Not applied: an empty value, so the row shows nothing rather than unknown.
            return "";
        }
        Long time = storage.getLastEventTime(deviceId);
        // Applied but with no stored event time: null, which shows as unknown.
        return time != null ? Formats.formatTimestamp(Formats.createTimestampFormat(), time) : null;
    }
}
