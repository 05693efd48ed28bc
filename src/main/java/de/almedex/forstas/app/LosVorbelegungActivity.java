/*
 * Lets the user keep lot presets (LosVorbelegung rows) for the region passed in the starting
 * intent. The screen shows a list of all stored presets, an edit form of text fields and spinners,
 * and one button that switches between preparing a new preset and saving it. The spinner choices
 * come from the region's master-data tables, and a list click loads the chosen row into the form
 * through ShowData. The handlers share the cursor curLosVorbel, the selected row iCursorPosition
 * and the button mode bNeuerDatensatz, and each write re-queries the table and swaps the new
 * cursor into the adapter. The options menu toggles whether presets are used, deletes one or all
 * presets, and exports or imports them as CSV, with import results arriving later in
 * onProcessFinish.
 */
package de.almedex.forstas.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AsyncResponse so that the CSV import task can report its result back through
 * onProcessFinish.
 */
public class LosVorbelegungActivity extends AppCompatActivity implements AsyncResponse {
    private EditText etRegionID;
    private EditText etLaenge;
    private EditText etLos;
    private Spinner spGuete;
    private Spinner spSorte;
    private Spinner spHolzart;
    private Spinner spEingabeArt;
    private Button btNSpeichern;
    private InputMethodManager imm;
    /**
     * Cursor over every LosVorbelegung row. It is replaced after each insert, update, delete or
     * import and handed to the adapter with changeCursor, so handlers must read this field again
     * rather than keep an older cursor.
     */
    private Cursor curLosVorbel;
    private ListView lvLosVorbel;

