/*
 * Tests the lot preset screen and the prefill it drives in the entry screens, with standard master
 * data loaded and region 8 passed in. Stored rows are read back from the master data table through
 * rows(), and spinners are set by item text through pick(). One test walks the save button through
 * its new and save states, row selection, long-click update and both delete items. Another
 * switches the preset option on and checks the prefill in log and sample entry. The last opens the
 * screen from the log entry's menu and checks that save, delete-all and export follow the selected
 * row, also on an empty table.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J11: lot presets, and their prefill of the entry screens. */
public class LosVorbelegungActivityTest extends AppTestBase {

    // the entry screens' spinner listeners need the selected view, as on a device
    LosVorbelegungActivity open() {
        // Standard master data fills the spinners that pick() selects from by text.
        loadStandardStammdaten();
        return start(LosVorbelegungActivity.class, new Intent().putExtra("RegionID", 8));
    }

    /** Presets as "Region/Los/Holzart/Sorte/Guete/Laenge/Eingabeart", newest first. */
    static String rows(Context c) {
        // Columns 1 to 7 of each preset row are joined with "/" and rows with a space; trim drops
        // the last space, so an empty table gives "".
        Cursor k = new DBHelper_Stamdaten(c).getAll_FromTable("LosVorbelegung", "_id");
        StringBuilder sb = new StringBuilder();
        while (k.moveToNext())
            for (int i = 1; i < 8; i++) sb.append(k.getString(i)).append(i < 7 ? "/" : " ");
        return sb.toString().trim();
    }

    static void pick(android.app.Activity a, int id, String text) {
        Spinner sp = a.findViewById(id);
        // ArrayAdapter.getPosition finds the item equal to the given text.
        sp.setSelection(((ArrayAdapter) sp.getAdapter()).getPosition(text));
    }

    static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addSelectUpdateDeleteOneAndAll() {
        LosVorbelegungActivity a = open();
        EditText los = a.findViewById(R.id.etVorbelLos), laenge = a.findViewById(R.id.etVorbelLaenge);
        Button bt = a.findViewById(R.id.btnVorbelSpeichern);
        // The region from the RegionID extra is shown in the form.
        assertEquals("8", text(a, R.id.etVorbelID));

        // On a fresh form the first click only prepares a new preset: Los 1 is suggested and the
        // button switches to Speichern.
        bt.performClick();
        assertEquals("1", los.getText().toString());
        assertEquals("Speichern", bt.getText().toString());
        los.setText("");
        bt.performClick();
        // Saving without a Los is refused with a toast.
        assertEquals("Kein Los oder keine Region!", ShadowToast.getTextOfLatestToast());
        los.setText("41");
        pick(a, R.id.spVorbelHolzart, "Buche");
        pick(a, R.id.spVorbelSorte, "L");
        pick(a, R.id.spVorbelGuete, "B");
        ((Spinner) a.findViewById(R.id.spVorbelEingabeart)).setSelection(1);
        laenge.setText("5");
        bt.performClick();
        // After a save the button reads Neu again; its next click suggests Los 42, one above the
        // saved 41.
        assertEquals("Neu", bt.getText().toString());
        bt.performClick();
        assertEquals("42", los.getText().toString());
        bt.performClick();
        idle();
        // Saving the suggestion stored species Fichte, dashes and an empty length, while the
        // chosen Eingabeart 1 stayed.
        assertEquals("8/42/Fichte/-/-//1 8/41/Buche/L/B/5/1", rows(context));

        // a tap on the second row selects it (yellow) and shows it
        ListView lv = a.findViewById(R.id.lvVorbelegung);
        // Position 1 holds the newest preset (42) and position 2 holds 41; the same positions
        // address the list's child views.
        lv.performItemClick(null, 2, 0);
        idle();
        assertEquals("41", los.getText().toString());
        assertEquals("5", laenge.getText().toString());
        assertEquals("Buche", ((Spinner) a.findViewById(R.id.spVorbelHolzart)).getSelectedItem());
        assertEquals(1, ((Spinner) a.findViewById(R.id.spVorbelEingabeart)).getSelectedItemPosition());
        // Only the tapped row is yellow; the other one is white.
        assertEquals(Color.YELLOW, ((ColorDrawable) lv.getChildAt(2).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) lv.getChildAt(1).getBackground()).getColor());

