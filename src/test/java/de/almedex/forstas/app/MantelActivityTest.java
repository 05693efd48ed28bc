/*
 * Robolectric tests for the sample-based pile screen, its sample-stem screen and the pile data
 * list. Two entry points exist: mantel() creates a fresh list named Mantel1 in region 8 and opens
 * the pile screen on it, while fromOverview() opens the screen through the overview on list L1.
 * stichprobe() presses the stems button, records the intent it starts in `started`, and opens the
 * sample screen from that intent. The intent recorded in `started` is how a sample result, real or
 * built by result(), gets back to the pile screen through receiveResult. The tests check mean
 * values, pile volume, the duplicate-Polter refusal, update by long click, deletes and the totals
 * returned to the overview.
 */
package de.almedex.forstas.app;

import static de.almedex.forstas.app.SchichtActivityTest.set;
import static de.almedex.forstas.app.SchichtActivityTest.tapRow;
import static de.almedex.forstas.app.SchichtActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 sample-based pile, J10 its sample stems, J14 the pile data list. */
public class MantelActivityTest extends AppTestBase {

    /**
     * Id of the list under test, set by mantel() or fromOverview(). All database queries in the
     * tests filter by it.
     */
    long liste;
    DBHelper_Holzlisten db;
    /**
     * Intent of the latest sample-screen start. receiveResult needs it to deliver a result to the
     * pile screen as the answer to that request.
     */
    Intent started;

    MantelActivity mantel() {
        loadStandardStammdaten();
        db = new DBHelper_Holzlisten(context);
        // A new list named Mantel1 in region 8. Its id is passed to the screen in the ID extra.
        liste = db.insertListe(true, 0, "Mantel1", "", "", "", "", "", "", "", "", "8");
        return start(MantelActivity.class, new Intent()
                .putExtra("Liste", "Mantel1").putExtra("ID", liste).putExtra("RegionID", 8));
    }

    /** The Mantel screen of the overview's list L1. */
    MantelActivity fromOverview() {
        db = new DBHelper_Holzlisten(context);
        // The overview opens list L1, whose id is StammActivityTest.LISTE, so the queries here use
        // that id.
        liste = StammActivityTest.LISTE;
        return fromOverview(MantelActivity.class, R.id.mnuMantel);
    }

    MantelStichprobeActivity stichprobe(MantelActivity m) {
        m.findViewById(R.id.btnMantelStaemme).performClick();
        // The sample screen is started for a result with request code 2. The test checks the code
        // and keeps the intent to reply to it later.
        ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(2, r.requestCode);
        started = r.intent;
        return start(MantelStichprobeActivity.class, r.intent);
    }

