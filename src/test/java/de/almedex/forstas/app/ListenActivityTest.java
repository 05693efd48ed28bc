/*
 * Exercises the list overview screen through Robolectric. The tests fill the database directly or
 * through the header screen, select rows, click menu items and check the started intents. They
 * then simulate the return with pause and resume and read the redrawn rows as "|"-joined text. The
 * helpers row and texts turn an adapter row into a string, menu selects a row before clicking a
 * menu item, and fill writes one list with rows in every table. The tests cover header creation
 * and editing, entry results written back with icons, the export date per row, the lot sums and
 * the deletion of a list across all tables.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 list overview, J3 list header, entry results written back, J13 lot overview, delete. */
public class ListenActivityTest extends AppTestBase {

    /**
     * Every table that holds rows per list; the delete test expects none left for the deleted list
     * and some left for the other list.
     */
    static final String[] TABLES = {"GPS", "Stamm", "Schichtholz", "Sektionshoehe", "Stichprobe", "ErgebnisStichprobe"};

    /**
     * Kept from open() so back() can pause and resume the same activity instance.
     */
    private ActivityController<ListenActivity> ctl;

    /** A list with rows in every table: Los 1 holds logs (a single log and a Sortiment of 12), Los 2 a stack and a pile. */
    static long fill(Context c, String name) {
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(c);
        long id = db.insertListe(true, 0, name, "Meier", "Weg 1", "Wald", "12a", "Platz", "Notiz", "Nord", "Amt", "8  Standard");
        // Sets the list's stored totals, 6.5 and 13, as an entry screen result would.
        db.updateListeEingabe(id, "Listen", "Kubatur", 6.5, "Stueckzahl", 13, "Listenart", 1);
        db.InsertUpdateLagerortGPS(false, "0", id, 1, 1, "8.5", "49.25", "Weg", "Ecke", "0");
        db.InsertUpdateLagerortGPS(false, "0", id, 3, 2, "8.75", "49.5", "Hof", "", "1");
        // All eight inserts use the same list id; the delete test needs every table in TABLES
        // non-empty for a filled list.
        db.insertStamm(false, "0", id, 7, 5, 40, 0.5, 1, "Fichte", "A", "L", 1, 1, "2b", 1, 2, 0, 1);
        db.insertStamm(false, "0", id, 12, 4, 20, 1.5, 0.5, "Lärche", "B", "IS", 1, 2, "-", 0, 0, 1, 0);
        db.InsertUpdateSchicht(false, "0", id, 2, 3, 2, 8, 1.25, 4, "Kiefer", "-", "IS", 2, 3, "-", 1, 1, 0.65, 5.2);
        db.InsertSchichtHoehe(false, "0", id, "Sektionshoehe", 1, 3, 2, 1.5, 2.5, "0.5", 1);
        db.insertUpdateStichprobe(false, "0", id, 4, 5, 30, 0.25, 1, "Eiche", "C", "S", 2, 4, "2a", 2);
        db.insertUpdateMantel(false, "0", id, 4, 50, 10, 30, 15, 0.3, 2, 4, 2, 1, 2);
        return id;
    }

    /** The texts of a view's TextViews, joined by "|". */
    static String texts(View v) {
        // A TextView, including subclasses such as EditText and Button, ends the recursion with
        // its text and a separator, so an empty text still leaves "|", as the "||" in the expected
        // rows shows.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // Children are visited in layout order; a view that is neither a TextView nor a ViewGroup
        // adds nothing, so an icon leaves no trace in the string.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static View row(Activity a, int listId, int pos) {
        ListView lv = a.findViewById(listId);
        // Passing null as the recycled view makes the adapter build a fresh row, so this reads the
        // adapter's current data rather than what is on screen.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private ListenActivity open() {
        // setup() runs create, start and resume and makes the window visible; idle then runs
        // anything left queued on the main looper.
        ctl = Robolectric.buildActivity(ListenActivity.class, new Intent(context, ListenActivity.class)).setup();
        idle();
        return ctl.get();
    }

    /** Back from another screen: the overview resumes. */
    private void back() {
        // Pausing and resuming the same instance stands in for returning from another screen; the
        // assertions after each back() rely on the resume redrawing the list.
        ctl.pause().resume();
        idle();
    }

    private Intent menu(ListenActivity a, int pos, int item) {
        ListView lv = a.findViewById(R.id.lvListen);
        // A negative position skips the row click, for items such as a new list that need no
        // selection.
        if (pos >= 0) shadowOf(lv).performItemClick(pos);
        shadowOf(a).clickMenuItem(item);
        // Only plain starts are returned; screens started for a result are read with
        // getNextStartedActivityForResult in the tests instead.
        return shadowOf(a).getNextStartedActivity();
    }

