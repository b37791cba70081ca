package ru.quavenia.uguard.ui.items;

import android.content.Context;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.ui.adapter.TextInfoRow;

/**
 * A partition and its state. The only partition of a one-partition unit is titled just
 * "partition", since it cannot be renamed.
 */
public class PartitionStateItem extends TextInfoRow {

    private final Partition partition;

    public PartitionStateItem(Context context, Partition partition, boolean single) {
        super(context, single ? context.getString(R.string.partition) : partition.getName(), stateOf(context, partition), false);
        this.partition = partition;
    }

    public Partition getPartition() {
        return partition;
    }

    private static String stateOf(Context context, Partition partition) {
        if (partition.getState() == null) {
            return null;
        }
        // partition_states_protect names all three states, in PartitionState order.
        return context.getResources().getStringArray(R.array.partition_states_protect)[partition.getState().ordinal()];
    }
}