    /** Confirms the latest dialog, tapped after the screen has been drawn. */
    static void ok() {
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Builds a fresh row view from the adapter and reads its background colour. Yellow marks the
     * selected row and white the others. The cast fails if the background is not a plain colour.
     */
    static int bg(ListView lv, int pos) {
        return ((ColorDrawable) lv.getAdapter().getView(pos, null, lv).getBackground()).getColor();
    }

    /**
     * Mean of a column over this list's sample stems of Los 1 and Polter 1.
     */
    double avg(String col) {
        return db.getAverageLosPolter("Stichprobe", liste, col, "1", "1");
    }

    @Test
    public void samplesGiveMeansAndPileVolume() {
        MantelActivity m = mantel();
        assertEquals("1", text(m, R.id.etMantelLos));
        assertEquals("1", text(m, R.id.etMantelPolter));
        set(m, R.id.etMantelStueckGesamt, "20");
        MantelStichprobeActivity s = stichprobe(m);
        assertEquals("1", text(s, R.id.etStichPolter));
        ListView lv = s.findViewById(R.id.lvStichprobe);

        set(s, R.id.etStichLaenge, "5");
        // Three 5 m stems of 40, 30 and 20 cm. Each shows a volume before it is saved.
        for (String dm : new String[]{"40", "30", "20"}) {
            set(s, R.id.etStichDurchmesser, dm);
            assertTrue(text(s, R.id.etStichErgebnis).length() > 0);
            s.findViewById(R.id.btnStichSpeichern).performClick();
        }
        // Three saved stems give four list entries.
        assertEquals(4, lv.getAdapter().getCount());

        // newest first: row 2 is the 30 cm stem; tap shows it, long click updates it
        tapRow(lv, 2);
        // The diameter may be shown as "30.0", so ".0" is removed before comparing.
        assertEquals("30", text(s, R.id.etStichDurchmesser).replace(".0", ""));
        assertEquals(Color.YELLOW, bg(lv, 2));
        assertEquals(Color.WHITE, bg(lv, 1));
        set(s, R.id.etStichDurchmesser, "50");
        s.findViewById(R.id.btnStichSpeichern).performLongClick();
        // The long click updates the 30 cm stem to 50 instead of adding a row, so the count stays
        // 3 and the mean is (40+50+20)/3 = 110/3.
        assertEquals(3, db.getDataPolterLos("Stichprobe", liste, 1, 1).getCount());
        assertEquals(110.0 / 3, avg("Durchmesser"), 1e-9);

        // delete acts on the selected (updated) stem
        shadowOf(s).clickMenuItem(R.id.mnuLoescheMantel);
        ok();
        // Only 40 and 20 remain, mean 30.
        assertEquals(30.0, avg("Durchmesser"), 1e-9);
        assertEquals(3, lv.getAdapter().getCount());

        // The mean stem volume the sample screen should return in its Festmeter extra.
        double fm = avg("Festmeter");
        s.findViewById(R.id.btnMantelOK).performClick();
        Intent out = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals(fm, out.getDoubleExtra("Festmeter", 0), 1e-9);
        assertEquals(30.0, out.getDoubleExtra("Durchmesser", 0), 1e-9);
        assertEquals(5.0, out.getDoubleExtra("Laenge", 0), 1e-9);
        // Erfasst is the number of stems in the sample, here 2.
        assertEquals("2", out.getStringExtra("Erfasst"));

        // back in the pile: 20 stems × mean volume, saved at once
        shadowOf(m).receiveResult(started, Activity.RESULT_OK, out);
        idle();
        assertEquals("2", text(m, R.id.etMantelStueckErfasst));
        Cursor c = db.getDataStamm("ErgebnisStichprobe", liste);
        assertTrue(c.moveToFirst());
        assertEquals(20, c.getInt(c.getColumnIndexOrThrow("SumStueck")));
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("MantelStueck")));
        // The pile volume is the total of 20 stems times the mean sample volume, checked within
        // 0.0005.
        assertEquals(fm * 20, c.getDouble(c.getColumnIndexOrThrow("Festmeter")), 0.0005);
        assertEquals(30.0, c.getDouble(c.getColumnIndexOrThrow("AvgDurchmesser")), 1e-9);

