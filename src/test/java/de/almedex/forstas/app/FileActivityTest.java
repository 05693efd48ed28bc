/*
 * Loads master data text, split into bracketed sections, into the master database and checks the
 * result in two ways. The first test goes through the overview's file dialog and the list header's
 * region spinner, and the second calls loadFile on strings. NORD describes region 9, and col reads
 * one column or expression for region 9 from a table, so each section can be checked as one
 * string. The second test loads several texts in turn, so each step sees what the earlier loads
 * left.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: master data from a file the user picks (FileActivity.loadFile), and its rules. */
public class FileActivityTest extends AppTestBase {

    /**
     * The Bezeichnung line gives a name and region id. A species line ends in N or L, which the
     * asserts show stored as Nadelholz 1 or 0.
     */
    static final String NORD = "[Bezeichnung]\nNord;9\n[Holzarten]\nFichte;FI;1;N\nEiche;EI;2;L\n"
            + "[Rindenabzuege]\n1;0;1;20;2\n[Sorten]\n-\nL\n[Gueten]\n-\nA\n"
            + "[Einschlagtyp]\nkeine Angabe;-;0\n[Nutzungsart]\nkeine Angabe;-;0\nEndnutzung;EN;1\n";

    private boolean load(String s) {
        return new FileActivity().loadFile("", context, new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
    }

    private String col(String table, String column) {
        // Rows are chosen by _id 9, sorted by the first selected value, and joined with single
        // spaces.
        Cursor c = new DBHelper_Stamdaten(context).getReadableDatabase()
                .rawQuery("select " + column + " from " + table + " where _id = 9 order by 1", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(0)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void secondRegionFromPickedFileIsSelectableInListHeader() throws Exception {
        loadStandardStammdaten();
        // Written to the external storage root, which the load dialog lists.
        Files.write(new File(Environment.getExternalStorageDirectory(), "nord.txt").toPath(),
                NORD.getBytes(StandardCharsets.UTF_8));
        ListenActivity a = start(ListenActivity.class, new Intent());
        shadowOf(a).clickMenuItem(R.id.mnuStammdatenLaden);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.lvFiles);
        for (int i = 0; i < lv.getCount(); i++)
            if ("nord.txt".equals(lv.getItemAtPosition(i))) shadowOf(lv).performItemClick(i);
        d.findViewById(R.id.btnFileOK).performClick();
        assertEquals("Stammdaten eingelesen", ShadowToast.getTextOfLatestToast());

        // ID 0 opens the list header screen with no stored list, and its spinner offers the
        // standard region and Nord.
        ListendatenActivity h = start(ListendatenActivity.class, new Intent().putExtra("ID", 0L));
        Spinner sp = h.findViewById(R.id.spRegion);
        assertEquals(2, sp.getCount());
        // Entries read as the region id, two spaces, then the name.
        assertEquals("9  Nord", sp.getItemAtPosition(1));
        sp.setSelection(1);
        shadowOf(h).clickMenuItem(R.id.Speichern);
        DBHelper_Holzlisten db = new DBHelper_Holzlisten(context);
        // The saved list is looked up under the name "1".
        long id = db.getListeID("Listen", "1");
        h = start(ListendatenActivity.class, new Intent().putExtra("ID", id));
        assertEquals("9  Nord", ((Spinner) h.findViewById(R.id.spRegion)).getSelectedItem());
    }

    @Test
    public void sectionsReplacementOnReloadAndFileWithoutRegion() {
        assertTrue(load(NORD));
        assertEquals("Nord", col("Regionen", "Region"));
        assertEquals("Eiche 0 Fichte 1", col("Holzarten", "Holzart || ' ' || Nadelholz"));
        // RindenID 1, then threshold 0 with 1 and threshold 20 with 2. RD2 reads 0 because the
        // line has no third pair.
        assertEquals("1:0:1:20:2:0", col("Rinden", "RindenID||':'||RD0||':'||Rinde0||':'||RD1||':'||Rinde1||':'||RD2"));
        assertEquals("- L", col("Sorten", "Sorte"));
        assertEquals("- A", col("Gueten", "Guete"));
        assertEquals("keine Angabe", col("Einschlagtypen", "Einschlag"));
        // Kuerzel joined to ListIndex: "-" with 0 and "EN" with 1.
        assertEquals("-0 EN1", col("Nutzungsarten", "Kuerzel || ListIndex"));

        // a reload replaces the region's name, the species it names, and whole Sorten lists
        assertTrue(load("[Bezeichnung]\nNordost;9\n[Holzarten]\nEiche;EI;2;N\n[Sorten]\nIS\n"));
        assertEquals("Nordost", col("Regionen", "Region"));
        // Eiche changes from L to N, and Fichte is kept even though the new file does not name it.
        assertEquals("Eiche 1 Fichte 1", col("Holzarten", "Holzart || ' ' || Nadelholz"));
        assertEquals("IS", col("Sorten", "Sorte"));
        // The reload has no Gueten section, so the region keeps its earlier rows there.
        assertEquals("- A", col("Gueten", "Guete"));

        // Without a Bezeichnung section, loadFile returns false and shows a toast.
        assertFalse(load("[Holzarten]\nTanne;TA;1;N\nBirke;BI;4;L\n"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Keine Region gefunden"));

        // a line with too few fields ends the load with a toast and keeps the region's rows
        assertFalse(load("[Bezeichnung]\nNord;9\n[Sorten]\nX\n[Einschlagtyp]\nkurz\n"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("out of bounds"));
        // The file's Sorten section (X) came before the failing line, yet region 9 still holds IS,
        // so nothing of that file was written.
        assertEquals("Nordost", col("Regionen", "Region"));
        assertEquals("IS", col("Sorten", "Sorte"));
    }
}
