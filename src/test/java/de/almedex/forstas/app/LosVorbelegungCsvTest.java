/*
 * Robolectric tests that export the lot presets of region 8 to a CSV file through the file chooser
 * dialog and read such files back in. Setup runs the import task inline, loads the master data and
 * inserts two presets. open() starts the screen with RegionID 8. items() and tap() drive the
 * chooser's list by entry text. importFile() writes a file and passes its path straight to the
 * screen's load listener, bypassing the dialog. One test makes a full round trip through a
 * subfolder; the other checks that imported rows take the screen's region and that a faulty file
 * leaves the table as it was.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J12: lot presets CSV export and import through the menu and the file chooser. */
public class LosVorbelegungCsvTest extends AppTestBase {

    /**
     * Header lines that come before the column line in an import file. The export check compares
     * lines from the second one on, so the first header line is never compared.
     */
    static final String HEAD = "ForstAS;de.almedex.forstas.app;0.0.999;01.01.2024\nDateiname;Losvorbelegung\n";
    /**
     * Column line expected right after the file-name line. The second test shows that a file
     * without it replaces nothing.
     */
    static final String COLS = "_id;Region;Los;Holzart;Sorte;Guete;Laenge;Eingabeart;Zusatz";

    LosVorbelegungActivity a;

    @Before
    public void presets() {
        // the import task runs at once; its result is posted to the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loadStandardStammdaten();
        DBHelper_Stamdaten db = new DBHelper_Stamdaten(context);
        // Two presets in region 8, Los 3 and Los 4, with Eingabeart 1 and 2. The export expects
        // them newest id first: 2 for the Eiche row, then 1 for the Buche row.
        db.InsertUpdateLosVorbelegung(false, "8", "0", "3", "Buche", "L", "B", "4.5", 1);
        db.InsertUpdateLosVorbelegung(false, "8", "0", "4", "Eiche", "H", "C", "7", 2);
    }

    LosVorbelegungActivity open() {
        // The screen reads its region from the RegionID extra. That region is both the one
        // exported and the one given to imported rows.
        return a = start(LosVorbelegungActivity.class, new Intent().putExtra("RegionID", 8));
    }