        // long click updates the selected row
        laenge.setText("6");
        pick(a, R.id.spVorbelHolzart, "Eiche");
        // A long click rewrites the selected row in place instead of adding one.
        bt.performLongClick();
        idle();
        assertEquals("8/42/Fichte/-/-//1 8/41/Eiche/L/B/6/1", rows(context));

        // delete the selected (first) row after the confirm dialog
        lv.performItemClick(null, 1, 0);
        idle();
        shadowOf(a).clickMenuItem(R.id.mnuVorbelLoescheLos);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the selected preset's Los.
        assertEquals("Los : 42", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("8/41/Eiche/L/B/6/1", rows(context));
        // After the delete the form shows the remaining preset.
        assertEquals("41", los.getText().toString());

        // delete all of the region: another region's preset stays
        new DBHelper_Stamdaten(context).InsertUpdateLosVorbelegung(false, "5", "0", "7", "Fichte", "-", "-", "3", 0);
        // The region 5 preset added just above must survive deleting all presets of region 8.
        shadowOf(a).clickMenuItem(R.id.mnuVorbelLoescheAlleLose);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Region : 8", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5/7/Fichte/-/-/3/0", rows(context));
        // With region 8 empty the form resets to Los 1 and the Speichern state.
        assertEquals("1", los.getText().toString());
        assertEquals("Speichern", bt.getText().toString());
    }
    @Test
    public void switchedOnPresetsPrefillLogAndSampleEntry() {
        LosVorbelegungActivity a = open();
        DBHelper_Stamdaten db = new DBHelper_Stamdaten(context);
        // Four presets: Los 3 and 6 in region 8 with Eingabeart 0 and 3, Los 4 in region 8 with
        // Eingabeart 2, and Los 5 in region 5.
        db.InsertUpdateLosVorbelegung(false, "8", "0", "3", "Buche", "L", "B", "4.5", 0);
        db.InsertUpdateLosVorbelegung(false, "8", "0", "4", "Eiche", "H", "C", "7", 2);
        db.InsertUpdateLosVorbelegung(false, "5", "0", "5", "Eiche", "H", "C", "7", 0);
        db.InsertUpdateLosVorbelegung(false, "8", "0", "6", "Kiefer", "A", "C", "3", 3);
        // Item 0 of the options menu switches preset use; calling onOptionsItemSelected toggles it
        // and stores pref_Losvorbelegung in the default preferences.
        MenuItem use = shadowOf(a).getOptionsMenu().getItem(0);
        assertFalse(use.isChecked());
        a.onOptionsItemSelected(use);
        assertTrue(use.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_Losvorbelegung", false));
        // A new screen reads the stored preference, so the check mark stays set.
        assertTrue(shadowOf(start(LosVorbelegungActivity.class, new Intent().putExtra("RegionID", 8)))
                .getOptionsMenu().getItem(0).isChecked());

        // log entry (StammActivity, as the list overview starts it): typing a Los prefills
        Intent stamm = new Intent().putExtra("Liste", "L1").putExtra("ID", 1L).putExtra("RegionID", 8).putExtra("bSortiment", false);
        StammActivity s = start(StammActivity.class, stamm);
        EditText los = s.findViewById(R.id.etLos), laenge = s.findViewById(R.id.txtNRLaenge);
        // Setting the Los text alone triggers the prefill of length, species, Sorte and Guete.
        los.setText("3");
        assertEquals("4.5", laenge.getText().toString());
        assertEquals("Buche", ((Spinner) s.findViewById(R.id.spHolzart)).getSelectedItem());
        assertEquals("L", ((Spinner) s.findViewById(R.id.spSorte)).getSelectedItem());
        assertEquals("B", ((Spinner) s.findViewById(R.id.spGuete)).getSelectedItem());
        los.setText("4"); // a stack preset
        los.setText("5"); // another region's preset
        // Los 4 and Los 5 leave the fields unchanged, so the values from Los 3 remain.
        assertEquals("4.5", laenge.getText().toString());
        assertEquals("Buche", ((Spinner) s.findViewById(R.id.spHolzart)).getSelectedItem());

        // sample stems (as MantelActivity starts them): the preset of its Los on opening
        MantelStichprobeActivity m = start(MantelStichprobeActivity.class, new Intent().putExtra("Liste", "L1")
                .putExtra("ID", 1L).putExtra("RegionID", 8).putExtra("Los", "6").putExtra("Polter", "1").putExtra("Aufnahmeart", 2));
        // The sample screen takes its Los from the "Los" extra and prefills on opening, without
        // any typing.
        assertEquals("3", text(m, R.id.etStichLaenge));
        assertEquals("Kiefer", ((Spinner) m.findViewById(R.id.spStichHolzart)).getSelectedItem());
        assertEquals("A", ((Spinner) m.findViewById(R.id.spStichSorte)).getSelectedItem());

        // switched off: no prefill
        a.onOptionsItemSelected(use);
        // The second toggle switched the option off, so a fresh log entry leaves the length empty.
        s = start(StammActivity.class, stamm);
        ((EditText) s.findViewById(R.id.etLos)).setText("3");
        assertEquals("", text(s, R.id.txtNRLaenge));
    }

    /** Issue #14, from the log entry's menu: a long click after a save updates the new preset; delete-all and export take the selected row's region; empty table. */
    @Test
    public void saveSelectsNewPresetAndMenusTakeSelectedRegion() throws Exception {
        StammActivity s = fromOverview(StammActivity.class, R.id.mnuStammholz);
        DBHelper_Stamdaten db = new DBHelper_Stamdaten(context);
        db.InsertUpdateLosVorbelegung(false, "8", "0", "41", "Buche", "L", "B", "5", 0);
        db.InsertUpdateLosVorbelegung(false, "9", "0", "7", "Eiche", "H", "C", "3", 0);
        // The preset screen is opened from the log entry's menu; its intent is kept to reopen the
        // screen below.
        shadowOf(s).clickMenuItem(R.id.mnuStammLosvorbelegung);
        Intent i = shadowOf(s).getNextStartedActivity();
        LosVorbelegungActivity a = start(LosVorbelegungActivity.class, i);
        ListView lv = a.findViewById(R.id.lvVorbelegung);
        Button bt = a.findViewById(R.id.btnVorbelSpeichern);
        // Position 2 is 8/41 because 9/7 was inserted later.
        lv.performItemClick(null, 2, 0); // 8/41
        // With a row selected, the click prepares a new preset; Los 46 is then saved as one,
        // taking region 8 from the selected row.
        bt.performClick();
        ((EditText) a.findViewById(R.id.etVorbelLos)).setText("46");
        bt.performClick();
        ((EditText) a.findViewById(R.id.etVorbelLaenge)).setText("7.5");
        // The long click updates the preset just saved (46 gets 7.5), not the 8/41 row tapped
        // earlier.
        bt.performLongClick();
        idle();
        assertEquals("8/46/Fichte/-/-/7.5/0 9/7/Eiche/H/C/3/0 8/41/Buche/L/B/5/0", rows(context));

        // The new row shifts 9/7 to position 2; waiting one second lets the delayed redraw run
        // before the menu reads the selection.
        lv.performItemClick(null, 2, 0); // 9/7, then the list is drawn again
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shadowOf(a).clickMenuItem(R.id.mnuVorbelLoescheAlleLose);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Delete-all takes region 9 from the selected row, not the region 8 the screen was opened
        // with.
        assertEquals("Region : 9", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("8/46/Fichte/-/-/7.5/0 8/41/Buche/L/B/5/0", rows(context));
        lv.performItemClick(null, 2, 0);
        File f = new File(context.getExternalFilesDir(null), "v.csv");
        // The export is driven through the file listener directly, without the file dialog, and
        // the file holds the selected row's region 8 line.
        a.mSaveFileListener.handleFile(f.getPath());
        assertTrue(Files.readAllLines(f.toPath()).contains("1;8;41;Buche;L;B;5;0;"));

        // no presets: both delete items and a long click do nothing; the export writes its header lines
        db.deleteAllfromTable("LosVorbelegung");
        a = start(LosVorbelegungActivity.class, i);
        shadowOf(a).clickMenuItem(R.id.mnuVorbelLoescheLos);
        shadowOf(a).clickMenuItem(R.id.mnuVorbelLoescheAlleLose);
        // No new dialog appeared; the latest one is still the earlier confirmation.
        assertEquals(d, ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) a.findViewById(R.id.etVorbelLos)).setText("3");
        a.findViewById(R.id.btnVorbelSpeichern).performLongClick();
        // A long click with no row to update adds nothing.
        assertEquals("", rows(context));
        a.mSaveFileListener.handleFile(f.getPath());
        // On an empty table the export still writes three lines, its header lines.
        assertEquals(3, Files.readAllLines(f.toPath()).size());
    }
}
