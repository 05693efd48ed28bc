/*
 * Opens FileSelector on a bare activity with a .csv filter and checks what its list shows, how
 * taps move between folders and pick files, and which path reaches the listener. picked collects
 * every path handed to the listener, so its size also shows when nothing was handed on.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J20: the file chooser's listing, moves, name and the path it hands on. */
public class FileSelectorTest extends AppTestBase {

    /**
     * Filled by the listener passed to FileSelector, one entry per handed-on path.
     */
    private final List<String> picked = new ArrayList<>();

    private Dialog open(FileOperation op, String name, String dir) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The last two arguments are the preset file name and the starting folder.
        new FileSelector(a, op, picked::add, new String[]{".csv"}, name, dir).show();
        return ShadowDialog.getLatestDialog();
    }

    private List<Object> items(Dialog d) {
        ListView lv = d.findViewById(R.id.lvFiles);
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) l.add(lv.getItemAtPosition(i));
        return l;
    }

    private void click(Dialog d, String item) {
        shadowOf((ListView) d.findViewById(R.id.lvFiles)).performItemClick(items(d).indexOf(item));
    }

    @Test
    public void listsFoldersAndCsvFilesMovesAndHandsOnThePath() throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "fs");
        new File(dir, "sub").mkdirs();
        // c.txt and noext are files the listing leaves out, and d.csv lies one folder down in sub.
        for (String n : new String[]{"a.csv", "B.CSV", "c.txt", "noext", "sub/d.csv"}) new File(dir, n).createNewFile();

        Dialog d = open(FileOperation.LOAD, "", dir.getPath());
        // ".." comes first and folders get a trailing slash. The .csv filter also matches B.CSV in
        // upper case.
        assertEquals(Arrays.asList("..", "sub/", "a.csv", "B.CSV"), items(d));
        // In LOAD mode the name field is disabled.
        assertFalse(d.findViewById(R.id.etFileName).isEnabled());
        click(d, "sub/");
        // After the move, the path line shows the folder's absolute path.
        assertEquals(new File(dir, "sub").getAbsolutePath(), ((TextView) d.findViewById(R.id.tvFilePath)).getText().toString());
        assertEquals(Arrays.asList("..", "d.csv"), items(d));
        click(d, "..");
        click(d, "a.csv");
        d.findViewById(R.id.btnFileOK).performClick();
        // The listener gets the absolute path, and the dialog closes.
        assertEquals(Arrays.asList(new File(dir, "a.csv").getAbsolutePath()), picked);
        assertFalse(d.isShowing());

        d = open(FileOperation.LOAD, "", dir.getPath());
        d.findViewById(R.id.btnFileAbbrechen).performClick();
        assertFalse(d.isShowing());
        // Cancel closes the dialog without a second call to the listener.
        assertEquals(1, picked.size());
    }

    /** Loading: a file tapped before a move to another folder is not looked for there. */
    @Test
    public void loadDropsTheTappedNameOnAMove() throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "fs");
        new File(dir, "sub").mkdirs();
        for (String n : new String[]{"a.csv", "sub/d.csv"}) new File(dir, n).createNewFile();
        Dialog d = open(FileOperation.LOAD, "", dir.getPath());
        click(d, "a.csv");
        click(d, "sub/");
        d.findViewById(R.id.btnFileOK).performClick();
        // OK does nothing here: the dialog stays open, and the only path handed on is d.csv,
        // tapped after the move.
        assertTrue(d.isShowing());
        click(d, "d.csv");
        d.findViewById(R.id.btnFileOK).performClick();
        assertEquals(Arrays.asList(new File(dir, "sub/d.csv").getAbsolutePath()), picked);
    }

    @Test
    public void saveTakesTheTypedNameInTheDefaultFolder() {
        // An empty folder argument opens the external storage root, and the given name fills the
        // name field.
        Dialog d = open(FileOperation.SAVE, "Liste.csv", "");
        File ext = Environment.getExternalStorageDirectory();
        assertEquals(ext.getAbsolutePath(), ((TextView) d.findViewById(R.id.tvFilePath)).getText().toString());
        EditText et = d.findViewById(R.id.etFileName);
        assertEquals("Liste.csv", et.getText().toString());
        et.setText("neu.csv");
        d.findViewById(R.id.btnFileOK).performClick();
        // The typed name replaces the preset one and is joined to the folder shown.
        assertEquals(Arrays.asList(new File(ext, "neu.csv").getAbsolutePath()), picked);
    }
}