    /**
     * Returns the chooser's entries in list order, so a test can find an entry by its text.
     * Folders end in "/" and ".." is the entry that leads up.
     */
    static List<Object> items(Dialog d) {
        ListView lv = d.findViewById(R.id.lvFiles);
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) l.add(lv.getItemAtPosition(i));
        return l;
    }

    static void tap(Dialog d, String item) {
        // Clicks the entry equal to the given text at the position items() reports for it.
        shadowOf((ListView) d.findViewById(R.id.lvFiles)).performItemClick(items(d).indexOf(item));
    }

    void importFile(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Calls the screen's file listener directly with the path instead of going through the
        // chooser. idle() then runs the result posted to the main looper, so the toast and the
        // table can be checked.
        a.mLoadFileListenerLovVorbelgung.handleFile(f.getPath());
        idle();
    }

    @Test
    public void exportToChosenFileAndImportItBack() throws Exception {
        File ext = Environment.getExternalStorageDirectory(), dir = new File(ext, "Forst"), sub = new File(dir, "sub");
        sub.mkdirs();
        // The Listenpfad preference decides the folder where the export dialog opens; the
        // assertion below expects that folder.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_Listenpfad", dir.getPath()).commit();
        open();

        shadowOf(a).clickMenuItem(R.id.mnuVorbelExportCSV);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(dir.getAbsolutePath(), ((TextView) d.findViewById(R.id.tvFilePath)).getText().toString());
        EditText name = d.findViewById(R.id.etFileName);
        // The default file name joins "Losvorbelegung_ForstAS" with region 8.
        assertEquals("Losvorbelegung_ForstAS8.csv", name.getText().toString());
        // Moves into the subfolder before renaming, so the file is written to
        // Forst/sub/vorbel.csv.
        tap(d, "sub/");
        name.setText("vorbel.csv");
        d.findViewById(R.id.btnFileOK).performClick();
        File f = new File(sub, "vorbel.csv");
        assertEquals("Save: " + f.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(f.toPath());
        // Data rows come newest id first, and each ends in a semicolon that leaves the Zusatz
        // field empty.
        assertEquals(Arrays.asList("Dateiname;Losvorbelegung", COLS, "2;8;4;Eiche;H;C;7;2;", "1;8;3;Buche;L;B;4.5;1;"),
                lines.subList(1, lines.size()));

        // A second .csv file and a .txt file in the folder. The listing below shows only the up
        // entry and the .csv files, sorted by name.
        new File(sub, "andere.csv").createNewFile();
        new File(sub, "notiz.txt").createNewFile();
        // Empties the table so that only the imported rows are present afterwards.
        new DBHelper_Stamdaten(context).deleteAllfromTable("LosVorbelegung");
        shadowOf(a).clickMenuItem(R.id.mnuVorbelImportCSV);
        d = ShadowDialog.getLatestDialog();
        // The import chooser opens at the external storage root, not at the Listenpfad folder, so
        // the test walks down two levels.
        assertEquals(ext.getAbsolutePath(), ((TextView) d.findViewById(R.id.tvFilePath)).getText().toString());
        tap(d, "Forst/");
        tap(d, "sub/");
        assertEquals(Arrays.asList("..", "andere.csv", "vorbel.csv"), items(d));
        tap(d, "vorbel.csv");
        d.findViewById(R.id.btnFileOK).performClick();
        idle();
        assertEquals("Losvorbelegung eingelesen ", ShadowToast.getTextOfLatestToast());
        // Both presets come back from the file with region 8.
        assertEquals("8/3/Buche/L/B/4.5/1 8/4/Eiche/H/C/7/2", LosVorbelegungActivityTest.rows(context));
        // The screen's list has three entries for the two presets, and the Los field shows 3.
        assertEquals(3, ((ListView) a.findViewById(R.id.lvVorbelegung)).getCount());
        assertEquals("3", ((TextView) a.findViewById(R.id.etVorbelLos)).getText().toString());
    }

    @Test
    public void importTagsRowsWithTheScreensRegionAndReportsFaults() throws Exception {
        open();
        File f = new File(context.getExternalFilesDir(null), "v.csv");

        // without the "_id" header line nothing is replaced
        importFile(f, HEAD + "1;5;7;Fichte;L;A;4;0;\n");
        // No column line in the file: an error toast appears and both presets stay.
        assertEquals("Fehler beim einlesen \n", ShadowToast.getTextOfLatestToast());
        assertEquals("8/4/Eiche/H/C/7/2 8/3/Buche/L/B/4.5/1", LosVorbelegungActivityTest.rows(context));

        // another region's file: its rows replace the presets under this screen's region
        importFile(f, HEAD + COLS + "\n1;5;7;Fichte;L;A;4;0;\n2;5;8;Kiefer;-;B;3;3;\n");
        assertEquals("Losvorbelegung eingelesen ", ShadowToast.getTextOfLatestToast());
        // Rows from region 5 are stored under region 8 and replace the earlier presets.
        assertEquals("8/8/Kiefer/-/B/3/3 8/7/Fichte/L/A/4/0", LosVorbelegungActivityTest.rows(context));

        // a row that fails to parse
        importFile(f, HEAD + COLS + "\n1;5;7;Fichte;L;A;4;x;\n");
        // "x" in the Eingabeart column fails number parsing. The toast carries the exception name,
        // and the rows from the previous import stay.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fehler beim einlesen \nFehler java.lang.NumberFormatException"));
        assertEquals("8/8/Kiefer/-/B/3/3 8/7/Fichte/L/A/4/0", LosVorbelegungActivityTest.rows(context));
    }
}