        // deleting the last stems leaves an empty list
        s = stichprobe(m);
        lv = s.findViewById(R.id.lvStichprobe);
        // Deletes the two remaining stems one at a time, each confirmed in a dialog.
        for (int i = 0; i < 2; i++) {
            shadowOf(s).clickMenuItem(R.id.mnuLoescheMantel);
            ok();
        }
        // With no stems left, one list entry remains.
        assertEquals(1, lv.getAdapter().getCount());
    }

    Intent result(double fm) {
        return new Intent().putExtra("Festmeter", fm).putExtra("Durchmesser", 30.0)
                .putExtra("Laenge", 4.0).putExtra("Erfasst", "3");
    }

    @Test
    public void pilesCheckedSelectedUpdatedDeletedAndTotalsBack() {
        MantelActivity m = fromOverview();
        ListView lv = m.findViewById(R.id.lvMantel);
        // missing Los: the sample screen does not open
        set(m, R.id.etMantelLos, "");
        m.findViewById(R.id.btnMantelStaemme).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(m.getString(R.string.errLos)));
        assertNull(shadowOf(m).getNextStartedActivityForResult());

        set(m, R.id.etMantelLos, "1");
        set(m, R.id.etMantelStueckGesamt, "20");
        // The sample screen is opened only to record `started` and is closed at once. The built
        // result of 0.25 fm per stem for 20 stems gives 5.000 fm.
        stichprobe(m).finish();
        shadowOf(m).receiveResult(started, Activity.RESULT_OK, result(0.25));
        idle();
        // Replacing the comma keeps the check independent of the locale's decimal sign.
        assertEquals("5.000", text(m, R.id.etMantelFestmGes).replace(",", "."));

        // the same Polter again is refused
        m.findViewById(R.id.btnMantelSpeichern).performClick(); // "Neu"
        assertEquals("2", text(m, R.id.etMantelPolter));
        set(m, R.id.etMantelPolter, "1");
        set(m, R.id.etMantelStueckGesamt, "10");
        // A result for Polter 1 a second time is refused with a toast, and the table still holds
        // one pile.
        shadowOf(m).receiveResult(started, Activity.RESULT_OK, result(0.5));
        idle();
        assertEquals(m.getString(R.string.errPolterVorhanden), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getCount("ErgebnisStichprobe", liste));

        set(m, R.id.etMantelPolter, "2"); // the refused save left the form in save mode
        set(m, R.id.etMantelStueckGesamt, "10");
        m.findViewById(R.id.btnMantelSpeichern).performLongClick(); // new input: no pile updated
        // The long click on new input changed no pile: the stem total is still 20.
        assertEquals(20, db.getSum("ErgebnisStichprobe", liste, "SumStueck"), 1e-9);
        // Now saved as Polter 2: 10 stems × 0.5 = 5 fm. Two piles give three list entries.
        shadowOf(m).receiveResult(started, Activity.RESULT_OK, result(0.5));
        idle();
        assertEquals(2, db.getCount("ErgebnisStichprobe", liste));
        assertEquals(3, lv.getAdapter().getCount());

        // newest first: row 2 is Polter 1; tap selects and shows it, long click updates it
        tapRow(lv, 2);
        assertEquals(Color.YELLOW, bg(lv, 2));
        assertEquals("1", text(m, R.id.etMantelPolter));
        assertEquals("20", text(m, R.id.etMantelStueckGesamt));
        set(m, R.id.etMantelStueckGesamt, "30");
        // 30 stems × 0.25 = 7.500 fm, recomputed from the changed stem total.
        assertEquals("7.500", text(m, R.id.etMantelFestmGes).replace(",", "."));
        m.findViewById(R.id.btnMantelSpeichern).performLongClick();
        // The sum over both piles becomes 7.5 + 5 = 12.5.
        assertEquals(12.5, db.getSum("ErgebnisStichprobe", liste, "Festmeter"), 1e-9);

        // J14: the data list shows both piles
        shadowOf(m).clickMenuItem(R.id.mnuData);
        // Starts the data list from the intent the menu launched.
        DataListMantelActivity dl = start(DataListMantelActivity.class, shadowOf(m).getNextStartedActivity());
        ListView dlv = dl.findViewById(R.id.data_list_mantel_view);
        assertEquals(3, dlv.getAdapter().getCount());
        // Row 2 of the data list is Polter 1 after its update: 30 stems, 7.5 fm.
        View r = dlv.getAdapter().getView(2, null, dlv);
        assertEquals("30", ((TextView) r.findViewById(R.id.tvMantelStueck)).getText().toString());
        assertEquals("7.5", ((TextView) r.findViewById(R.id.tvMantelFestmeter)).getText().toString());
        assertEquals("1", ((TextView) r.findViewById(R.id.tvMantelPolter)).getText().toString());

        // Deletes the shown pile, Polter 1. One pile and one GPS row remain, and the form moves to
        // Polter 2.
        shadowOf(m).clickMenuItem(R.id.mnuLoescheDatensatz);
        ok();
        assertEquals(1, db.getCount("ErgebnisStichprobe", liste));
        assertEquals("2", text(m, R.id.etMantelPolter));
        assertEquals(1, db.getCount("GPS", liste));

        // Going back to the list returns the totals of the remaining pile: 5 fm, Stueck 1 and
        // Eingabeart 3.
        shadowOf(m).clickMenuItem(R.id.mnuListenansicht);
        Intent out = shadowOf(m).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals(5.0, out.getDoubleExtra("Kubatur", 0), 1e-9);
        assertEquals(1, out.getIntExtra("Stueck", 0));
        assertEquals(3, out.getIntExtra("Eingabeart", 0));
    }

    /** A pile of n stems whose sample holds stems of the diameters (5 m); it is saved when the sample comes back. */
    void pile(MantelActivity m, String n, String... dms) {
        set(m, R.id.etMantelStueckGesamt, n);
        MantelStichprobeActivity s = stichprobe(m);
        set(s, R.id.etStichLaenge, "5");
        for (String dm : dms) {
            set(s, R.id.etStichDurchmesser, dm);
            s.findViewById(R.id.btnStichSpeichern).performClick();
        }
        s.findViewById(R.id.btnMantelOK).performClick();
        // Passes the sample screen's actual result code and intent back to the pile screen.
        shadowOf(m).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }

    /** Issue #15: a pile saved with Sturm and Endnutzung picked holds their positions. */
    @Test
    public void saveKeepsEinschlagAndNutzung() {
        // Both preferences are set before the screen opens, so its two spinners start under them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_Einschlagtyp", true).putBoolean("pref_Nutzungsart", true).commit();
        MantelActivity m = fromOverview();
        Spinner e = m.findViewById(R.id.spMantelEinschlagtyp), n = m.findViewById(R.id.spMantelNutzungsart);
        // Position 2 in each spinner is Sturm and Endnutzung, as the assertion checks.
        e.setSelection(2);
        n.setSelection(2);
        assertEquals("ST Sturm|EN Endnutzung", e.getSelectedItem() + "|" + n.getSelectedItem());
        pile(m, "20", "30");
        Cursor c = db.getDataStamm("ErgebnisStichprobe", liste);
        assertTrue(c.moveToFirst());
        // The saved pile row stores the spinner positions 2 and 2, not the labels.
        assertEquals("2|2", StammActivityTest.col(c, "Einschlagtyp") + "|" + StammActivityTest.col(c, "Nutzungsart"));
    }

    /** Issue #15: a delete-only visit removes the pile's GPS row and stems, not the form's, and the overview gets the new totals. */
    @Test
    public void deleteRemovesPileRowsAndOverviewGetsTotals() {
        MantelActivity m = fromOverview();
        pile(m, "20", "30", "40");
        m.findViewById(R.id.btnMantelSpeichern).performClick(); // Neu: Polter 2
        pile(m, "10", "20");
        backToOverview(m);
        m = fromOverview(); // shows Polter 2, the newest
        m.findViewById(R.id.btnMantelSpeichern).performClick(); // Neu: the form shows Polter 3
        shadowOf(m).clickMenuItem(R.id.mnuLoescheDatensatz);
        ok();
        // Neither a GPS row nor sample stems remain for Polter 2, even though the form had moved
        // on to Polter 3.
        assertEquals(0, db.getDataPolterLos("GPS", liste, 2, 1, "_id").getCount() + db.getDataPolterLos("Stichprobe", liste, 2, 1).getCount());
        // Polter 1's two stems are untouched.
        assertEquals(2, db.getDataPolterLos("Stichprobe", liste, 1, 1).getCount());
        backToOverview(m);
        String shown = ListenActivityTest.texts(ListenActivityTest.row(overview.get(), R.id.lvListen, 0));
        // The overview row shows the Festmeter sum of the remaining piles and a Polter count of 1.
        assertTrue(shown, shown.contains("|Fm:" + db.getSum("ErgebnisStichprobe", liste, "Festmeter") + "|Polter:1|"));
    }

    /** Issue #15: "Alle Stämme löschen" on a sample with no stems does nothing. */
    @Test
    public void deleteAllOfEmptySampleDoesNothing() {
        MantelStichprobeActivity s = stichprobe(fromOverview());
        shadowOf(s).clickMenuItem(R.id.mnuLoescheAlleMantel);
        // With no stems, no confirmation dialog is shown and the screen stays open.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(s.isFinishing());
    }
}
