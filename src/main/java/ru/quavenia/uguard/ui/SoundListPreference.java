/*
 * A ListPreference that shows its entries as a single-choice dialog and creates a MediaPlayer each
 * time the dialog is prepared. Choices are routed through SoundPreferenceClickListener. When the
 * dialog closes, the player is stopped and released, and the entry value at selectedIndex is
 * stored only on a positive result and only if the change listener accepts it.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.preference.ListPreference;
import android.util.AttributeSet;

@SuppressWarnings("UnusedDeclaration")
public class SoundListPreference extends ListPreference {
    /**
     * A new player is created for each dialog and released in onDialogClosed; selectedIndex is the
     * row whose value gets committed.
     */
    MediaPlayer previewPlayer;
    int selectedIndex;

    public SoundListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundListPreference(Context context) {
        super(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if ((getEntries() == null) || (getEntryValues() == null)) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        previewPlayer = new MediaPlayer();
        // findIndexOfValue returns -1 when the current value matches no entry, so no row starts
        // checked and a positive close commits nothing unless a row is chosen.
        selectedIndex = findSelectedIndex();
        builder.setSingleChoiceItems(getEntries(), selectedIndex, new SoundPreferenceClickListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Errors from stopping or releasing the player are ignored so that saving the choice below
        // still runs.
        try {
            previewPlayer.stop();
            previewPlayer.release();
        } catch (Exception ignored) {
        }

        final CharSequence[] entryValues = getEntryValues();
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            String value = entryValues[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    private int findSelectedIndex() {
        String value = getValue();
        return findIndexOfValue(value);
    }
}
