/*
 * Lets the user enter, review and delete the ErgebnisStichprobe rows of one list, whose ListenID,
 * title and RegionID arrive as intent extras, with one row per Los and Polter pair. The rows are
 * shown in a ListView with a header, and the selected row is copied into the edit fields by
 * ShowData. The averages (Festmeter, Durchmesser, Laenge) come back from MantelStichprobeActivity
 * through onActivityResult, and the total Festmeter is derived as the average times the total
 * count. Saving writes a GPS storage row and the result row through DBHelper_Holzlisten, then
 * reloads the cursor. bNeuerDatensatz switches the save button between showing a stored row
 * ("Neu") and fresh input ("Speichern"), and bDatenNeu decides whether the list-view menu item
 * returns totals to the caller.
 */
package de.almedex.forstas.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MantelActivity extends AppCompatActivity {
    /**
     * Beep player; once released a MediaPlayer cannot be started again, so each sound releases it
     * and creates a new one before playing, and onDestroy releases the last one.
     */
    private MediaPlayer tap;
    private ListView lvMantel;
    private Button btNSpeichern, btNMantelStaemme;
    private EditText etLaengeAvg, etDurchmesserAvg, etFestmeterAvg, etFestmeter, etStueckErfasst, etStueckGesamt, etLos, etPolter;
    private Spinner spEinschlag, spNutzung;
    private TextView tvEinschlag, tvNutzung;
    /**
     * Cursor over the ErgebnisStichprobe rows of ListenID, shared with the list adapter; it is
     * replaced after every save and delete and closed in onDestroy.
     */
    private Cursor curMantel;
    private InputMethodManager imm;
    private MantelErgebnisCursorAdapter mvcAdapter;
    /**
     * ListenID is the list from the intent. lgActualID is the _id of the row shown by ShowData; it
     * is passed as a string to insertUpdateMantel and replaced by that call's return value.
     */
    private long ListenID, lgActualID;
    /**
     * Cursor index of the selected row, without the header row of the ListView.
     */
    private Integer iCursorPosition;
    private String sTitle;
    /**
     * Overwritten in onCreate with the intent's RegionID; getInt yields 0 when that extra is
     * missing, so 99 holds only until onCreate runs.
     */
    private int RegionID = 99;
    private ArrayAdapter adapterEinschlag, adapterNutzung;
    private ScrollView svScreen;
    /**
     * Intents are created on first use and reused, and their extras are overwritten on each
     * launch.
     */
    private Intent intData, intMantel, intGPS, intDataMantel, intEinstellungen;
    /**
     * dMittelwertFestmeter is the average Festmeter per stem; a value above 0 enables the
     * count-based total and is required by CheckEingabe when saving. The other two averages are
     * only written into their fields.
     */
    private Double dMittelwertFestmeter =0.0, dMittelwertLaenge  = 0.0, dMittelwertDurchmesser=0.0;
    /**
     * bNoCalculation stops the count watcher while fields are filled from the database.
     * bNeuerDatensatz is true while a stored row is shown (button "Neu") and false for fresh
     * input. bDatenNeu becomes true after any save or delete.
     */
    private boolean bNoCalculation = false, bNeuerDatensatz=false, bDatenNeu=false;
    private Berechnung berechnung = new Berechnung();
    private DBHelper_Stamdaten dbStammdaten = new DBHelper_Stamdaten(this);
    private DBHelper_Holzlisten dbMantel = new DBHelper_Holzlisten(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mantel);


        // Adds a right-aligned icon as a custom view to the action bar, keeping the existing
        // display options.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        Context context = actionBar.getThemedContext();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.mantel);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        layoutParams.rightMargin = 30;
        imageView.setLayoutParams(layoutParams);
        actionBar.setCustomView(imageView);

        tap = MediaPlayer.create(this, R.raw.beep_07);
        etLaengeAvg = (EditText) findViewById(R.id.etMantelLängeAvg);
        etDurchmesserAvg = (EditText) findViewById(R.id.etMantelDurchmesserAvg);
        etFestmeterAvg = (EditText) findViewById(R.id.etMantelFestmAvg);
        etFestmeter = (EditText) findViewById(R.id.etMantelFestmGes);
        etStueckErfasst = (EditText) findViewById(R.id.etMantelStueckErfasst);
        etStueckGesamt = (EditText) findViewById(R.id.etMantelStueckGesamt);
        etLos = (EditText) findViewById(R.id.etMantelLos);
        etPolter = (EditText) findViewById(R.id.etMantelPolter);
        btNSpeichern = (Button) findViewById(R.id.btnMantelSpeichern);
        lvMantel = (ListView) findViewById(R.id.lvMantel);
        tvEinschlag = (TextView) findViewById(R.id.tvMantelEinschlagtyp);
        tvNutzung = (TextView) findViewById(R.id.tvMantelNutzungsart);
        svScreen = (ScrollView) findViewById(R.id.svStamm);
        btNMantelStaemme = (Button) findViewById(R.id.btnMantelStaemme);
        // getExtras returns null when the caller passed no extras, which would make the next lines
        // fail, so callers must supply Liste, ID and RegionID.
        Bundle extras = getIntent().getExtras();
        sTitle = extras.getString("Liste");
        ListenID = extras.getLong("ID");
        RegionID = extras.getInt("RegionID");
        this.setTitle(getResources().getString(R.string.app_name) + " Liste: " + sTitle);

        spEinschlag = (Spinner) findViewById(R.id.spMantelEinschlagtyp);
        // Spinner lists are loaded for the region and ordered by ListIndex. The selected position
        // is what gets saved and what ShowData selects again, so this order must match the stored
        // values.
        ArrayList<String> elements = dbStammdaten.getAll_fromTableEA("Einschlagtypen", RegionID, "Einschlag", "ListIndex");
        adapterEinschlag = new ArrayAdapter(this, R.layout.spinner_item, elements);
        spEinschlag.setAdapter(adapterEinschlag);
        spNutzung = (Spinner) findViewById(R.id.spMantelNutzungsart);
        elements = dbStammdaten.getAll_fromTableEA("Nutzungsarten", RegionID, "Nutzung", "ListIndex");
        adapterNutzung = new ArrayAdapter(this, R.layout.spinner_item, elements);
        spNutzung.setAdapter(adapterNutzung);

        //Befüllen der Liste
        curMantel = dbMantel.getDataStamm("ErgebnisStichprobe", ListenID);
        // Places the cursor on the first row so that ShowData below reads the first record.
        curMantel.moveToFirst();
        lvMantel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mvcAdapter = new MantelErgebnisCursorAdapter(this, curMantel, 0);
        // The header takes list position 0, so every data row sits one position later than its
        // cursor index.
        lvMantel.addHeaderView(LayoutInflater.from(this).inflate(R.layout.mantel_ergebnis_liste, null, false));
        iCursorPosition = 0;
        mvcAdapter.SetSelected(iCursorPosition);
        lvMantel.setAdapter(mvcAdapter);
        // With stored rows, the first row is shown in "Neu" mode. Otherwise the form starts as
        // fresh input with Los 1.
        if (curMantel.getCount() > 0) {
            bNeuerDatensatz = true;
            btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
            ShowData();
        }
        else{
            etLos.requestFocus();
            etLos.setText("1");  //Automatisches Eintragen der Los-Nr
            // The Los watcher is registered only further down, so setting Los here does not fire
            // it and the next Polter is computed directly: for example, a highest Polter of 3 for
            // Los 1 gives 4.
            int iNum = dbMantel.getMaxPolter("GPS", ListenID, "Polter", etLos.getText().toString());
            iNum++;
            etPolter.setText(String.valueOf(iNum));  //Automatisches Eintragen der Polter-Nr
        }

        /*********** Button verwalten *********************************/
        btNSpeichern.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // On new input there is no shown record to update.
                if (!bNeuerDatensatz) return true;
                // The first branch leaves this flag true already; it is set again after saving as
                // well.
                bNeuerDatensatz = true;
                // With bNeuerDatensatz true, CheckEingabe skips its Polter-existence test and
                // checks only Los, Polter, the average and the total count.
                if (CheckEingabe(true)) {
                    // Unlike the short click, the spinner positions are taken whether or not the
                    // spinners are visible; a hidden spinner has been reset to position 0 by
                    // EnableEinschlag or EnableNutzung.
                    int iEinschlag = spEinschlag.getSelectedItemPosition();
                    int iNutzungsart = spNutzung.getSelectedItemPosition();

                    //Hinzufügen oder Aktualisieren des Echtdatensatzes
                    dbMantel.insertLagerortStamm(ListenID, "GPS", Integer.parseInt(etPolter.getText().toString()),
                            Integer.parseInt(etLos.getText().toString()), 2, true);
                    // Passes true as the first argument where the short click passes false. The
                    // comma replacement lets Double.valueOf parse values that String.format wrote
                    // with a comma decimal separator: "0,512" becomes "0.512".
                    lgActualID = dbMantel.insertUpdateMantel(true, String.valueOf( lgActualID), ListenID,
                            Double.valueOf(etLaengeAvg.getText().toString().replaceAll(",", ".")),
                            Integer.parseInt(etStueckGesamt.getText().toString()),
                            Integer.parseInt(etStueckErfasst.getText().toString()),
                            Double.valueOf(etDurchmesserAvg.getText().toString().replaceAll(",", ".")),
                            Double.valueOf(etFestmeter.getText().toString().replaceAll(",", ".")),
                            Double.valueOf(etFestmeterAvg.getText().toString().replaceAll(",", ".")),
                            Integer.parseInt(etLos.getText().toString()),
                            Integer.parseInt(etPolter.getText().toString()),
                            iNutzungsart, iEinschlag,2);
                    // The list is reloaded from the database so the saved row appears, and
                    // changeCursor swaps the adapter onto the new cursor.
                    curMantel = dbMantel.getDataStamm("ErgebnisStichprobe", ListenID);
                    mvcAdapter.changeCursor(curMantel);
                    mvcAdapter.notifyDataSetChanged();
                    // Success beep; the player is recreated because a released player cannot play
                    // again.
                    tap.release();
                    tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                    tap.start();
                    bNeuerDatensatz = true;
                    bDatenNeu = true;
                    // Returns to "Neu" mode so the next short click clears the form instead of
                    // saving again, then scrolls to the top.
                    btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                    svScreen.fullScroll(View.FOCUS_UP);
                }
                return true;
            }
        });

        btNSpeichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In "Neu" mode the first click only clears the measurement fields for fresh
                // input. In fresh-input mode the click validates and saves.
                if (bNeuerDatensatz) {
                    bNeuerDatensatz = false;
                    NeuerDatensatz();
                } else {
                    if (CheckEingabe(true)) {
                        int iEinschlag = -1, iNutzungsart = -1;
                        // A spinner hidden by the settings stores -1 instead of its position.
                        if (spEinschlag.getVisibility() == View.VISIBLE) iEinschlag = spEinschlag.getSelectedItemPosition();
                        if (spNutzung.getVisibility() == View.VISIBLE) iNutzungsart = spNutzung.getSelectedItemPosition();
                        //Hinzufügen oder Aktualisieren des Echtdatensatzes
                        dbMantel.insertLagerortStamm(ListenID, "GPS", Integer.parseInt(etPolter.getText().toString()),
                                Integer.parseInt(etLos.getText().toString()), 2, true);
                        lgActualID = dbMantel.insertUpdateMantel(false, String.valueOf( lgActualID), ListenID,
                                Double.valueOf(etLaengeAvg.getText().toString().replaceAll(",", ".")),
                                Integer.parseInt(etStueckGesamt.getText().toString()),
                                Integer.parseInt(etStueckErfasst.getText().toString()),
                                Double.valueOf(etDurchmesserAvg.getText().toString().replaceAll(",", ".")),
                                Double.valueOf(etFestmeter.getText().toString().replaceAll(",", ".")),
                                Double.valueOf(etFestmeterAvg.getText().toString().replaceAll(",", ".")),
                                Integer.parseInt(etLos.getText().toString()),
                                Integer.parseInt(etPolter.getText().toString()),
                                iNutzungsart, iEinschlag,2);
                        curMantel = dbMantel.getDataStamm("ErgebnisStichprobe", ListenID);
                        // The short-click path also places the new cursor on its first row before
                        // handing it to the adapter.
                        curMantel.moveToFirst();
                        mvcAdapter.changeCursor(curMantel);
                        mvcAdapter.notifyDataSetChanged();
                        tap.release();
                        tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                        tap.start();
                        bNeuerDatensatz = true;
                        btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                        svScreen.fullScroll(View.FOCUS_UP);
                        bDatenNeu = true;
                    }
                }
            }
        });

        // Opens stem entry for the current Los and Polter; its averages come back in
        // onActivityResult.
        btNMantelStaemme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mantelstaemme();
            }
        });

        /**************** Listview *******************************************/
        lvMantel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                //Einfügen eines Headers verschiebt die Indizierung!
                if (position > 0) {
                    // For example, tapping the first data row gives position 1 and cursor index 0.
                    iCursorPosition = position - 1;
                    mvcAdapter.SetSelected(iCursorPosition);
                    mvcAdapter.notifyDataSetChanged();
                    // ShowData reads curMantel at its current position and puts the form into
                    // "Neu" mode for that row.
                    ShowData();
                    bNeuerDatensatz = true;
                    btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                    svScreen.fullScroll(View.FOCUS_UP);
                }
            }
        });

        /*******************************Angeloggte Events **************************************/
        etLos.addTextChangedListener(new TextWatcher() {
            // Whenever Los is non-empty after an edit, Polter is replaced by one more than the
            // highest Polter stored in GPS for that Los.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    int iNum = dbMantel.getMaxPolter("GPS", ListenID, "Polter", etLos.getText().toString());
                    iNum++;
                    etPolter.setText(String.valueOf(iNum));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        etStueckGesamt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Recomputes the total only when not filling from the database, when the text is
                // numeric and when an average exists. For example, an average of 0.512 and a count
                // of 10 give 5.12, shown as "5.120" or "5,120" depending on locale.
                if (!bNoCalculation && berechnung.isNumeric(s.toString()) && dMittelwertFestmeter > 0) {
                    int iAnzahl = Integer.parseInt(etStueckGesamt.getText().toString());
                    double d = dMittelwertFestmeter * iAnzahl;
                    etFestmeter.setText(String.format("%.3f", d));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }


    @Override
    public void onResume(){
        super.onResume();

        // Preferences are read on every resume, so changes made in the settings screen apply on
        // return. Their defaults come from the settings, applied at the app's start.
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Passing true lets a disabled preference hide the spinner and its label and reset it to
        // position 0.
        EnableEinschlag(sPrefs.getBoolean("pref_Einschlagtyp", true), true);
        EnableNutzung(sPrefs.getBoolean("pref_Nutzungsart", true), true);

        // Orientation is locked to portrait unless the preference is off, in which case the sensor
        // decides.
        if (sPrefs.getBoolean("pref_Portrait", true)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  //Daten zurück von Activity startActivityForResult

        // Request code 2 is the stem-entry screen; a null intent leaves the form unchanged. The
        // settings screen uses request code 0 and is handled by onResume instead.
        if (requestCode == 2 && data != null) {  //Rückgabe aus MantelStaemme
            bNoCalculation = false;
            // A missing Festmeter extra yields 0, which makes a later save fail the Festmeter
            // check in CheckEingabe.
            dMittelwertFestmeter = data.getDoubleExtra("Festmeter", 0);
            dMittelwertDurchmesser = data.getDoubleExtra("Durchmesser", 0);
            dMittelwertLaenge = data.getDoubleExtra("Laenge", 0);
            etStueckErfasst.setText(data.getStringExtra("Erfasst"));
            etFestmeterAvg.setText(String.format("%.3f", dMittelwertFestmeter));
            etDurchmesserAvg.setText(String.format("%.2f", dMittelwertDurchmesser));
            etLaengeAvg.setText(String.format("%.3f", dMittelwertLaenge));
            // The count field does not change here, so its watcher does not fire and the total has
            // to be recomputed directly.
            if (berechnung.isNumeric(etStueckGesamt.getText().toString())) {
                int iAnzahl = Integer.parseInt(etStueckGesamt.getText().toString());
                double d = dMittelwertFestmeter * iAnzahl;
                etFestmeter.setText(String.format("%.3f", d));
            }
            // When both the total count and Festmeter are filled, the record is saved
            // automatically. In "Neu" mode this goes through the long-click path. Otherwise it
            // goes through the short-click path, which sets "Neu" mode only when it saves.
            if (etStueckGesamt.getText().length() > 0 && etFestmeter.getText().length() > 0) {
                if (bNeuerDatensatz) {  //Automatisch neuer Datensatz
                    btNSpeichern.performLongClick();
                }
                else {
                    btNSpeichern.performClick();
                }
            }
            else {
                // Without a count or total the user is sent to the count field to finish the
                // record.
                etStueckGesamt.requestFocus();
            }
        }
    }

    // Implementation des Menüs
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu ; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mantel, menu);


        // Items added from R.menu.menu_mantel; the superclass result decides whether the menu is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After GPS or Data are handled, the later checks fail, so control reaches the superclass
        // call and its return value is used.
        boolean bReturn = true;
        int id = item.getItemId();

        if (id == R.id.mnuDataMantel)
        {
            Mantelstaemme();
        }
        else {
            if (id == R.id.mnuGPS) {
                // GPS and data views get the list id and title, and their results are not read.
                if (intGPS == null) intGPS = new Intent(this, GPSActivity.class);
                intGPS.putExtra("ID", ListenID);
                intGPS.putExtra("Liste", sTitle);
                startActivity(intGPS);
            }

            if (id == R.id.mnuData) {
                if (intDataMantel == null) intDataMantel = new Intent(this, DataListMantelActivity.class);
                intDataMantel.putExtra("ID", ListenID);
                intDataMantel.putExtra("Liste", sTitle);
                startActivity(intDataMantel);
            }

            if (id == R.id.mnuLoescheDatensatz) {
                // The dialog names the Los and Polter of the selected row, so the cursor is first
                // moved to iCursorPosition.
                if (curMantel.getCount() >0) {
                    curMantel.moveToPosition(iCursorPosition);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle("Datensatz wirklich löschen ?");
                    builder1.setMessage("Los : " + curMantel.getString(curMantel.getColumnIndexOrThrow("Los"))
                            + "\nPolter : " + curMantel.getString(curMantel.getColumnIndexOrThrow("Polter")));
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The shared cursor is positioned again before reading,
                                    // because the list adapter can move it while the dialog is
                                    // open.
                                    curMantel.moveToPosition(iCursorPosition);
                                    // Los and Polter are read before any delete, because the GPS
                                    // and Stichprobe rows are matched by these values, not by _id.
                                    String sPolter = curMantel.getString(curMantel.getColumnIndexOrThrow("Polter")), sLos = curMantel.getString(curMantel.getColumnIndexOrThrow("Los"));
                                    dbMantel.deleteDatensatzLosPolter("GPS", ListenID, sPolter, sLos);
                                    dbMantel.deleteDatensatzLosPolter("Stichprobe", ListenID, sPolter, sLos);
                                    // Column 0 of the cursor is used as the row _id. The GPS and
                                    // Stichprobe rows above are matched by the cursor row's Los and Polter.
                                    dbMantel.deleteDatensatzColumnLong("ErgebnisStichprobe", "_id", curMantel.getLong(0));
                                    // Neuladen des Cursor
                                    curMantel = dbMantel.getDataStamm("ErgebnisStichprobe", ListenID);
                                    mvcAdapter.changeCursor(curMantel);
                                    // Selection moves one row up unless it is already at the top.
                                    // For example, deleting index 2 of 4 selects index 1, and
                                    // deleting index 0 keeps index 0, which now holds the former
                                    // second row.
                                    if (curMantel.getCount() > 0) {  //Cursor verändern auf vorherigen Datensatz
                                        if (iCursorPosition > 0) {
                                            iCursorPosition--;
                                        }
                                        mvcAdapter.SetSelected(iCursorPosition);
                                        ShowData();
                                    } else  {  //Neuer Datensatz
                                        // With no rows left the form switches to fresh input.
                                        NeuerDatensatz();
                                    }
                                    mvcAdapter.notifyDataSetChanged();
                                    tap.release();
                                    tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                                    tap.start();
                                    // Marks the list as changed, so returning through the
                                    // list-view menu item reports new totals.
                                    bDatenNeu = true;
                                    dialog.cancel();
                                }
                            });

                    builder1.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }
            else if (id == R.id.mnuEinstellungen) {
                // The settings result is not read; onResume reapplies the preferences when this
                // screen returns.
                if (intEinstellungen == null) intEinstellungen = new Intent(this, EinstellungenForstAAActivty.class);
                startActivityForResult(intEinstellungen, 0);
            }
            else {
                if (id == R.id.mnuListenansicht) {
                    Intent output = new Intent();
                    int res = Activity.RESULT_CANCELED;
                    // Kubatur and Stueck are returned only if this screen saved or deleted something
                    // (bDatenNeu) and the list is not empty. Otherwise the caller gets
                    // RESULT_CANCELED with an empty intent. Eingabeart 3 marks the Mantel list.
                    if (curMantel.getCount() > 0 && bDatenNeu) {
                        curMantel.moveToPosition(iCursorPosition);
                        // Kubatur is the sum of Festmeter and Stueck the row count over all
                        // ErgebnisStichprobe rows of the list, not just the selected one.
                        output.putExtra("Kubatur", dbMantel.getSum("ErgebnisStichprobe", ListenID, "Festmeter"));
                        output.putExtra("Stueck",  dbMantel.getCount("ErgebnisStichprobe", ListenID));
                        output.putExtra("Eingabeart", 3);  //Mantelholzliste
                        res = Activity.RESULT_OK;
                    }
                    setResult(res, output);
                    finish();
                }
                // Also reached after finish, and for items not matched above.
                bReturn = super.onOptionsItemSelected(item);
            }
        }
        return bReturn;
    } // Ende Menü Implementation

    /**
     * Returns true when the input is valid. Messages are joined with a leading newline each, for
     * example "\n" + errPolter + "\n" + errLos when both fields are empty. bSpeichern adds the
     * save-only checks; on any error a different sound plays and a long toast is shown.
     */
    private boolean CheckEingabe(boolean bSpeichern) {
        String strErrortext = "";

        if (etPolter.getText().toString().length() == 0)
            strErrortext = strErrortext + "\n" + getResources().getString(R.string.errPolter);

        if (etLos.getText().toString().length() == 0)
            strErrortext = strErrortext + "\n" + getResources().getString(R.string.errLos);

        if (bSpeichern) {
            // A missing average (0.0) or an empty total count blocks saving, even when Festmeter
            // was typed in by hand.
            if (dMittelwertFestmeter == 0 || etStueckGesamt.getText().toString().length() == 0)
                strErrortext = strErrortext + "\n" + getResources().getString(R.string.errFestmeter);
            else if (strErrortext == "" && !bNeuerDatensatz) {
                //Nur bei neuem Datensatz prüfen, ob Polter vorhanden ist
                boolean ret = dbMantel.insertLagerortStamm(ListenID, "GPS",
                        Integer.parseInt(etPolter.getText().toString()),
                        Integer.parseInt(etLos.getText().toString()), 2, false);
                // A false result means the Polter is taken, and its message replaces the text
                // built so far instead of being appended.
                if (ret == false)
                    strErrortext = getResources().getString(R.string.errPolterVorhanden);
            }
        }

        if (strErrortext.length() > 0) {
            // Error sound, using a separate raw resource from the success beep.
            tap.release();
            tap = MediaPlayer.create(getApplicationContext(), R.raw.button_3);
            tap.start();
            ShowMessage(strErrortext);
            return false;
        } else {
            return true;
        }
    }

    public void ShowMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks only that Los and Polter are filled, then opens stem entry for them with request code
     * 2.
     */
    private void Mantelstaemme(){
        if (CheckEingabe(false)) {
            curMantel.moveToPosition(iCursorPosition);
            if (intMantel == null) intMantel = new Intent(this, MantelStichprobeActivity.class);
            intMantel.putExtra("Liste", sTitle);
            intMantel.putExtra("ID", ListenID);
            intMantel.putExtra("RegionID", RegionID);
            intMantel.putExtra("Los", etLos.getText().toString());
            intMantel.putExtra("Polter", etPolter.getText().toString());
            intMantel.putExtra("Aufnahmeart", 2);
            startActivityForResult(intMantel, 2);  //Aufruf der Activiy mit Übergabe von Daten
        }
    }

    /**
     * Copies the cursor's current row into the form and sets lgActualID and the average.
     * bNoCalculation stays true meanwhile, so setting the count does not overwrite the stored
     * Festmeter.
     */
    private void ShowData(){

        bNoCalculation = true;
        lgActualID = curMantel.getLong(curMantel.getColumnIndexOrThrow("_id"));
        etLaengeAvg.setText(curMantel.getString(curMantel.getColumnIndexOrThrow("AvgLaenge")));
        etDurchmesserAvg.setText(curMantel.getString(curMantel.getColumnIndexOrThrow("AvgDurchmesser")));
        etFestmeterAvg.setText(curMantel.getString(curMantel.getColumnIndexOrThrow("AvgFestmeter")));
        etFestmeter.setText(curMantel.getString(curMantel.getColumnIndexOrThrow("Festmeter")));
        etStueckErfasst.setText(curMantel.getString(curMantel.getColumnIndexOrThrow("MantelStueck")));
        etStueckGesamt.setText(curMantel.getString(curMantel.getColumnIndexOrThrow("SumStueck")));
        // Los must be set before Polter: the Los watcher overwrites Polter with the next free
        // number, and the stored Polter set afterwards replaces it.
        etLos.setText(curMantel.getString(curMantel.getColumnIndexOrThrow("Los")));
        etPolter.setText(curMantel.getString(curMantel.getColumnIndexOrThrow("Polter")));
        // Restoring the average lets later count edits recompute the total and lets the save check
        // pass.
        dMittelwertFestmeter = curMantel.getDouble(curMantel.getColumnIndexOrThrow("AvgFestmeter"));

        // A stored value above 0 makes the spinner visible. With 0 or less, false as the second
        // argument leaves the visibility set by the preferences unchanged.
        int iNE = curMantel.getInt(curMantel.getColumnIndexOrThrow("Einschlagtyp"));
        EnableEinschlag(iNE > 0, false);
        spEinschlag.setSelection(iNE);  //Auszuwählendes Element der Liste

        iNE = curMantel.getInt(curMantel.getColumnIndexOrThrow("Nutzungsart"));
        EnableNutzung(iNE > 0, false);
        spNutzung.setSelection(iNE);
        bNoCalculation = false;
    }

    /**
     * Clears the measurement fields but keeps Los, proposes the next Polter for that Los and
     * resets the average, so a save needs new stem data first.
     */
    private void NeuerDatensatz() {
        bNeuerDatensatz = false;
        etFestmeterAvg.setText("");
        etFestmeter.setText("");
        etStueckGesamt.setText("");
        etDurchmesserAvg.setText("");
        etLaengeAvg.setText("");
        etStueckErfasst.setText("");
        dMittelwertFestmeter=0.0d;
        int iNum = dbMantel.getMaxPolter("GPS", ListenID, "Polter", etLos.getText().toString());
        iNum++;
        etPolter.setText(String.valueOf(iNum));  //Automatisches Eintragen der Polter-Nr
        btNSpeichern.setText(getResources().getText(R.string.txtBtnSpeichern));
    }

    /**
     * With b true the spinner and label are shown. With b false they are hidden and reset to
     * position 0 only if blSetInvisible is true: onResume passes true, and ShowData passes false
     * so a stored row never hides a spinner.
     */
    private void EnableNutzung(boolean b, boolean blSetInvisible) {  //true -> Nutzung einblenden, sonst ggf. ausblenden
        if (b) {
            spNutzung.setVisibility(View.VISIBLE);
            tvNutzung.setVisibility(View.VISIBLE);
        }
        else if (blSetInvisible){
            spNutzung.setVisibility(View.INVISIBLE);
            tvNutzung.setVisibility(View.INVISIBLE);
            spNutzung.setSelection(0);
        }
    }

    /**
     * Same rule as EnableNutzung, applied to the Einschlag spinner and its label.
     */
    private void EnableEinschlag(boolean b, boolean blSetInvisible) {
        if (b) {
            spEinschlag.setVisibility(View.VISIBLE);
            tvEinschlag.setVisibility(View.VISIBLE);
        }
        else if (blSetInvisible){
            spEinschlag.setVisibility(View.INVISIBLE);
            tvEinschlag.setVisibility(View.INVISIBLE);
            spEinschlag.setSelection(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last player and closes the cursor currently held in curMantel.
        tap.release();
        curMantel.close();
    }

}
