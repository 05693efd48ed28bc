/*
 * Starts the log entry screen for list L1 (ID 1, region 8) and writes three log rows straight to
 * the database: two for list 1 and one for list 2. It then opens the screen that the data menu
 * starts and reads its rows field by field.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** J14: the log rows of a list, opened from the log entry's data menu. */
public class DataListActivityTest extends AppTestBase {

    @Test
    public void showsTheRowsOfTheList() {
        loadStandardStammdaten();
        StammActivity s = start(StammActivity.class, new Intent().putExtra("Liste", "L1").putExtra("ID", 1L)
                .putExtra("RegionID", 8).putExtra("bSortiment", false));
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(context);
        // Both rows for list 1 are written after the screen has started, so the data screen must
        // read them fresh when it opens.
        db.insertStamm(false, "0", 1, 7, 5, 40, 0.567, 2, "Fichte", "A", "L", 3, 4, "3b", 0, 0, 0, 1);
        db.insertStamm(false, "0", 1, 12, 4, 20, 0.538, 1.5, "Buche", "B", "P", 3, 5, "-", 0, 0, 0, 0);
        // This row belongs to list 2, so it must not show among list 1's rows.
        db.insertStamm(false, "0", 2, 9, 4, 20, 0.1, 1.5, "Eiche", "B", "P", 1, 1, "-", 0, 0, 0, 1);
        shadowOf(s).clickMenuItem(R.id.mnuData);
        Intent i = shadowOf(s).getNextStartedActivity();
        DataListActivity a = start(DataListActivity.class, i);
        ListView lv = a.findViewById(R.id.data_list_view);
        assertEquals(3, lv.getAdapter().getCount()); // header and two rows
        assertEquals("0|3|5|12|4|20|0.538|Buche|P|B", line(lv, 1)); // newest first
        assertEquals("7|3|4|1|5|40|0.567|Fichte|L|A", line(lv, 2));
    }

    static String line(ListView lv, int pos) {
        // getView with a null view builds a new row each time, so the fields can be read without
        // the ListView laying out its children.
        View v = lv.getAdapter().getView(pos, null, lv);
        StringBuilder b = new StringBuilder();
        // The ten fields are joined with | in this order, which is the order the expected strings
        // above follow.
        for (int id : new int[]{R.id.tvDataNummer, R.id.tvDataLos, R.id.tvDataPolter, R.id.tvDataStueck,
                R.id.tvDataLaenge, R.id.tvDataDurchmesser, R.id.tvDataFestmeter, R.id.tvDataHolzart,
                R.id.tvDataSorte, R.id.tvDataGuete})
            b.append(b.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
        return b.toString();
    }
}
