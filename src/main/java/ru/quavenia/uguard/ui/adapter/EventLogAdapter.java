/*
 * Shows stored events in a two-line list. For each cursor row, the DAO rebuilds the Event. The
 * row's active_alarm column decides whether the time is marked red, and the row's type code picks
 * the label. describe then appends the details for that kind of event, resolving input, partition
 * and profile numbers to names. The names come from arrays loaded once in the constructor.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.Input;
import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.model.Profile;
import ru.quavenia.uguard.model.event.Event;
import ru.quavenia.uguard.model.event.ExtErrorEvent;
import ru.quavenia.uguard.model.event.InputEvent;
import ru.quavenia.uguard.model.event.PartitionEvent;
import ru.quavenia.uguard.model.event.ProfileAppliedEvent;
import ru.quavenia.uguard.util.Formats;

/**
 * Event rows: text1 the sent time (marked while the alarm is active), text2 what happened.
 */
public class EventLogAdapter extends CursorAdapter {

    private final UnitDao storage;
    /**
     * When true, describe leaves out the partition name.
     */
    private final boolean ariston;
    private final DateFormat dateFormat = Formats.createTimestampFormat();
    private final String[] types;
    private final String[] sources;
    /**
     * These arrays are loaded once in the constructor, so renaming an input, partition or profile
     * shows only in an adapter created afterwards.
     */
    private final Input[] inputs;
    private final Partition[] partitions;
    private final Profile[] profiles;

    public EventLogAdapter(Context context, Cursor cursor, UnitDao storage, long deviceId, boolean ariston) {
        // autoRequery is false, so the adapter does not requery by itself when the data changes.
        super(context, cursor, false);
        this.storage = storage;
        this.ariston = ariston;
        // event_types is in Event type-code order, source_types in SourceType order.
        types = context.getResources().getStringArray(R.array.event_types);
        sources = context.getResources().getStringArray(R.array.source_types);
        inputs = storage.getInputs(deviceId);
        partitions = storage.getPartitions(deviceId);
        profiles = storage.getProfiles(deviceId);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // readEvent decodes the current row; the type column is read separately below to pick the
        // label.
        Event event = storage.readEvent(cursor);
        // Any nonzero value marks the time red through InfoRow.mark.
        boolean active = cursor.getInt(cursor.getColumnIndexOrThrow("active_alarm")) != 0;
        String time = Formats.formatTimestamp(dateFormat, event.getSentTime());
        ((TextView) view.findViewById(android.R.id.text1)).setText(InfoRow.mark(time, active));
        ((TextView) view.findViewById(android.R.id.text2)).setText(describe(event, cursor.getInt(cursor.getColumnIndexOrThrow("type"))));
    }

    private String describe(Event event, int type) {
        // The stored code indexes types directly; a code beyond the array throws. For example,
        // type 17 with partition 2 named Hall, source type SMS (ordinal 4) and no source text
        // yields types[17] + ", Hall, " + sources[4].
        StringBuilder text = new StringBuilder(types[type]);
        if (event instanceof InputEvent) {
            append(text, inputName(((InputEvent) event).getInputNumber()));
        } else if (event instanceof PartitionEvent) {
            PartitionEvent partitionEvent = (PartitionEvent) event;
            // Ariston units have no partitions to name.
            if (!ariston && partitionEvent.getPartitionNumber() != null) {
                append(text, partitionName(partitionEvent.getPartitionNumber()));
            }
            if (partitionEvent.getSourceType() != null) {
                // Uses the ordinal as the index, so the SourceType order must match source_types.
                append(text, sources[partitionEvent.getSourceType().ordinal()]);
            }
            append(text, partitionEvent.getSource());
        } else if (event instanceof ProfileAppliedEvent) {
            append(text, profileName(((ProfileAppliedEvent) event).getProfileNumber()));
        } else if (event instanceof ExtErrorEvent) {
            append(text, String.valueOf(((ExtErrorEvent) event).getExtErrorCode()));
        }
        return text.toString();
    }

    /**
     * Null parts are skipped, so no stray comma appears; an empty string still adds ", ".
     */
    private static void append(StringBuilder text, String part) {
        if (part != null) {
            text.append(", ").append(part);
        }
    }

    /**
     * Linear scan by number; with no match, returns the number as text. A matched input with a
     * null name returns null, which append then drops.
     */
    private String inputName(int number) {
        for (Input input : inputs) {
            if (input.getNumber() == number) return input.getName();
        }
        return String.valueOf(number);
    }

    private String partitionName(int number) {
        for (Partition partition : partitions) {
            if (partition.getNumber() == number) return partition.getName();
        }
        return String.valueOf(number);
    }

    private String profileName(int number) {
        for (Profile profile : profiles) {
            if (profile.getNumber() == number) return profile.getName();
        }
        return String.valueOf(number);
    }
}
