/*
 * Robolectric tests for the log entry screen, started with the extras that the overview passes:
 * list L1, list id 1, region 8 and the Sortiment flag. The tests cover volume with bark deduction,
 * the Folge and Klammer flags, update by long click, delete, entry checks, Sortiment mode, number
 * ranges, and that the list matches the database after deletes. The static helpers set(), pick(),
 * save(), tap() and delete() each run idle() after their action, so the screen's posted work has
 * finished before the next step. Other test classes reuse LISTE, col(), delete() and
 * assertListIsDatabase().
 */
package de.almedex.forstas.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 log entry and its checks, J5 Sortiment, J6 number ranges; started as ListenActivity starts them. */
public class StammActivityTest extends AppTestBase {

    /**
     * Id of list L1. Other test classes use it to query the list the overview opens.
     */
    static final long LISTE = 1;

    StammActivity open(boolean sortiment) {
        loadStandardStammdaten();
        return start(StammActivity.class, new Intent().putExtra("Liste", "L1").putExtra("ID", LISTE)
                .putExtra("RegionID", 8).putExtra("bSortiment", sortiment));
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // idle() lets listeners posted by the text change run, so recomputed fields can be read at
        // once.
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String sel(Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
    }

    /** Picks the entry by its title in the context menu of the label, as a tap on it does. */
    static void pick(Activity a, int label, String title) {
        a.findViewById(label).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView lv = d.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks the entry at its position with no view and the position as its id. An
                // AssertionError follows if no entry has that title.
                lv.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError(title + " not offered");
    }

    /**
     * The first row of this list's Stamm table. The tests show that this is the newest log.
     */
    static Cursor row(Activity a) {
        Cursor c = new DBHelper_Holzlisten(a).getDataStamm("Stamm", LISTE);
        c.moveToFirst();
        return c;
    }

    static String col(Cursor c, String name) {
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    static void save(Activity a) {
        a.findViewById(R.id.btnSpeichern).performClick();
        idle();
    }

    static void tap(ListView lv, int pos) {
        // Unlike SchichtActivityTest.tapRow, this passes the position as the row id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
    }

    static void delete(Activity a) {
        shadowOf(a).clickMenuItem(R.id.mnuLoescheDatensatz);
        // Confirms the delete dialog through MantelActivityTest.ok().
        MantelActivityTest.ok();
    }

    /** The screen list holds the same records as the table (the row text starts with the _id). */
    static void assertListIsDatabase(ListView lv, String table) {
        List<Long> shown = new ArrayList<>(), stored = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            String item = (String) lv.getAdapter().getItem(i);
            // The id is the text before the first '|'. A row without '|' makes substring throw.
            shown.add(Long.parseLong(item.substring(0, item.indexOf('|')).trim()));
        }
        Cursor c = new DBHelper_Holzlisten(lv.getContext()).getDataStamm(table, LISTE);
        while (c.moveToNext()) stored.add(c.getLong(c.getColumnIndexOrThrow("_id")));
        // Both lists are sorted, so the check ignores display order but not duplicates.
        Collections.sort(shown);
        Collections.sort(stored);
        assertEquals(stored, shown);
    }

    @Test
    public void logEntry() {
        StammActivity a = open(false);
        assertEquals("1", text(a, R.id.etLos));
        assertEquals("1", text(a, R.id.etPolter));
        assertEquals("1", text(a, R.id.txtNRNummer));
        // issue #3: 40 / 5 with bark deduction: Buche's table gives 1.5 from 40 on
        pick(a, R.id.tvCVHolz, "Buche");
        pick(a, R.id.tvCVSorte, "L");
        pick(a, R.id.tvCVGuete, "B");
        set(a, R.id.txtNRDurchmesser, "40");
        set(a, R.id.txtNRLaenge, "5");
        // Buche with 40 cm diameter gives a bark deduction of 1.5.
        assertEquals("1.5", text(a, R.id.txtNRRinde));
        assertEquals("0.582", text(a, R.id.txtNRErgebnis)); // (0.385/2)² π 5
        // 40 cm gives strength class 3b.
        assertEquals("3b", sel(a, R.id.spStaerke));
        ((CheckBox) a.findViewById(R.id.chkKlammer)).setChecked(true);
        save(a);
        Cursor c = row(a);
        // The saved log: number 1, one piece, Los 1, Polter 1, 0.582 fm, 1.5 bark, the picked
        // Holzart, Sorte and Guete, class 3b and Klammerstamm 1.
        assertEquals("1|1|1|1|0.582|1.5|Buche|L|B|3b|1", col(c, "Nummer") + "|" + col(c, "Stueck") + "|"
                + col(c, "Los") + "|" + col(c, "Polter") + "|" + col(c, "Festmeter") + "|" + col(c, "RindenAbzug")
                + "|" + col(c, "Holzart") + "|" + col(c, "Sorte") + "|" + col(c, "Guete") + "|" + col(c, "Staerke")
                + "|" + col(c, "Klammerstamm"));
        // the next one is a Folge stem with the next number
        assertEquals("2", text(a, R.id.txtNRNummer));
        assertTrue(((CheckBox) a.findViewById(R.id.chkFolge)).isChecked());
        set(a, R.id.txtNRDurchmesser, "30");
        save(a);
        // The Folge log, first in the cursor, is stored with Klammerstamm 2.
        assertEquals("2", col(row(a), "Klammerstamm"));
        assertEquals(2, ((ListView) a.findViewById(R.id.lstStammdaten)).getAdapter().getCount());

        // update: select the first row, change its length, long click
        ListView lv = a.findViewById(R.id.lstStammdaten);
        // Position 1 is the first log saved, the 40 cm one.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        idle();
        assertEquals("40", text(a, R.id.txtNRDurchmesser));
        set(a, R.id.txtNRLaenge, "4");
        a.findViewById(R.id.btnSpeichern).performLongClick();
        idle();
        Cursor c2 = new DBHelper_Holzlisten(a).getDataStamm("Stamm", LISTE);
        c2.moveToLast();
        // The first log is last in this cursor: (0.385/2)² × π × 4 = 0.4657, shown as 0.466.
        assertEquals("4|0.466", col(c2, "Laenge") + "|" + col(c2, "Festmeter"));

        // delete the shown row
        shadowOf(a).clickMenuItem(R.id.mnuLoescheDatensatz);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, new DBHelper_Holzlisten(a).getCount("Stamm", LISTE));
        // Only the 30 cm log remains.
        assertEquals("30", col(row(a), "Durchmesser"));

        // totals back to the list
        shadowOf(a).clickMenuItem(R.id.mnuListenansicht);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Double.parseDouble(col(row(a), "Festmeter")), r.getDoubleExtra("Kubatur", 0), 1e-9);
        // Stueck comes back as a double; Eingabeart 0 is plain log entry.
        assertEquals(1.0, r.getDoubleExtra("Stueck", 0), 0);
        assertEquals(0, r.getIntExtra("Eingabeart", -1));
    }

    @Test
    public void entryChecks() {
        StammActivity a = open(false);
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(a);
        set(a, R.id.txtNRDurchmesser, "40");
        set(a, R.id.txtNRLaenge, "5");
        set(a, R.id.etLos, "");
        set(a, R.id.etPolter, "");
        // All four missing fields are named in one toast.
        save(a);
        String t = ShadowToast.getTextOfLatestToast();
        for (int e : new int[]{R.string.errLos, R.string.errPolter, R.string.errSorte, R.string.errGuete})
            assertTrue(t, t.contains(a.getString(e)));
        pick(a, R.id.tvCVSorte, "L");
        pick(a, R.id.tvCVGuete, "A");
        set(a, R.id.etLos, "1");
        set(a, R.id.etPolter, "1");
        set(a, R.id.txtNRNummer, "0");
        save(a);
        // Number 0 is refused with its own message.
        assertEquals("Stammnummer '0' nicht zulässig", ShadowToast.getTextOfLatestToast());
        set(a, R.id.txtNRNummer, "1");
        db.insertLagerortStamm(LISTE, "GPS", 1, 1, 1, true); // Polter 1 is a stack already
        save(a);
        assertEquals(a.getString(R.string.errPolterVorhandenMS), ShadowToast.getTextOfLatestToast());
        // The refused saves stored nothing.
        assertEquals(0, db.getCount("Stamm", LISTE));
        set(a, R.id.etPolter, "2");
        save(a);
        set(a, R.id.txtNRDurchmesser, "50"); // new input: a long click updates no log
        a.findViewById(R.id.btnSpeichern).performLongClick();
        // The stored log keeps 40 cm.
        assertEquals("40", col(row(a), "Durchmesser"));
        set(a, R.id.txtNRDurchmesser, "40");
        set(a, R.id.txtNRNummer, "1");
        save(a);
        // trim() removes whitespace around the toast text.
        assertEquals(a.getString(R.string.errNummerVorhanden), ShadowToast.getTextOfLatestToast().trim());
        // The second log with number 1 was not stored.
        assertEquals(1, db.getCount("Stamm", LISTE));
    }

    @Test
    public void sortiment() {
        StammActivity a = open(true);
        // In Sortiment mode the number label reads Stück.
        assertEquals("Stück", text(a, R.id.tvSt_Nummer));
        pick(a, R.id.tvCVSorte, "L");
        pick(a, R.id.tvCVGuete, "A");
        set(a, R.id.txtNRNummer, "5");
        set(a, R.id.txtNRDurchmesser, "20");
        set(a, R.id.txtNRLaenge, "4");
        assertEquals("0.538", text(a, R.id.txtNRErgebnis)); // 5 × Fichte 18.5 cm
        save(a);
        Cursor c = row(a);
        // A Sortiment row stores Nummer 0, the piece count 5 and Aufnahmeart 0.
        assertEquals("0|5|0.538|0", col(c, "Nummer") + "|" + col(c, "Stueck") + "|" + col(c, "Festmeter")
                + "|" + col(c, "Aufnahmeart"));
        assertEquals("1", text(a, R.id.txtNRNummer));
        shadowOf(a).clickMenuItem(R.id.mnuStammholz);
        assertEquals("Nummer", text(a, R.id.tvSt_Nummer));
        // A long click on the action bar's custom view switches back to Stück.
        a.getSupportActionBar().getCustomView().performLongClick();
        assertEquals("Stück", text(a, R.id.tvSt_Nummer));
        shadowOf(a).clickMenuItem(R.id.mnuListenansicht);
        Intent r = shadowOf(a).getResultIntent();
        // Five pieces in Sortiment mode give Stueck 5.0 and Eingabeart 1.
        assertEquals(5.0, r.getDoubleExtra("Stueck", 0), 0);
        assertEquals(1, r.getIntExtra("Eingabeart", -1));
    }

    @Test
    public void nummernkreis() {
        StammActivity a = open(false);
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(a);
        pick(a, R.id.tvCVSorte, "L");
        pick(a, R.id.tvCVGuete, "A");
        set(a, R.id.txtNRLaenge, "5");
        // Turns on number ranges; the next number follows the saved one.
        shadowOf(a).clickMenuItem(R.id.mnuVerwendeNK);
        set(a, R.id.txtNRDurchmesser, "40");
        save(a);
        assertEquals("2", text(a, R.id.txtNRNummer));
        set(a, R.id.txtNRNummer, "7");
        set(a, R.id.txtNRDurchmesser, "40");
        save(a);
        // After 7 is entered, 8 follows.
        assertEquals("8", text(a, R.id.txtNRNummer));
        set(a, R.id.etLos, "2"); // a Los without a range
        // Without a range for Los 2, the number field shows 0.
        assertEquals("0", text(a, R.id.txtNRNummer));
        set(a, R.id.txtNRNummer, "100");
        set(a, R.id.txtNRDurchmesser, "40");
        save(a);
        // The first save in Los 2 starts its range at 100, and 101 follows.
        assertEquals("101", text(a, R.id.txtNRNummer));
        shadowOf(a).clickMenuItem(R.id.mnuZeigeNK);
        String m = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().replace(" ", "");
        // With spaces removed, the range text lists Los|lowest|highest: Los 1 from 1 to 7, Los 2
        // from 100 to 100.
        assertTrue(m, m.contains("1|1|7\n2|100|100\n"));
        // the range is kept with the list
        StammActivity b = start(StammActivity.class, a.getIntent());
        // A second screen from the same intent has the range menu checked.
        assertTrue(shadowOf(b).getOptionsMenu().findItem(R.id.mnuVerwendeNK).isChecked());
        shadowOf(a).clickMenuItem(R.id.mnuNKLoeschen);
        // Deleting the range of the current Los 2 leaves -1 for it, while Los 1 keeps its highest
        // number 7.
        assertEquals(-1, db.GetNummerHighLos(LISTE, "2"));
        assertEquals(7, db.GetNummerHighLos(LISTE, "1"));
        shadowOf(a).clickMenuItem(R.id.mnuNKAlleLoeschen);
        assertEquals(0, db.getNummernkreisListe("NummernKreis", LISTE).getCount());
    }

    /**
     * Picks Sorte L and Guete A once, then saves one 5 m log for each diameter.
     */
    void enterLogs(StammActivity a, String... durchmesser) {
        pick(a, R.id.tvCVSorte, "L");
        pick(a, R.id.tvCVGuete, "A");
        for (String d : durchmesser) {
            set(a, R.id.txtNRLaenge, "5");
            set(a, R.id.txtNRDurchmesser, d);
            save(a);
        }
    }

    /** Issue #12: a delete shows the first remaining log; the list keeps to the database after a save and a delete. */
    @Test
    public void deleteShowsFirstRemainingAndListKeepsToDatabase() {
        StammActivity a = fromOverview(StammActivity.class, R.id.mnuStammholz);
        ListView lv = a.findViewById(R.id.lstStammdaten);
        enterLogs(a, "30", "40", "50");
        // Deletes the log at position 1; the form then shows the 50 cm log.
        tap(lv, 1);
        delete(a);
        assertEquals("50", text(a, R.id.txtNRDurchmesser));
        assertListIsDatabase(lv, "Stamm");

        // the last row tapped, then a new log saved and deleted
        tap(lv, 1);
        save(a);
        enterLogs(a, "60");
        delete(a);
        // The list shows two entries, and its ids match the table.
        assertEquals(2, lv.getAdapter().getCount());
        assertListIsDatabase(lv, "Stamm");
    }

    /** Issue #12: a visit that only deletes a log gives the overview the new totals. */
    @Test
    public void deleteOnlyVisitGivesOverviewNewTotals() {
        StammActivity a = fromOverview(StammActivity.class, R.id.mnuStammholz);
        enterLogs(a, "30", "40");
        // backToOverview hands the totals over. The second visit only deletes the shown log.
        backToOverview(a);
        a = fromOverview(StammActivity.class, R.id.mnuStammholz);
        delete(a);
        backToOverview(a);
        String shown = ListenActivityTest.texts(ListenActivityTest.row(overview.get(), R.id.lvListen, 0));
        // The overview row shows the remaining log's Festmeter and a count of 1.
        assertTrue(shown, shown.contains("|Fm:" + col(row(a), "Festmeter") + "|Stck:1|"));
    }
}