    private LosVorbelegungCursorAdapter lvcAdapter;
    private ArrayAdapter adapterHolzart;
    private ArrayAdapter adapterSorte;
    private ArrayAdapter adapterGuete;
    private ArrayAdapter adapterEingabeart;
    /**
     * Zero-based row of curLosVorbel that is selected. List positions are one higher because of
     * the header view.
     */
    private Integer iCursorPosition;
    /**
     * True while the button shows the "new" label; the next click then prepares the form for a new
     * preset instead of saving.
     */
    private boolean bNeuerDatensatz = true;
    /**
     * The 99 is replaced in onCreate by the intent extra, and Bundle.getInt yields 0 if that key
     * is absent.
     */
    private int RegionID = 99;
    /**
     * Built during field initialization with the activity as its context, before onCreate runs.
     */
    private DBHelper_Stamdaten dbStammdaten = new DBHelper_Stamdaten(this);
    private long lgActualID;
    /**
     * Plays the feedback sound. Each use releases the current player and creates a new one, and
     * onDestroy releases the last one.
     */
    private MediaPlayer tap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_los_vorbelegung);

        tap = MediaPlayer.create(this, R.raw.beep_07);

        etRegionID = (EditText) findViewById(R.id.etVorbelID);
        etLaenge = (EditText) findViewById(R.id.etVorbelLaenge);
        etLos = (EditText) findViewById(R.id.etVorbelLos);
        btNSpeichern = (Button) findViewById(R.id.btnVorbelSpeichern);

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras with RegionID. The region filters the spinner
        // lists, names the export file and is stored with each new preset.
        RegionID = extras.getInt("RegionID");

        setTitle(getResources().getString(R.string.app_name) + " Los Vorbelegung");

        etRegionID.setText(String.valueOf(RegionID));

        spHolzart = (Spinner) findViewById(R.id.spVorbelHolzart);
        // Spinner contents are loaded once here for this region. ShowData later matches stored
        // strings against these adapters, and getPosition returns -1 for a value that is not in
        // the list.
        ArrayList<String> holzArten = dbStammdaten.getAll_fromTable("Holzarten", RegionID, "Holzart", "ListIndex");
        adapterHolzart = new ArrayAdapter(this, R.layout.spinner_item, holzArten);
        spHolzart.setAdapter(adapterHolzart);

        spSorte = (Spinner) findViewById(R.id.spVorbelSorte);
        ArrayList<String> sorten = dbStammdaten.getAll_fromTable("Sorten", RegionID, "Sorte", "Sorte");
        adapterSorte = new ArrayAdapter(this, R.layout.spinner_item, sorten);
        spSorte.setAdapter(adapterSorte);

        spGuete = (Spinner) findViewById(R.id.spVorbelGuete);
        ArrayList<String> guete = dbStammdaten.getAll_fromTable("Gueten", RegionID, "Guete", "Guete");
        adapterGuete = new ArrayAdapter(this, R.layout.spinner_item, guete);
        spGuete.setAdapter(adapterGuete);

        // Only the position in this fixed array is stored, in column Eingabeart: 0 means ALLE and
        // 3 means Mantel. Reordering the array changes the meaning of rows that are already saved.
        String[] EingabeArtValues = new String[]{"ALLE", "Stamm", "Schicht", "Mantel"};
        spEingabeArt = (Spinner) findViewById(R.id.spVorbelEingabeart);
        adapterEingabeart = new ArrayAdapter(this, R.layout.spinner_item, EingabeArtValues);
        spEingabeArt.setAdapter(adapterEingabeart);

        // List of all Losvorbelegungen
        lvLosVorbel = (ListView) findViewById(R.id.lvVorbelegung);
        curLosVorbel = dbStammdaten.getAll_FromTable("LosVorbelegung", "_id");
        // ShowData reads the current row, so the cursor is placed on the first row before the
        // first call.
        curLosVorbel.moveToFirst();

        lvLosVorbel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvcAdapter = new LosVorbelegungCursorAdapter(this, curLosVorbel, 0);

        // header row above the list
        lvLosVorbel.addHeaderView(LayoutInflater.from(this).inflate(R.layout.los_vorbelegung_liste, null, false));

        // Row 0 is the preset selected at start, matching the row that ShowData loads just below.
        iCursorPosition = 0;
        lvcAdapter.SetSelected(iCursorPosition);

        lvLosVorbel.setAdapter(lvcAdapter);
        // With an empty table the form shows only the region and blank fields.
        if (curLosVorbel.getCount() > 0) ShowData();
        bNeuerDatensatz = true;
        btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etLos, InputMethodManager.SHOW_IMPLICIT);

        // Button click
        btNSpeichern.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // neuer Datensatz ?
                if (bNeuerDatensatz) {
                    // Builds the next preset from the one shown, with the lot number raised by
                    // one. The button then switches to save mode, so the second click stores the
                    // preset. NeuerDatensatz parses etLos, so that field must hold an integer
                    // here.
                    NeuerDatensatz();
                    bNeuerDatensatz = false;
                    btNSpeichern.setText(getResources().getText(R.string.txtBtnSpeichern));
                } else {
                    // Daten speichern
                    if ((etLos.getText().length() > 0) && (etRegionID.getText().length() > 0)) {
                        // Inserts a row, with update set to false and the fixed id "0". The region
                        // stored is the RegionID field from the intent; the etRegionID text only
                        // has to be non-empty to pass the check.
                        dbStammdaten.InsertUpdateLosVorbelegung(false,
                                String.valueOf(RegionID),
                                "0",
                                etLos.getText().toString(),
                                spHolzart.getSelectedItem().toString(),
                                spSorte.getSelectedItem().toString(),
                                spGuete.getSelectedItem().toString(),
                                etLaenge.getText().toString(),
                                spEingabeArt.getSelectedItemPosition());
                        // Re-queries so the list shows the new row. changeCursor also closes the
                        // old cursor.
                        curLosVorbel = dbStammdaten.getAll_FromTable("LosVorbelegung", "_id");
                        lvcAdapter.changeCursor(curLosVorbel);
                        // The new preset is listed first and becomes the selected row.
                        iCursorPosition = 0;
                        lvcAdapter.SetSelected(iCursorPosition);
                        lvcAdapter.notifyDataSetChanged();

                        // Tapafon
                        tap.release();
                        // A fresh player is created for each sound, and beep_07 plays when a
                        // preset has been stored.
                        tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                        tap.start();

                        bNeuerDatensatz = true;
                        btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                    } else {
                        // Tapafon
                        tap.release();
                        // button_3 plays when the Los or region field is empty, and nothing is
                        // written in that case.
                        tap = MediaPlayer.create(getApplicationContext(), R.raw.button_3);
                        tap.start();

                        ShowMessage("Kein Los oder keine Region!");
                    }
                }
            }
        });

        // Button LongClick : Datensatz updaten
        btNSpeichern.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click updates the row at iCursorPosition, identified by cursor column
                // 0. The cursor is repositioned first because swapping or re-querying may have
                // moved it. With no rows there is nothing to update.
                if (!curLosVorbel.moveToPosition(iCursorPosition)) return true;
                if ((etLos.getText().length() > 0) && (etRegionID.getText().length() > 0)) {
                    // Updates the selected row, with update set to true and the row id read from
                    // column 0. The form values replace that row's fields.
                    dbStammdaten.InsertUpdateLosVorbelegung(true,
                            String.valueOf(RegionID),
                            curLosVorbel.getString(0),
                            etLos.getText().toString(),
                            spHolzart.getSelectedItem().toString(),
                            spSorte.getSelectedItem().toString(),
                            spGuete.getSelectedItem().toString(),
                            etLaenge.getText().toString(),
                            spEingabeArt.getSelectedItemPosition());
                    // After the re-query iCursorPosition is left as it was, so the same index
                    // stays selected.
                    curLosVorbel = dbStammdaten.getAll_FromTable("LosVorbelegung", "_id");
                    lvcAdapter.changeCursor(curLosVorbel);
                    lvcAdapter.notifyDataSetChanged();
                    // After an update the button returns to new mode.
                    bNeuerDatensatz = true;

                    // Tapafon
                    tap.release();
                    tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                    tap.start();

                    btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                } else {
                    // Tapafon
                    tap.release();
                    tap = MediaPlayer.create(getApplicationContext(), R.raw.button_3);
                    tap.start();

                    ShowMessage("Kein Los oder keine Region!");
                }

                return true;
            }
        });

		/* Click in der Liste */
        lvLosVorbel.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row and is ignored. List position 3, for example, maps
                // to cursor row 2.
                if (position > 0) {
                    iCursorPosition = position - 1;
                    lvcAdapter.SetSelected(iCursorPosition);
                    lvcAdapter.notifyDataSetChanged();
                    ShowData();
                    // Showing a row puts the button back into new mode, so the next click prepares
                    // a new preset from the shown one.
                    bNeuerDatensatz = true;
                    btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                }
            }
        });

        etLos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the soft keyboard again on each tap into the Los field.
                imm.showSoftInput(etLos, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        etLaenge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imm.showSoftInput(etLaenge, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Clears the length and resets Guete, Sorte and Holzart to their first entry, while the region
     * and Eingabeart stay as they were. Integer.parseInt throws if etLos is empty or not an
     * integer; a value of "41" becomes "42".
     */
    private void NeuerDatensatz() {
        etLaenge.setText("");
        int iLnr = Integer.parseInt(etLos.getText().toString());
        ++iLnr;
        etLos.setText(String.valueOf(iLnr));
        spGuete.setSelection(0);
        spSorte.setSelection(0);
        spHolzart.setSelection(0);
    }

    /**
     * Copies the row the cursor currently points at into the form, so callers must position
     * curLosVorbel first. Holzart, Guete and Sorte are stored as strings and mapped to spinner
     * positions through their adapters. Eingabeart is stored as a position and used directly. The
     * row id is kept in lgActualID.
     */
    private void ShowData() {
        lgActualID = curLosVorbel.getLong(curLosVorbel.getColumnIndexOrThrow("_id"));
        etRegionID.setText(curLosVorbel.getString(curLosVorbel.getColumnIndexOrThrow("Region")));
        etLaenge.setText(curLosVorbel.getString(curLosVorbel.getColumnIndexOrThrow("Laenge")));
        etLos.setText(curLosVorbel.getString(curLosVorbel.getColumnIndexOrThrow("Los")));
        spHolzart.setSelection(adapterHolzart.getPosition(curLosVorbel.getString(curLosVorbel.getColumnIndexOrThrow("Holzart"))));
        spEingabeArt.setSelection(curLosVorbel.getInt(curLosVorbel.getColumnIndexOrThrow("Eingabeart")));
        spGuete.setSelection(adapterGuete.getPosition(curLosVorbel.getString(curLosVorbel.getColumnIndexOrThrow("Guete"))));
        spSorte.setSelection(adapterSorte.getPosition(curLosVorbel.getString(curLosVorbel.getColumnIndexOrThrow("Sorte"))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_losvorbelegung, menu);

        // Losvorbelegung verwenden
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(LosVorbelegungActivity.this);
        // The check mark of the first menu item mirrors the stored preference, which defaults to
        // false.
        menu.getItem(0).setChecked(sPrefs.getBoolean("pref_Losvorbelegung", false));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mnuVerwendeVorbelegung) {
            // The check state is flipped by hand and written with commit, which saves it
            // synchronously before the handler goes on.
            item.setChecked(!item.isChecked());
            SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(LosVorbelegungActivity.this);
            SharedPreferences.Editor editor = sPrefs.edit();
            editor.putBoolean("pref_Losvorbelegung", item.isChecked());
            editor.commit();
        }

        // Offered only when at least one row exists. The dialog names the Los of the selected row.
        if (id == R.id.mnuVorbelLoescheLos && curLosVorbel.getCount() > 0) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Los wirkliche löschen ?");
            curLosVorbel.moveToPosition(iCursorPosition);
            builder1.setMessage("Los : " + curLosVorbel.getString(curLosVorbel.getColumnIndexOrThrow("Los")));
            builder1.setCancelable(true);

            builder1.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The count is checked again when the user confirms.
                            if (curLosVorbel.getCount() > 0) {
                                // Delete Los from table
                                curLosVorbel.moveToPosition(iCursorPosition);
                                // Deletes the row by the _id taken from column 0 of the selected
                                // row.
                                dbStammdaten.deleteDatensatzColumnLong("LosVorbelegung", "_id", curLosVorbel.getLong(0));

                                curLosVorbel = dbStammdaten.getAll_FromTable("LosVorbelegung", "_id");
                                lvcAdapter.changeCursor(curLosVorbel);
                                if (curLosVorbel.getCount() > 0) {
                                    // The selection moves back one row, or stays at 0; deleting
                                    // row 3 of 5, for example, selects row 2. If the table is now
                                    // empty, the form keeps the deleted values.
                                    if (iCursorPosition > 0) --iCursorPosition;
                                    curLosVorbel.moveToPosition(iCursorPosition);
                                    lvcAdapter.SetSelected(iCursorPosition);
                                    ShowData();
                                }
                                lvcAdapter.notifyDataSetChanged();
                            }
                            dialog.cancel();
                        }
                    }
            );
            builder1.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }

        // Deletes every preset whose Region equals the number in etRegionID. After ShowData that
        // field holds the selected row's region, which is not necessarily RegionID.
        if (id == R.id.mnuVorbelLoescheAlleLose && curLosVorbel.getCount() > 0) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Alle Los wirkliche löschen ?");
            // The region shown comes from the selected row.
            curLosVorbel.moveToPosition(iCursorPosition);
            builder1.setMessage("Region : " + curLosVorbel.getString(curLosVorbel.getColumnIndexOrThrow("Region")));
            builder1.setCancelable(true);

            builder1.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (curLosVorbel.getCount() > 0) {
                                // delete all Lose from RegionID
                                dbStammdaten.deleteDatensatzColumnLong("LosVorbelegung", "Region", Integer.parseInt(etRegionID.getText().toString()));

                                // refresh the listview
                                curLosVorbel = dbStammdaten.getAll_FromTable("LosVorbelegung", "_id");
                                lvcAdapter.changeCursor(curLosVorbel);

                                // Los auf 1 setzen
                                etLos.setText("0");
                                // Los is set to "0" and NeuerDatensatz raises it to 1. The button
                                // is put into save mode, so the next click stores lot 1.
                                bNeuerDatensatz = false;
                                btNSpeichern.setText(getResources().getText(R.string.txtBtnSpeichern));
                                NeuerDatensatz();

                            }
                            dialog.cancel();
                        }
                    }
            );
            builder1.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );
            AlertDialog alert11 = builder1.create();
            alert11.show();

            return true;
        }

        if (id == R.id.mnuVorbelExportCSV) {
            SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            String sDirectory = sPrefs.getString("pref_Listenpfad", "");
            // For RegionID 7 the suggested name is Losvorbelegung_ForstAS7.csv. The folder is
            // taken from the pref_Listenpfad setting, and is empty if that setting is not set.
            String sFile = "Losvorbelegung_ForstAS" + String.valueOf(RegionID) + ".csv";
            String[] mFileFilterSave = {".csv"};
            new FileSelector(LosVorbelegungActivity.this, FileOperation.SAVE, mSaveFileListener, mFileFilterSave, sFile, sDirectory).show();
        }

        if (id == R.id.mnuVorbelImportCSV) {
            String[] mFileFilterLoadCSV = {".csv"};
            // The chosen file goes to mLoadFileListenerLovVorbelgung, which starts the import
            // task.
            new FileSelector(LosVorbelegungActivity.this, FileOperation.LOAD, mLoadFileListenerLovVorbelgung, mFileFilterLoadCSV, "", "").show();
        }


        if (id == R.id.mnuZurueck) {
            // Leaves the screen as the back key would.
            super.onBackPressed();
            return true;
        }

        // The branches other than delete-all and back fall through to here.
        return super.onOptionsItemSelected(item);
    }

    public void ShowMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Called by the import task when it finishes. Any result containing "OK" counts as success;
     * the list is then re-queried, and its first row, if any, is selected and shown. Any other
     * result is shown as an error.
     */
    public void onProcessFinish(String result) {
        if (result.contains("OK")) {
            Toast.makeText(this, "Losvorbelegung eingelesen ", Toast.LENGTH_LONG).show();
            // refresh the listview
            curLosVorbel = dbStammdaten.getAll_FromTable("LosVorbelegung", "_id");
            lvcAdapter.changeCursor(curLosVorbel);

            iCursorPosition = 0;
            if (curLosVorbel.getCount() > 0) {
                curLosVorbel.moveToFirst();
                lvcAdapter.SetSelected(0);
                lvcAdapter.notifyDataSetChanged();
                ShowData();
            }

        } else {
            Toast.makeText(this, "Fehler beim einlesen \n" + result, Toast.LENGTH_LONG).show();
        }
    }

    OnHandleFileListener mLoadFileListenerLovVorbelgung = new OnHandleFileListener() {
        @Override
        public void handleFile(String filePath) {
            File f = new File(filePath);
            // Runs the import as a background task with this activity as its AsyncResponse
            // receiver, passing RegionID. The list is refreshed later in onProcessFinish, not
            // here.
            new ImportLosvorbelegungCSVTask(LosVorbelegungActivity.this, LosVorbelegungActivity.this, f, RegionID).execute();
        }
    };


    OnHandleFileListener mSaveFileListener = new OnHandleFileListener() {
        @Override
        public void handleFile(String filePath) {
            File file = new File(filePath);

            ExportLosvorbelgungCSVTask exportDatabaseCSVTask = new ExportLosvorbelgungCSVTask();
            // doInBackground is called directly, so the export runs on the UI thread before this
            // method returns. The region comes from the selected row, or from RegionID when the
            // table is empty. An empty result string counts as success.
            String e = exportDatabaseCSVTask.doInBackground(LosVorbelegungActivity.this.getBaseContext(), file, "Losvorbelegung", curLosVorbel.moveToPosition(iCursorPosition) ? curLosVorbel.getLong(curLosVorbel.getColumnIndexOrThrow("Region")) : RegionID);
            if (e != "") {
                Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_LONG).show();

                // Tapafon
                tap.release();
                tap = MediaPlayer.create(getApplicationContext(), R.raw.button_3);
                tap.start();
            } else {
                // Tapafon
                tap.release();
                tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                tap.start();
                Toast.makeText(getApplicationContext(), "Save: " + filePath, Toast.LENGTH_SHORT).show();

                // Mail senden ?
                SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(LosVorbelegungActivity.this);
                // After an export the file is offered for email only if pref_SendListeEmail is on,
                // addressed to pref_EmailAdresse.
                if (sPrefs.getBoolean("pref_SendListeEmail", false))
                    SendFile_Email(file, sPrefs.getString("pref_EmailAdresse", ""));
            }

        }
    };

    /**
     * Opens an app chooser for an ACTION_SEND intent with the file attached as a file Uri. Any
     * Throwable raised while building or starting the intent ends in a toast instead of a crash.
     */
    private void SendFile_Email(File file, String sEmailAdress) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sEmailAdress});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Losvorbelegung ForstAS " + file.getName());
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hier noch Bemerkungen");
            startActivity(Intent.createChooser(emailIntent, "Sending email..."));
        } catch (Throwable t) {
            Toast.makeText(getBaseContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    void onTaskEndWithResult(int success) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last player created by the sound handlers.
        tap.release();
    }
}
