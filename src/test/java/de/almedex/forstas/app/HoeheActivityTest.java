package de.almedex.forstas.app;

import static de.almedex.forstas.app.SchichtActivityTest.set;
import static de.almedex.forstas.app.SchichtActivityTest.tapRow;
import static de.almedex.forstas.app.SchichtActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8 section heights of a stack, started from and returned to SchichtActivity. */
public class HoeheActivityTest extends AppTestBase {

    Intent started;
    SchichtActivityTest st = new SchichtActivityTest();
    SchichtActivity s;

    /** The sections of a new stack 3 m long, opened by the stack screen's button. */
    HoeheActivity open() {
        st.context = context;
        s = st.schicht();
        set(s, R.id.etSchLaenge, "3");
        return open(s, R.id.btnSchSektion, false);
    }

    HoeheActivity open(SchichtActivity s, int menuOrButton, boolean menu) {
        if (menu) shadowOf(s).clickMenuItem(menuOrButton);
        else s.findViewById(menuOrButton).performClick();
        ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(1, r.requestCode);
        started = r.intent;
        return start(HoeheActivity.class, r.intent);
    }

    void save(HoeheActivity h, String cm) {
        set(h, R.id.etHSektion, cm);
        h.findViewById(R.id.btnHoeheSpeichern).performClick();
    }

    @Test
    public void sectionsGiveMeanHeightRestWidthAndRestVolume() {
        HoeheActivity h = open();
        ListView lv = h.findViewById(R.id.lvSektionen);

        ((Spinner) h.findViewById(R.id.spSektionBreite)).setSelection(1); // 2.0 m
        idle();
        assertEquals("1.0", text(h, R.id.etMesspunkt));
        save(h, "120");
        assertEquals("2.0", text(h, R.id.etBreiteGesamt));
        h.findViewById(R.id.btnHoeheHinzufügen).performClick();
        assertEquals("2", text(h, R.id.etSektionsNR));
        assertEquals("3.0", text(h, R.id.etMesspunkt));
        save(h, "100");
        assertEquals("4.0", text(h, R.id.etBreiteGesamt));
        h.findViewById(R.id.btnHoeheHinzufügen).performClick();
        set(h, R.id.etRestBreite, "0.5");
        assertEquals("4.25", text(h, R.id.etMesspunkt));
        save(h, "80");
        assertEquals("4.5", text(h, R.id.etBreiteGesamt));
        assertFalse(h.findViewById(R.id.btnHoeheHinzufügen).isEnabled());
        tapRow(lv, 1); // the rest saved again keeps the width
        save(h, "80");
        assertEquals("4.5", text(h, R.id.etBreiteGesamt));

        // rows by Messpunkt descending: rest 80, section 2 (100), section 1 (120)
        tapRow(lv, 2);
        assertEquals("100", text(h, R.id.etHSektion));
        assertEquals("3", text(h, R.id.etMesspunkt)); // stored as a number
        assertEquals(Color.YELLOW, ((ColorDrawable) lv.getAdapter().getView(2, null, lv).getBackground()).getColor());
        save(h, "90");
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(context);
        Cursor c = db.getDataPolterLos("Sektionshoehe", st.liste, 1, 1, "Messpunkt");
        c.moveToPosition(1);
        assertEquals(0.9, c.getDouble(c.getColumnIndexOrThrow("Hoehe")), 1e-9);

        // a save selects the first row; delete acts on section 2 once tapped again
        tapRow(lv, 2);
        shadowOf(h).clickMenuItem(R.id.mnuLoescheHoehe);
        MantelActivityTest.ok();
        assertEquals(2, db.getDataPolterLos("Sektionshoehe", st.liste, 1, 1, "Messpunkt").getCount());
        assertEquals("2.5", text(h, R.id.etBreiteGesamt));

        // mean of the full sections only, rest volume = 3 m × 0.8 m × 0.5 m
        shadowOf(h).clickMenuItem(R.id.mnuHoeheOK);
        assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
        Intent out = shadowOf(h).getResultIntent();
        assertEquals(1.2, out.getDoubleExtra("Hoehe", 0), 1e-9);
        assertEquals("2.5", out.getStringExtra("Breite"));
        assertEquals(0.5, out.getDoubleExtra("RestBreite", 0), 1e-9);
        assertEquals(1.2, out.getDoubleExtra("Rest", 0), 1e-9);

        // back in the stack: ((2.5 - 0.5) × 3 × 1.2 + 1.2) × 0.96 = 8.064, saved at once
        shadowOf(s).receiveResult(started, Activity.RESULT_OK, out);
        idle();
        assertEquals("1.200", text(s, R.id.etHoehe));
        assertEquals("8.064", text(s, R.id.etSchErgebnis));
        c = db.getDataStamm("Schichtholz", st.liste);
        c.moveToFirst();
        assertEquals(8.064, c.getDouble(c.getColumnIndexOrThrow("Raummeter")), 1e-9);
        assertEquals(1.2, c.getDouble(c.getColumnIndexOrThrow("RaummeterRest")), 1e-9);
        assertEquals("Neu", text(s, R.id.btnSchSpeichern));

        // reopened, the stored sections give the width and the rest back
        h = open(s, R.id.mnuHoeheEingabe, true);
        assertEquals("2", text(h, R.id.etSektionsNR));
        assertEquals("0.5", text(h, R.id.etRestBreite));
        assertEquals("2.5", text(h, R.id.etBreiteGesamt));
        assertEquals(1, ((Spinner) h.findViewById(R.id.spSektionBreite)).getSelectedItemPosition());
        assertFalse(h.findViewById(R.id.btnHoeheHinzufügen).isEnabled());
        // the shown first row (the rest, in cm) is updated by a save without a tap
        assertEquals("80", text(h, R.id.etHSektion));
        save(h, "70");
        c = db.getDataPolterLos("Sektionshoehe", st.liste, 1, 1, "Messpunkt");
        c.moveToFirst();
        assertEquals(0.7, c.getDouble(c.getColumnIndexOrThrow("Hoehe")), 1e-9);
        assertEquals(2, c.getCount());
        assertEquals("2.5", text(h, R.id.etBreiteGesamt));
    }

