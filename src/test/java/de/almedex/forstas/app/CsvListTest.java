/*
 * Exercises writing a list and its rows to a semicolon file and reading such a file back, both
 * through the overview's menu and by calling the tasks' doInBackground directly. rows() lets a
 * list and its copy be compared field by field, and imp() writes the given lines to C.csv and
 * imports them. The menu import runs with the AsyncTask executor replaced by Runnable::run, so the
 * task has finished when the dialog's click returns.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J17 export and J18 import of a list through the overview's menu, and their rules. */
public class CsvListTest extends AppTestBase {

    /**
     * The folder the export test sets as pref_Listenpfad and where imp() writes its file.
     */
    private File dir() {
        return context.getExternalFilesDir(null);
    }

    private List<String> lines(File f) throws Exception {
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    /** A table's rows of a list as SQLite's text, without _id and Liste_ID, sorted. */
    private List<String> rows(String table, String where, long id) {
        // The column named by where must equal id. SQLite returns the rows in no fixed order,
        // which is why they are sorted below.
        Cursor c = new DBHelper_Holzlisten(context).getReadableDatabase()
                .rawQuery("select * from " + table + " where " + where + " = " + id, null);
        List<String> l = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++)
                if (!c.getColumnName(i).matches("_id|Liste_ID|Datum|Konvertiert|Bearbeitet"))
                    sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(';');
            l.add(sb.toString());
        }
        // Sorting makes two lists equal whenever they hold the same set of rows.
        Collections.sort(l);
        return l;
    }

    @Test
    public void exportThroughMenuStopsAtTheLightVersionLimitAndStampsKonvertiert() throws Exception {
        long id = ListenActivityTest.fill(context, "A");
        // The path sets where the file goes. The mail flag together with an address makes the
        // export start the send intent checked below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_Listenpfad", dir().getPath()).putBoolean("pref_SendListeEmail", true)
                .putString("pref_EmailAdresse", "a@b.de").commit();
        ListenActivity a = start(ListenActivity.class, new Intent());
        shadowOf(a).clickMenuItem(R.id.mnuExportCSV);
        Dialog d = ShadowDialog.getLatestDialog();
        // The save dialog comes prefilled with the list's name plus ".csv".
        assertEquals("A.csv", ((TextView) d.findViewById(R.id.etFileName)).getText().toString());
        d.findViewById(R.id.btnFileOK).performClick();
        idle();

        File f = new File(dir(), "A.csv");
        assertEquals("Save: " + f.getPath(), ShadowToast.getTextOfLatestToast());
        List<String> l = lines(f);
        assertTrue(l.get(0).startsWith("ForstAS;de.almedex.forstas.app;0.0.999;"));
        assertEquals("Liste;A", l.get(1));
        assertTrue(l.get(3).startsWith(id + ";A;Meier;"));
        // unregistered, 0 rows per list: the first data row is written, then the export ends
        assertEquals(11, l.size());
        assertEquals("Table;Stamm", l.get(8));
        Cursor c = new DBHelper_Holzlisten(context).getDataListe("Listen", id);
        c.moveToFirst();
        // The export stamps the list's Konvertiert column with a positive value.
        assertTrue(c.getLong(c.getColumnIndexOrThrow("Konvertiert")) > 0);
        // The started intent wraps an ACTION_SEND in EXTRA_INTENT, and that intent carries the
        // address and the file as a file Uri.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("a@b.de", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Uri.fromFile(f), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // a limit of 3 counts across tables: both logs, then one stack row
        assertEquals("", new ExportDatabaseCSVTask().doInBackground(context, f, "A", id, false, 3));
        l = lines(f);
        assertEquals("Table;Schichtholz", l.get(l.size() - 3));
        // The same file, rewritten with the higher limit, now has 15 lines instead of 11.
        assertEquals(15, l.size());
    }

    @Test
    public void importedUnderAnotherNameGivesTheSameRowsAndReplacesTheSameName() throws Exception {
        long id = ListenActivityTest.fill(context, "A");
        // The file lies in the external storage root, which the import dialog lists here. B.txt
        // sits next to it to show that only .csv names are offered.
        File f = new File(Environment.getExternalStorageDirectory(), "B.csv");
        assertEquals("", new ExportDatabaseCSVTask().doInBackground(context, f, "A", id, false, 100));
        new File(Environment.getExternalStorageDirectory(), "B.txt").createNewFile();

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ListenActivity a = start(ListenActivity.class, new Intent());
        shadowOf(a).clickMenuItem(R.id.mnuImportCSV);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.lvFiles);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) items.add(lv.getItemAtPosition(i));
        assertFalse(items.contains("B.txt"));
        shadowOf(lv).performItemClick(items.indexOf("B.csv"));
        d.findViewById(R.id.btnFileOK).performClick();
        idle();
        assertEquals("Holzliste eingelesen", ShadowToast.getTextOfLatestToast());
        // The overview now shows both A and the imported B.
        assertEquals(2, ((ListView) a.findViewById(R.id.lvListen)).getCount());

        DBHelper_Holzlisten db = new DBHelper_Holzlisten(context);
        long b = db.getListeID("Listen", "B");
        // The list rows match once the name is swapped, because rows() leaves out the ids.
        assertEquals(rows("Listen", "_id", id).toString().replace("Holzliste=A;", "Holzliste=B;"),
                rows("Listen", "_id", b).toString());
        for (String t : ListenActivityTest.TABLES) {
            // Each table must hold rows for A, or the equality check could pass on two empty
            // results.
            assertFalse(t, rows(t, "Liste_ID", id).isEmpty());
            assertEquals(t, rows(t, "Liste_ID", id), rows(t, "Liste_ID", b));
        }

        // a list of the same name is replaced with its rows
        assertEquals("OK", new ImportHolzlisteCSVTask(a, a, f, "").doInBackground());
        long b2 = db.getListeID("Listen", "B");
        // The replacement gets a new id and the list count stays 2. After that, no table keeps
        // rows under the old id.
        assertNotEquals(b, b2);
        assertEquals(2, db.getListen("Listen", "_id").getCount());
        for (String t : ListenActivityTest.TABLES) {
            assertEquals(t, 0, db.getCount(t, b));
            assertEquals(t, rows(t, "Liste_ID", id), rows(t, "Liste_ID", b2));
        }
    }

    private String imp(ListenActivity a, String... lines) throws Exception {
        File f = new File(dir(), "C.csv");
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return new ImportHolzlisteCSVTask(a, a, f, "").doInBackground();
    }

    @Test
    public void importRules() throws Exception {
        ListenActivity a = start(ListenActivity.class, new Intent());
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(context);
        // A header in the form the export writes. Its version passes the check that the older
        // 0.0.93 fails.
        String head = "ForstAS;de.almedex.forstas.app;0.0.999;01.01.2025";
        // A list row named C. Its tenth field is read as Zusatztext (Z) and its last as the region
        // id (9), as the asserts below confirm.
        String liste = "1;C;N;S;O;R;F;A;L;Z;0;;;1;;1;;9";

        assertEquals("Aus alter Version, kann nicht eingelesen werden",
                imp(a, "ForstAS;de.almedex.forstas.app;0.0.93;01.01.2025", "Liste;C", "_id", liste));
        // The refused file leaves no list C behind.
        assertEquals(-1, db.getListeID("Listen", "C"));
        // a later major or minor version is read whatever its third part
        assertEquals("OK", imp(a, "ForstAS;de.almedex.forstas.app;1.0.5;01.01.2025", "Liste;C", "_id", liste));

        // rows count only after a table's "_id" header: the list is read, the Stamm row is not
        assertEquals("", imp(a, head, "Liste;C", "Holzliste", "_id;Holzliste", liste,
                "Table;Stamm", "1;1;7;1;5;40;0.5;Fichte;A;L;1;1;2b;0;0;1;0;1"));
        long c = db.getListeID("Listen", "C");
        Cursor cur = db.getDataListe("Listen", c);
        cur.moveToFirst();
        assertEquals(9, cur.getInt(cur.getColumnIndexOrThrow("RegionID")));
        assertEquals("Z", cur.getString(cur.getColumnIndexOrThrow("Zusatztext")));
        assertEquals(0, db.getCount("Stamm", c));

        // a row that fails to parse ends the import with the error
        String r = imp(a, head, "Liste;C", "_id", liste, "Table;Stamm", "_id",
                "1;1;x;1;5;40;0.5;Fichte;A;L;1;1;2b;0;0;1;0;1");
        assertTrue(r, r.startsWith("Fehler java.lang.NumberFormatException"));
        assertEquals(c, db.getListeID("Listen", "C")); // the list it was to replace stays
        // Handing the error string to the activity as the task's result makes it show the error
        // toast.
        a.onProcessFinish(r);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fehler beim einlesen"));

        // a region id of more than four characters without a space gives region 0
        assertEquals("OK", imp(a, head, "Liste;E", "_id", liste + "2345"));
        cur = db.getDataListe("Listen", db.getListeID("Listen", "E"));
        cur.moveToFirst();
        assertEquals(0, cur.getInt(cur.getColumnIndexOrThrow("RegionID")));

        // a text with a comma and quotes comes back as it was written
        assertEquals("OK", imp(a, head, "Liste;F", "_id", liste.replace(";Z;", ";Z, \"hinten\";")));
        cur = db.getDataListe("Listen", db.getListeID("Listen", "F"));
        cur.moveToFirst();
        assertEquals("Z, \"hinten\"", cur.getString(cur.getColumnIndexOrThrow("Zusatztext")));
    }
}
