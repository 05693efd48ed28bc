/*
 * Robolectric tests for the stacked-wood screen, its entry checks and its stack data list.
 * schicht() creates a fresh list named Schicht1 in region 8 and opens the screen on it; the third
 * test uses the overview's list L1 instead. The shared helpers text(), set() and tapRow() are also
 * used by MantelActivityTest. Unlike the helpers of the same names in StammActivityTest, these do
 * not call idle(). Volumes are checked both on screen and in the Schichtholz table: room metres
 * are length × width × height, less the Setzabzug percentage, and Festmeter are room metres times
 * the factor.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7 stacked-wood entry, its checks, and J14's stack data list. */
public class SchichtActivityTest extends AppTestBase {

    long liste;
    DBHelper_Holzlisten db;

    // Robolectric's spinner shadow calls the listener at once with a null view; a phone calls it
    // on layout with the selected row, which the screen's Sorte listener reads.
    SchichtActivity schicht() {
        loadStandardStammdaten();
        db = new DBHelper_Holzlisten(context);
        liste = db.insertListe(true, 0, "Schicht1", "", "", "", "", "", "", "", "", "8");
        return start(SchichtActivity.class, new Intent()
                .putExtra("Liste", "Schicht1").putExtra("ID", liste).putExtra("RegionID", 8));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void tapRow(ListView lv, int pos) {
        // Clicks a row with a freshly built view and the adapter's own item id for that position.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
    }

    /**
     * Returns the stack with that id with the cursor on its row. For a deleted id the cursor is
     * empty, and tests check getCount() == 0.
     */
    Cursor row(long id) {
        Cursor c = db.getSingleRow("Schichtholz", id);
        c.moveToFirst();
        return c;
    }

    static double d(Cursor c, String col) {
        return c.getDouble(c.getColumnIndexOrThrow(col));
    }

    @Test
    public void stackSavedUpdatedDeletedAndTotalsBack() {
        SchichtActivity a = schicht();
        ListView lv = a.findViewById(R.id.lstSchStapeldaten);
        assertEquals("1", text(a, R.id.etSchLos));
        assertEquals("1", text(a, R.id.etSchPolter));

        // 2 m × 3 m × 1.5 m = 9 rm, less the default Setzabzug of 4 % = 8.640; × 0.65 = 5.616 fm
        set(a, R.id.etSchLaenge, "3");
        set(a, R.id.etBreite, "2");
        set(a, R.id.etHoehe, "1.5");
        // Shown with three decimals; the Festmeter field may use a comma, which is replaced.
        assertEquals("8.640", text(a, R.id.etSchErgebnis));
        assertEquals("5.616", text(a, R.id.etSchFestmeter).replace(",", "."));
        a.findViewById(R.id.btnSchSpeichern).performClick();
        // A save moves the form on to the next Polter.
        assertEquals("2", text(a, R.id.etSchPolter));

        set(a, R.id.etBreite, "1");
        set(a, R.id.etHoehe, "1");
        // Second stack: 3 × 1 × 1 = 3 rm, less 4 % = 2.88 rm.
        a.findViewById(R.id.btnSchSpeichern).performClick();
        assertEquals(2, lv.getAdapter().getCount());
        Cursor c = db.getDataStamm("Schichtholz", liste);
        // The last row of this cursor is the first stack saved, as its stored values show.
        c.moveToLast();
        long first = c.getLong(c.getColumnIndexOrThrow("_id"));
        c = row(first);
        assertEquals(8.64, d(c, "Raummeter"), 1e-9);
        assertEquals(5.616, d(c, "Festmeter"), 1e-9);
        assertEquals(4.0, d(c, "Setzabzug"), 1e-9);
        assertEquals(0.65, d(c, "Faktor"), 1e-9);

        // J14: the data list shows both stacks with their values
        shadowOf(a).clickMenuItem(R.id.mnuData);
        Intent i = shadowOf(a).getNextStartedActivity();
        DataListSchichtActivity dl = start(DataListSchichtActivity.class, i);
        ListView dlv = dl.findViewById(R.id.data_list_schicht_view);
        // The data list has three rows for two stacks. Row 2 is the older stack, Polter 1, with
        // 8.64 rm.
        assertEquals(3, dlv.getAdapter().getCount());
        View r = dlv.getAdapter().getView(2, null, dlv);
        assertEquals("8.64", ((TextView) r.findViewById(R.id.tvSchichtRaummeter)).getText().toString());
        assertEquals("1", ((TextView) r.findViewById(R.id.tvSchichtPolter)).getText().toString());

        // the older stack is row 1; tap shows it, long click updates it in place
        tapRow(lv, 1);
        assertEquals("1", text(a, R.id.etSchPolter));
        // After a tap, the save button reads Neu.
        assertEquals("Neu", text(a, R.id.btnSchSpeichern));
        set(a, R.id.etHoehe, "2");
        // 3 × 2 × 2 = 12 rm, less 4 % = 11.520.
        assertEquals("11.520", text(a, R.id.etSchErgebnis));
        a.findViewById(R.id.btnSchSpeichern).performLongClick();
        assertEquals(11.52, d(row(first), "Raummeter"), 1e-9);
        // The list row text follows the update, and no row is added.
        assertTrue(((String) lv.getAdapter().getItem(1)).contains("11.520"));
        assertEquals(2, db.getCount("Schichtholz", liste));

        // delete the shown stack with its GPS row
        shadowOf(a).clickMenuItem(R.id.mnuLoescheDatensatz);
        MantelActivityTest.ok();
        assertEquals(1, db.getCount("Schichtholz", liste));
        assertEquals(0, row(first).getCount());
        assertEquals(1, lv.getAdapter().getCount());
        // One GPS row remains, for the remaining stack.
        assertEquals(1, db.getCount("GPS", liste));

        shadowOf(a).clickMenuItem(R.id.mnuListenansicht);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent out = shadowOf(a).getResultIntent();
        // Kubatur is the remaining stack's 2.88 rm, not its Festmeter; Stueck is 1 and Eingabeart
        // 2.
        assertEquals(2.88, out.getDoubleExtra("Kubatur", 0), 1e-9);
        assertEquals(1, out.getIntExtra("Stueck", 0));
        assertEquals(2, out.getIntExtra("Eingabeart", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void checksAndSetzabzugToggle() {
        SchichtActivity a = schicht();
        // Setzabzug off: 3 × 2 × 1.5 = 9.000 rm
        set(a, R.id.etSchLaenge, "3");
        set(a, R.id.etBreite, "2");
        set(a, R.id.etHoehe, "1.5");
        // A click on the height label turns the Setzabzug off; it then shows 0.0.
        a.findViewById(R.id.tvHoehe).performClick();
        assertEquals("0.0", text(a, R.id.tvSetzabzug));
        assertEquals("9.000", text(a, R.id.etSchErgebnis));

        // missing Laenge and Los
        set(a, R.id.etSchLaenge, "");
        set(a, R.id.etSchLos, "");
        a.findViewById(R.id.btnSchSpeichern).performClick();
        String t = ShadowToast.getTextOfLatestToast();
        // Both errors come in one toast, and nothing is saved.
        assertTrue(t, t.contains(a.getString(R.string.errLaenge)) && t.contains(a.getString(R.string.errLos)));
        assertEquals(0, db.getCount("Schichtholz", liste));

        set(a, R.id.etSchLos, "1");
        set(a, R.id.etSchLaenge, "3");
        set(a, R.id.etHoehe, "1.5");
        a.findViewById(R.id.btnSchSpeichern).performClick();
        // getMaxNumber on _id finds the newest stack. It holds 9 rm because the Setzabzug is still
        // off.
        assertEquals(9.0, d(row(db.getMaxNumber("Schichtholz", liste, "_id")), "Raummeter"), 1e-9);
        set(a, R.id.etBreite, "2"); // new input: a long click updates no stack
        set(a, R.id.etHoehe, "1");
        a.findViewById(R.id.btnSchSpeichern).performLongClick();
        // The newest stack still holds 9 rm.
        assertEquals(9.0, d(row(db.getMaxNumber("Schichtholz", liste, "_id")), "Raummeter"), 1e-9);

        // a Polter that exists already in this Los
        set(a, R.id.etSchPolter, "1");
        set(a, R.id.etBreite, "2");
        set(a, R.id.etHoehe, "1");
        a.findViewById(R.id.btnSchSpeichern).performClick();
        // Polter 1 is already in Los 1, so the save is refused and one stack remains.
        assertEquals(a.getString(R.string.errPolterVorhanden), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getCount("Schichtholz", liste));
    }

    /** Issue #12: a delete shows the first remaining stack; the list keeps to the database; an update after deleting the last row. */
    @Test
    public void deleteShowsFirstRemainingAndListKeepsToDatabase() {
        // Uses the overview's list L1, so queries below use StammActivityTest.LISTE.
        SchichtActivity a = fromOverview(SchichtActivity.class, R.id.mnuSchichtholz);
        db = new DBHelper_Holzlisten(context);
        ListView lv = a.findViewById(R.id.lstSchStapeldaten);
        set(a, R.id.etSchLaenge, "3");
        // Stacks of heights 1, 2 and 3 are saved in turn. Before the fourth, a tap on the oldest
        // row and Neu prepare the form for a new stack.
        for (String h : new String[]{"1", "2", "3", "4"}) {
            if (h.equals("4")) {
                tapRow(lv, 2); // the oldest stack, then Neu
                a.findViewById(R.id.btnSchSpeichern).performClick();
            }
            set(a, R.id.etBreite, "2");
            set(a, R.id.etHoehe, h);
            a.findViewById(R.id.btnSchSpeichern).performClick();
        }
        // Deletes the stack shown after the fourth save. The list ids must then equal the table
        // ids.
        StammActivityTest.delete(a);
        StammActivityTest.assertListIsDatabase(lv, "Schichtholz");

        // rows: Polter 3, 2, 1; the middle one deleted, Polter 3 is shown
        tapRow(lv, 1);
        StammActivityTest.delete(a);
        // The first remaining stack, Polter 3, is shown.
        assertEquals("3", text(a, R.id.etSchPolter));
        StammActivityTest.assertListIsDatabase(lv, "Schichtholz");

        // the last row deleted, then the shown stack updated
        tapRow(lv, 1);
        StammActivityTest.delete(a);
        set(a, R.id.etHoehe, "2");
        // The long click updates the stack now shown instead of failing on the deleted row.
        a.findViewById(R.id.btnSchSpeichern).performLongClick();
        StammActivityTest.assertListIsDatabase(lv, "Schichtholz");
        // The GPS query with both numbers 1 finds no row.
        assertEquals(0, db.getDataPolterLos("GPS", StammActivityTest.LISTE, 1, 1, "_id").getCount());
        // The newest stack holds 3 × 2 × 2 less 4 % = 11.52 rm.
        assertEquals(11.52, d(row(db.getMaxNumber("Schichtholz", StammActivityTest.LISTE, "_id")), "Raummeter"), 1e-9);
    }
}
