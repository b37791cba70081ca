package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.AdapterView;

import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.ui.items.PartitionItem2;

/**
 * Only partition rows react to a tap. Rows exist only after deviceType is set, so deviceType is
 * non-null here.
 */
class PartitionClickListener implements AdapterView.OnItemClickListener {

    final PartitionListFragment fragment;

    PartitionClickListener(PartitionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        Object item = fragment.getListAdapter().getItem(i);
        if (item instanceof PartitionItem2) {
            Partition partition = ((PartitionItem2) item).getPartition();
            int partitionsCount = fragment.deviceType.getPartitionCount();
            fragment.showPartitionStateDialog(partition, partitionsCount);
        }
    }
}