    /** Issue #13: after a save or a delete the menu acts on the section shown in yellow. */
    @Test
    public void menuActsOnTheSectionShownAfterSaveAndDelete() {
        HoeheActivity h = open();
        ListView lv = h.findViewById(R.id.lvSektionen);
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(context);
        save(h, "100");
        h.findViewById(R.id.btnHoeheHinzufügen).performClick();
        save(h, "110");
        tapRow(lv, 2); // section 1
        h.findViewById(R.id.btnHoeheHinzufügen).performClick();
        save(h, "120");
        // the new section 3 is the first row, yellow, and the one the dialog names
        Cursor c = db.getDataPolterLos("Sektionshoehe", st.liste, 1, 1, "Messpunkt");
        c.moveToFirst();
        assertEquals(Color.YELLOW, MantelActivityTest.bg(lv, 1));
        shadowOf(h).clickMenuItem(R.id.mnuLoescheHoehe);
        assertEquals("ID : " + c.getLong(c.getColumnIndexOrThrow("_id")),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        MantelActivityTest.ok();

        // tap section 1, delete it; section 2 is shown in yellow and the next delete takes it
        tapRow(lv, 2);
        shadowOf(h).clickMenuItem(R.id.mnuLoescheHoehe);
        MantelActivityTest.ok();
        c = db.getDataPolterLos("Sektionshoehe", st.liste, 1, 1, "Messpunkt");
        c.moveToFirst();
        assertEquals(1.1, c.getDouble(c.getColumnIndexOrThrow("Hoehe")), 1e-9);
        assertEquals("110", text(h, R.id.etHSektion));
        assertEquals(Color.YELLOW, MantelActivityTest.bg(lv, 1));
        shadowOf(h).clickMenuItem(R.id.mnuLoescheHoehe);
        MantelActivityTest.ok();
        assertEquals(0, db.getDataPolterLos("Sektionshoehe", st.liste, 1, 1, "Messpunkt").getCount());
        assertEquals(1, lv.getCount()); // the header alone
    }
}
