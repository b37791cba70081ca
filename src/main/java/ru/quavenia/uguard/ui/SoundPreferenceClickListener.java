/*
 * Handles a tap on a sound list entry. It records the chosen index on the preference and previews
 * that sound on the ring stream with the preference's shared player.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.Uri;

import ru.quavenia.uguard.util.Sounds;

class SoundPreferenceClickListener implements DialogInterface.OnClickListener {

    final SoundListPreference preference;

    SoundPreferenceClickListener(SoundListPreference preference) {
        this.preference = preference;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        preference.selectedIndex = which;
        // which indexes the entry values, and that string is turned into a resource URI by
        // Sounds.resourceUri.
        final Uri soundUri = Uri.parse(Sounds.resourceUri(preference.getEntryValues()[which].toString()));
        // reset puts the player back to idle so a new source can be set even while an earlier
        // preview plays. The stream type is set before prepare.
        preference.previewPlayer.reset();
        preference.previewPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            preference.previewPlayer.setDataSource(preference.getContext(), soundUri);
            preference.previewPlayer.prepare();
            preference.previewPlayer.start();
        } catch (Exception e) { }
    }
}