    private String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newListsAndHeaderShownInOverview() {
        ListenActivity a = open();
        assertEquals(0, ((ListView) a.findViewById(R.id.lvListen)).getCount());

        Intent i = menu(a, -1, R.id.mnuNeueListe);
        // ID 0 asks the header screen for a new list rather than an existing one.
        assertEquals(0L, i.getLongExtra("ID", -1));
        ListendatenActivity d = start(ListendatenActivity.class, i);
        // The header screen loads the standard master data when opened, so the region spinner has
        // region 8 preselected.
        assertEquals("Standard Stammdaten eingelesen", ShadowToast.getTextOfLatestToast());
        assertTrue(((Spinner) d.findViewById(R.id.spRegion)).getSelectedItem().toString().startsWith("8 "));
        // The first list gets number 1; the second new list below gets 2.
        assertEquals("1", field(d, R.id.editListe));
        ((EditText) d.findViewById(R.id.editNummerName)).setText("Meier");
        shadowOf(d).clickMenuItem(R.id.Speichern);
        assertTrue(d.isFinishing());
        // back() follows each save so the overview reloads before its rows are read.
        back();

        d = start(ListendatenActivity.class, menu(a, -1, R.id.mnuNeueListe));
        assertEquals("2", field(d, R.id.editListe));
        shadowOf(d).clickMenuItem(R.id.Speichern);
        back();

        // Formatted as dd.MM.yyyy with the German locale to match the date shown in the row.
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(new Date());
        // Newest list first: row 0 is list 2 with an empty name, row 1 is list 1 named Meier with
        // today's date among its fields.
        assertTrue(texts(row(a, R.id.lvListen, 0)).startsWith("2|2||"));
        String r1 = texts(row(a, R.id.lvListen, 1));
        assertTrue(r1, r1.startsWith("1|1|Meier|") && r1.contains("|" + today + "|"));

        // edit the older list's header; the overview shows the change and it reopens as saved
        i = menu(a, 1, R.id.mnuListendaten);
        d = start(ListendatenActivity.class, i);
        assertEquals("Meier", field(d, R.id.editNummerName));
        ((EditText) d.findViewById(R.id.editNummerName)).setText("Schulz");
        ((EditText) d.findViewById(R.id.editOrt)).setText("Wald");
        ((EditText) d.findViewById(R.id.editBemerkung)).setText("Notiz");
        shadowOf(d).clickMenuItem(R.id.Speichern);
        back();
        assertTrue(texts(row(a, R.id.lvListen, 1)).startsWith("1|1|Schulz|"));
        // A bare intent with the same ID shows the saved header is read back from the database,
        // not taken from the earlier screen.
        d = start(ListendatenActivity.class, new Intent().putExtra("ID", i.getLongExtra("ID", 0)));
        assertEquals("Wald", field(d, R.id.editOrt));
        assertEquals("Notiz", field(d, R.id.editBemerkung));
        assertTrue(((Spinner) d.findViewById(R.id.spRegion)).getSelectedItem().toString().startsWith("8 "));
    }

    @Test
    public void entryResultsGiveTotalsAndIcon() {
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(context);
        // B is inserted last, so it becomes row 0 and A row 1.
        long lA = db.insertListe(true, 0, "A", "", "", "", "", "", "", "", "", "8  Standard");
        db.insertListe(true, 0, "B", "", "", "", "", "", "", "", "", "8  Standard");
        ListenActivity a = open();

        ListView lv = a.findViewById(R.id.lvListen);
        shadowOf(lv).performItemClick(1);
        shadowOf(a).clickMenuItem(R.id.mnuStammholz);
        // Entry screens are started for a result, so the overview can write the returned totals
        // back into the list.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(StammActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("A", i.getStringExtra("Liste"));
        assertEquals(lA, i.getLongExtra("ID", 0));
        assertEquals(8, i.getIntExtra("RegionID", 0));
        assertFalse(i.getBooleanExtra("bSortiment", true));
        // StammActivity returns Stueck as a double (a Sortiment list here)
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent()
                .putExtra("Kubatur", 1.25).putExtra("Stueck", 13.0).putExtra("Eingabeart", 1));
        back();
        View v = row(a, R.id.lvListen, 1);
        // The row acted on stays selected and is drawn yellow.
        assertEquals(Color.YELLOW, ((ColorDrawable) v.getBackground()).getColor());
        // Stueck arrives as the double 13.0 yet the row shows 13, so the overview formats the
        // count without decimals.
        assertTrue(texts(v).contains("|Fm:1.25|Stck:13|"));
        assertEquals(R.drawable.stamm, shadowOf(((ImageView) v.findViewById(R.id.iVEA)).getDrawable()).getCreatedFromResId());
        shadowOf(a).clickMenuItem(R.id.mnuStammholz);
        // After a result with Eingabeart 1, the next log entry for the same list is started with
        // bSortiment true.
        assertTrue(shadowOf(a).getNextStartedActivityForResult().intent.getBooleanExtra("bSortiment", false));

