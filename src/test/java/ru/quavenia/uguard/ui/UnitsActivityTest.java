package ru.quavenia.uguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavenia.uguard.database.UnitDao;

@RunWith(RobolectricTestRunner.class)
public class UnitsActivityTest {
    static String rowText(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void launcherListsStoredUnit() {
        UnitDao dao = new UnitDao(RuntimeEnvironment.getApplication()).open();
        dao.addUnit("Dacha", "+79001234567", "secret12", null, null, null);
        dao.close();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.quavenia.uguard");
        UnitsActivity activity = Robolectric.buildActivity(UnitsActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        String row = rowText(list, 0);
        assertTrue(row, row.contains("Dacha") && row.contains("+79001234567"));
    }
}
