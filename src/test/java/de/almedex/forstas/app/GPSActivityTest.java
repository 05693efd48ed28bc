/*
 * Drives a stack entry screen through two saved piles, opens the position screen from its menu
 * with the list id, and feeds a fixed last known GPS fix to Robolectric's location manager. It
 * then stores a position, a place and a note for the older pile. The stored rows are checked
 * through the database helper, and the CSV written by ExportDatabaseCSVTask must carry the values
 * in one line.
 */
package de.almedex.forstas.app;

import static de.almedex.forstas.app.SchichtActivityTest.set;
import static de.almedex.forstas.app.SchichtActivityTest.tapRow;
import static de.almedex.forstas.app.SchichtActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J15 storage place per pile, reached from the stack entry's menu, carried by the export. */
public class GPSActivityTest extends AppTestBase {

    @Test
    public void chosenPileGetsPositionPlaceAndNoteAndExportCarriesThem() throws Exception {
        SchichtActivityTest st = new SchichtActivityTest();
        st.context = context;
        SchichtActivity s = st.schicht();
        set(s, R.id.etSchLaenge, "3");
        // Two saves with width 2 and height 1 on the same stack give piles 1 and 2, so the pile
        // list below has entries to choose from.
        for (int i = 0; i < 2; i++) {
            set(s, R.id.etBreite, "2");
            set(s, R.id.etHoehe, "1");
            s.findViewById(R.id.btnSchSpeichern).performClick();
        }
        shadowOf(s).clickMenuItem(R.id.mnuGPS);
        Intent i = shadowOf(s).getNextStartedActivity();
        // The position screen gets the list's id as the "ID" extra; the default 0 passed here
        // would show a missing extra.
        assertEquals(st.liste, i.getLongExtra("ID", 0));

        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(48.125);
        loc.setLongitude(11.5);
        // The fix is set before GPSActivity starts, so the position button finds longitude 11.5
        // and latitude 48.125.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);

        GPSActivity g = start(GPSActivity.class, i);
        ListView lv = g.findViewById(R.id.lvGPS);
        assertEquals(3, lv.getAdapter().getCount());
        tapRow(lv, 2); // newest first: Polter 1
        assertTrue(text(g, R.id.tvGPSPolterLos).contains("Polter: 1"));
        g.findViewById(R.id.btnGPSPosition).performClick();
        assertEquals("11.5", text(g, R.id.etLaengeGPS));
        assertEquals("48.125", text(g, R.id.etBreiteGPS));
        set(g, R.id.etLagerplatz, "Waldweg 3");
        set(g, R.id.etZusatztext, "Kranzufahrt");
        g.findViewById(R.id.btnGPSSpeichern).performClick();

        // Passing null as the recycled view makes the adapter build row 2 fresh, so the place
        // shows only if the save reloaded the list data.
        assertEquals("Waldweg 3", ((TextView) lv.getAdapter().getView(2, null, lv)
                .findViewById(R.id.tvGPSLagerplatz)).getText().toString());
        Cursor c = st.db.getDataPolter("GPS", st.liste);
        c.moveToFirst(); // Polter 2 stays empty
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("Polter")));
        assertEquals(null, c.getString(c.getColumnIndexOrThrow("Lagerplatz")));

        File f = new File(context.getExternalFilesDir(null), "Schicht1.csv");
        // Calling doInBackground directly runs the export synchronously, so the file is complete
        // when it is read back.
        new ExportDatabaseCSVTask().doInBackground(context, f, "Schicht1", st.liste, false, 0);
        String csv = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        // The expected text starts after a line break, so it cannot match the file's first line;
        // it ties the list id to pile 1's coordinates, place and note.
        assertTrue(csv, csv.contains("\n1;" + st.liste + ";1;11.5;48.125;1;Waldweg 3;Kranzufahrt;"));
    }
}