        // SchichtActivity returns Stueck as an int
        shadowOf(lv).performItemClick(0);
        // Row 0 is list B.
        shadowOf(a).clickMenuItem(R.id.mnuSchichtholz);
        i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SchichtActivity.class.getName(), i.getComponent().getClassName());
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent()
                .putExtra("Kubatur", 8.5).putExtra("Stueck", 2).putExtra("Eingabeart", 2));
        back();
        v = row(a, R.id.lvListen, 0);
        // A stack result is shown as Rm and Polter instead of Fm and Stck, here with an int count.
        assertTrue(texts(v).contains("|Rm:8.5|Polter:2|"));
        assertEquals(R.drawable.schicht, shadowOf(((ImageView) v.findViewById(R.id.iVEA)).getDrawable()).getCreatedFromResId());
        // List A keeps its own total after B's update.
        assertTrue(texts(row(a, R.id.lvListen, 1)).contains("|Fm:1.25|"));
    }

    /** Export list A, make list B: B's row counts 0 pieces and shows no export date, A's keeps its own. */
    @Test
    public void newListShowsZeroPiecesAndNoOtherListsExportDate() {
        new DBHelper_Holzlisten(context).insertListe(true, 0, "A", "", "", "", "", "", "", "", "", "8  Standard");
        // touched as on a phone: no row is selected, so the refresh may hand A's old row view to B
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ListenActivity a = open();
        // Exporting gives list A an export date, which only A's row may show afterwards.
        shadowOf(a).clickMenuItem(R.id.mnuExportCSV);
        // Confirming the file dialog runs the export; idle runs what it left queued before the
        // next step.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFileOK).performClick();
        idle();
        ListendatenActivity d = start(ListendatenActivity.class, menu(a, -1, R.id.mnuNeueListe));
        ((EditText) d.findViewById(R.id.editListe)).setText("B");
        shadowOf(d).clickMenuItem(R.id.Speichern);
        back();
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(new Date());
        ListView lv = a.findViewById(R.id.lvListen);
        // getChildAt reads the on-screen row views rather than fresh adapter views, so a reused
        // view that kept A's export date or counts would show up here.
        assertEquals("2|B||Fm:0|Stck:0|" + today + "||", texts(lv.getChildAt(0)));
        // A's row shows today both as its creation date and as its export date.
        assertEquals("1|A||Fm:0|Stck:0|" + today + "|" + today + "|", texts(lv.getChildAt(1)));
    }

    @Test
    public void lotOverviewSumsAndDeleteList() {
        long lA = fill(context, "A");
        long lB = fill(context, "B");
        ListenActivity a = open();

        // menu selects row 1, list A, and the later delete item also acts on that selection.
        Intent i = menu(a, 1, R.id.mnuLosansicht);
        assertEquals("A", i.getStringExtra("Liste"));
        LosViewActivity los = start(LosViewActivity.class, i);
        // Two rows, one for each lot that fill writes.
        assertEquals(2, ((ListView) los.findViewById(R.id.lvLosView)).getCount());
        // Lot 1 holds only the log sums and lot 2 only the later columns, matching fill's split of
        // logs into lot 1 and the stack and pile into lot 2.
        assertEquals("1|2 fm|13 Stck|2 Polter|0 fm|0 Stck|0 Polter|0 Rm|0 Øm|0 Polter|",
                texts(row(los, R.id.lvLosView, 0)));
        assertEquals("2|0 fm|0 Stck|0 Polter|15 fm|50 Stck|1 Polter|8 Rm|2 Øm|1 Polter|",
                texts(row(los, R.id.lvLosView, 1)));

        shadowOf(a).clickMenuItem(R.id.mnuListeLoeschen);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the selected list.
        assertEquals("Liste A löschen?", shadowOf(dlg).getMessage().toString());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ((ListView) a.findViewById(R.id.lvListen)).getCount());
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(context);
        // getListeID gives -1 once no list of that name exists.
        assertEquals(-1, db.getListeID("Listen", "A"));
        // Each table must be empty for A and still hold B's rows, so the delete is limited to one
        // list id.
        for (String t : TABLES) {
            assertEquals(t, 0, db.getCount(t, lA));
            assertTrue(t, db.getCount(t, lB) > 0);
        }
    }
}
