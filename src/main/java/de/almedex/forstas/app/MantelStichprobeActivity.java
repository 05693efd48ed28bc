/*
 * Records a sample of single logs for one list, Polter and Los, shows the stored samples under a
 * header row and returns their averages to the calling screen. onCreate reads the list, region and
 * defaults from the launching intent, fills the Holzart, Sorte and Güte spinners from the
 * master-data helper and queries the stored samples through dbPS. Typing into the diameter or
 * length field runs Festmeter, which asks Berechnung for the volume and bark deduction and, for
 * Sorten with automatic Stärke classes, picks the class. A short press on the save button
 * alternates between clearing the form and storing it, a long press stores the displayed record,
 * and each store or delete re-queries the cursor and swaps it into the adapter. The flags
 * bNoCalculation, bNeuerDatensatz and bNeueDaten are shared by the watchers, listeners and helpers
 * and decide which of these paths runs.
 */
package de.almedex.forstas.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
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

import java.util.ArrayList;
import java.util.Set;

public class MantelStichprobeActivity extends AppCompatActivity {

    private TextView tvDurchmesser;
    private TextView tvRinde;
    private EditText etDurchmesser;
    private EditText etLaenge;
    /**
     * Shows the volume returned by Berechnung.Festmeter; its text, with commas turned into dots,
     * is the Festmeter value that gets stored, and an empty text blocks every store.
     */
    private TextView etErgebnis;
    private EditText etPolter;
    private EditText etLos;
    private Button btNSpeichern;
    private Button btNOK;
    private Spinner spHolzart;
    private Spinner spGuete;
    private Spinner spSorte;
    private ListView lvStichprobe;
    /**
     * Samples of the current list, Polter and Los; replaced by a fresh query after every store or
     * delete and handed to mvcAdapter through changeCursor.
     */
    private Cursor curMSProbe;
    private TextView tvSorte;
    private TextView tvGuete;
    private TextView tvHolzart;

    private ScrollView svScreen;

    private ArrayAdapter adapterHolzart;
    private ArrayAdapter adapterGuete;
    private ArrayAdapter adapterSorte;
    private MantelViewCursorAdapter mvcAdapter;

    /**
     * Last diameter text taken by the diameter watcher, empty after the field was cleared;
     * Festmeter and the Sorte listener derive the Stärke class from it.
     */
    private String strDurchmesser = "";
    private String strLaenge = "";

    /**
     * Whether bark is deducted; every change is copied into berechnung.bRinde and shown by the
     * yellow background of the diameter and bark labels.
     */
    private boolean bRindenabzug = false;
    /**
     * True when the current Sorte takes its Stärke class from the diameter, as returned by
     * GetStaerke; otherwise the class is picked by hand.
     */
    private boolean bMittenStaerke = true;
    private boolean bSchnelleingabe = false;
    /**
     * While true, the text watchers, the Holzart listener and the Sorte listener skip calculation,
     * so fields can be filled by code without recomputing the volume.
     */
    private boolean bNoCalculation = false;
    /**
     * True while the form shows a stored record and the save button reads Neu; the next short
     * press then clears the form instead of storing.
     */
    private boolean bNeuerDatensatz;
    private boolean bMantel = false;

    /**
     * _id of the displayed record, replaced by the value insertUpdateStichprobe returns after each
     * store.
     */
    private long lgActualID;
    private long ListenID;
    private int lgActualListID;
    /**
     * Recording mode from the intent: 2 locks the Los and Polter fields, and only values above 2
     * let ShowData copy Los and Polter from a record.
     */
    private int iAufnahmeart;

    InputMethodManager imm;

    /**
     * Region for all master-data queries and for Berechnung; replaced by the intent extra in
     * onCreate.
     */
    private int RegionID = 99;
    private String sTitle;
    private Spinner spStaerke;
    private ArrayAdapter adapterStaerke;
    private String strSorteAktiv = "";
    MediaPlayer tap;
    /**
     * Preference pref_Losvorbelegung; when on, an empty sample set is prefilled from the defaults
     * stored for the entered Los.
     */
    private boolean bLosvorbelegung = false;
    /**
     * True when samples already existed for this Polter and Los at opening; the back menu item
     * only offers to discard the samples when it is false.
     */
    private boolean bDatenVorhanden = false;
    /**
     * True at the start of each new entry; quick entry then replaces the length with the first
     * moved digit instead of appending to it.
     */
    private boolean bLaengeSchnell = true;
    /**
     * Set by Festmeter once a numeric diameter has given a Stärke class and cleared after a store
     * or ShowData; while set, the OK button stores before leaving.
     */
    private boolean bNeueDaten = false;
    /**
     * Index of the selected row in curMSProbe, used to position the cursor before storing or
     * deleting the shown record.
     */
    private int iCursorPosition;

    /**
     * Both database helpers are built with the activity as their context when the activity object
     * is created, before onCreate runs.
     */
    private DBHelper_Stamdaten dbStammdaten = new DBHelper_Stamdaten(this);
    private DBHelper_Holzlisten dbPS = new DBHelper_Holzlisten(this);
    private Berechnung berechnung = new Berechnung();

    /**
     * Backing list of adapterStaerke; GetStaerke clears and refills it in place, so the adapter
     * only needs notifyDataSetChanged.
     */
    private ArrayList<String> Staerke_array_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mantel_stichprobe);

        // Adds a right-aligned image to the action bar; DISPLAY_SHOW_CUSTOM is or-ed into the
        // existing display options so those stay in effect.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayOptions(bar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        Context context = bar.getThemedContext();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.mantel);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT);
        layoutParams.rightMargin = 30;
        imageView.setLayoutParams(layoutParams);
        bar.setCustomView(imageView);

        // Beep played after each store or delete; it is released and created again before every
        // play, as a released MediaPlayer cannot be started again.
        tap = MediaPlayer.create(this, R.raw.beep_07);

        bNeuerDatensatz = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        bLosvorbelegung = preferences.getBoolean("pref_Losvorbelegung", false);

        // Starts empty; the Stärke choices only appear once GetStaerke fills the list for a Sorte.
        adapterStaerke = new ArrayAdapter<String>(this, R.layout.spinner_item, Staerke_array_list);

        tvRinde = (TextView) findViewById(R.id.tvStichRinde);
        tvDurchmesser = (TextView) findViewById(R.id.tvStichDurchmesser);
        etDurchmesser = (EditText) findViewById(R.id.etStichDurchmesser);
        etLaenge = (EditText) findViewById(R.id.etStichLaenge);
        etErgebnis = (TextView) findViewById(R.id.etStichErgebnis);
        etPolter = (EditText)findViewById(R.id.etStichPolter);
        etLos = (EditText)findViewById(R.id.etStichLos);
        btNSpeichern = (Button) findViewById(R.id.btnStichSpeichern);
        btNOK = (Button) findViewById(R.id.btnMantelOK);
        lvStichprobe = (ListView) findViewById(R.id.lvStichprobe);
        spStaerke = (Spinner) findViewById(R.id.spStichStaerke);
        tvSorte = (TextView) findViewById(R.id.tvMantelCVSorte);
        tvGuete = (TextView) findViewById(R.id.tvMantelCVGuete);
        tvHolzart = (TextView) findViewById(R.id.tvMantelCVHolz);
        svScreen = (ScrollView) findViewById(R.id.svStamm);

        adapterStaerke.setDropDownViewResource(R.layout.spinner_item);
        spStaerke.setAdapter(adapterStaerke);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etDurchmesser,InputMethodManager.SHOW_IMPLICIT);

        // The three labels open context menus with quick picks for Güte, Sorte and Holzart, built
        // in onCreateContextMenu and applied in onContextItemSelected.
        this.registerForContextMenu(tvGuete);
        this.registerForContextMenu(tvSorte);
        this.registerForContextMenu(tvHolzart);

        spHolzart = (Spinner) findViewById(R.id.spStichHolzart);
        // Expects the extras Liste, ID, RegionID, Aufnahmeart, bMantel, Holzart, Guete, Sorte,
        // Los, Polter and Laenge; Los and Polter must hold integer text, since every sample query
        // parses them with Integer.parseInt.
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        sTitle = extras.getString("Liste");
        ListenID = extras.getLong("ID");
        RegionID = extras.getInt("RegionID");
        iAufnahmeart = extras.getInt("Aufnahmeart");
        if (iAufnahmeart == 2) {
            etPolter.setEnabled(false);
            etLos.setEnabled(false);
        }

        // Berechnung gets its context, region and bark flag before any calculation; bRinde is set
        // again once the bark mode is known below.
        berechnung.SetContext(this);
        berechnung.Region_ID = RegionID;
        berechnung.bRinde = bRindenabzug;

        setTitle(getResources().getString(R.string.app_name) + " Liste: " + sTitle);

        bMantel = extras.getBoolean("bMantel");

        // Each spinner list comes from a master-data table for the region, with a column name and,
        // for Holzart, ListIndex as the further argument.
        ArrayList<String> spHolzart_array_list = dbStammdaten.getAll_fromTable("Holzarten", RegionID,
                "Holzart", "ListIndex");
        adapterHolzart = new ArrayAdapter<String>(this, R.layout.spinner_item, spHolzart_array_list);
        spHolzart.setAdapter(adapterHolzart);

        spSorte = (Spinner) findViewById(R.id.spStichSorte);
        ArrayList<String> spSorte_array_list = dbStammdaten.getAll_fromTable("Sorten", RegionID, "Sorte",
                "Sorte");
        adapterSorte = new ArrayAdapter<String>(this, R.layout.spinner_item, spSorte_array_list);
        spSorte.setAdapter(adapterSorte);
        // The first Sorte becomes the active one, so the Sorten table must return at least one row
        // for the region, or getItem fails.
        strSorteAktiv = adapterSorte.getItem(0).toString();

        spGuete = (Spinner) findViewById(R.id.spStichGuete);
        ArrayList<String> spGuete_array_list = dbStammdaten.getAll_fromTable("Gueten", RegionID, "Guete",
                "Guete");
        adapterGuete = new ArrayAdapter<String>(this, R.layout.spinner_item, spGuete_array_list);
        spGuete.setAdapter(adapterGuete);

        // Preselects the spinners from the intent; ArrayAdapter.getPosition gives -1 for a value
        // missing from the list.
        spHolzart.setSelection(adapterHolzart.getPosition(extras.getString("Holzart")));
        spGuete.setSelection(adapterGuete.getPosition(extras.getString("Guete")));
        spSorte.setSelection(adapterSorte.getPosition(extras.getString("Sorte")));

        etLos.setText(extras.getString("Los"));
        etPolter.setText(extras.getString("Polter"));
        etLaenge.setText(extras.getString("Laenge"));

        if (iAufnahmeart == 2) {
            etLos.setEnabled(false);
            etPolter.setEnabled(false);
        }

        // Loads the stored samples for this list, Polter and Los; a non-numeric Polter or Los text
        // makes parseInt throw here.
        curMSProbe = dbPS.getDataPolterLos("Stichprobe", ListenID,
                Integer.parseInt(etPolter.getText().toString()),
                Integer.parseInt(etLos.getText().toString()));
        curMSProbe.moveToFirst();

        lvStichprobe.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mvcAdapter = new MantelViewCursorAdapter(this, curMSProbe, 0);
        // The header row is added before setAdapter, as older ListView versions refuse headers
        // after an adapter is set; list positions are therefore shifted by one.
        lvStichprobe.addHeaderView(LayoutInflater.from(this).inflate(R.layout.mantel_liste_view, null, false));
        lvStichprobe.setAdapter(mvcAdapter);

        // With stored samples the first row is selected and shown, and the form starts in Neu mode
        // so the next short press clears it for a new entry.
        if (curMSProbe.getCount() > 0) {
            mvcAdapter.SetSelected(0);
            iCursorPosition = 0;
            mvcAdapter.notifyDataSetChanged();
            ShowData();
            bNeuerDatensatz = true;
            btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
            etDurchmesser.requestFocus();
            bDatenVorhanden = true;
        } else {
            // no samples yet: prefill from the lot defaults if enabled
            if (bLosvorbelegung & (etLos.getText().toString().length() > 0)) {
                Cursor cLos = dbStammdaten.getDataLos("LosVorbelegung", RegionID, etLos.getText().toString(), 3);
                if (cLos.getCount() > 0) {
                    cLos.moveToFirst();
                    etLaenge.setText(cLos.getString(cLos.getColumnIndexOrThrow("Laenge")));
                    spHolzart.setSelection(adapterHolzart.getPosition(cLos
                            .getString(cLos.getColumnIndexOrThrow("Holzart"))));
                    spGuete.setSelection(adapterGuete.getPosition(cLos
                            .getString(cLos.getColumnIndexOrThrow("Guete"))));
                    spSorte.setSelection(adapterSorte.getPosition(cLos
                            .getString(cLos.getColumnIndexOrThrow("Sorte"))));
                }
                cLos.close();
            }

            // Without stored samples the bark mode comes from pref_RindenabzugMantel, which
            // defaults to on; with samples ShowData takes it from the record instead.
            if (preferences.getBoolean("pref_RindenabzugMantel", true)) {
                tvDurchmesser.setBackgroundColor(Color.parseColor("#FFD8E619"));
                tvRinde.setBackgroundColor(Color.parseColor("#FFD8E619"));
                tvDurchmesser.setText(R.string.txtDurchmesser_mR);
                bRindenabzug = true;
            } else {
                tvDurchmesser.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvRinde.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvDurchmesser.setText(R.string.txtDurchmesser_oR);
                bRindenabzug = false;
            }
            berechnung.bRinde = bRindenabzug;
            bDatenVorhanden = false;
        }

        // Long press stores the shown record and leaves the form in Neu mode.
        btNSpeichern.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Storing needs a calculated result; with an empty result field the press does
                // nothing but is still consumed by returning true.
                if (etErgebnis.getText().length() > 0) {
                    // Positions on the selected row and passes true with lgActualID to
                    // insertUpdateStichprobe, the opposite flag to the short press, which only
                    // reaches its call while bNeuerDatensatz is false.
                    curMSProbe.moveToPosition(iCursorPosition);
                    // Length, diameter and bark are parsed with Double.valueOf and Los and Polter
                    // with Integer.parseInt, so each field must hold a number or the press throws;
                    // the count is always 1.
                    lgActualID = dbPS.insertUpdateStichprobe(true, String.valueOf(lgActualID), ListenID,
                            Double.valueOf(etLaenge.getText().toString()), 1,
                            Double.valueOf(etDurchmesser.getText().toString()),
                            Double.valueOf((etErgebnis.getText().toString()).replaceAll(",",".")),
                            Double.valueOf(tvRinde.getText().toString()),
                            spHolzart.getSelectedItem().toString(),
                            spGuete.getSelectedItem().toString(),
                            spSorte.getSelectedItem().toString(),
                            Integer.parseInt(etLos.getText().toString()),
                            Integer.parseInt(etPolter.getText().toString()),
                            spStaerke.getSelectedItem().toString(),
                            iAufnahmeart);
                    // The query is repeated so the list shows the stored values, and changeCursor
                    // hands the new cursor to the adapter.
                    curMSProbe = dbPS.getDataPolterLos("Stichprobe", ListenID,
                            Integer.parseInt(etPolter.getText().toString()),
                            Integer.parseInt(etLos.getText().toString()));
                    curMSProbe.moveToFirst();
                    mvcAdapter.changeCursor(curMSProbe);
                    mvcAdapter.notifyDataSetChanged();
                    tap.release();
                    tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                    tap.start();
                    // After the store the form stays on the record in Neu mode, so the next short
                    // press clears it.
                    bNeuerDatensatz = true;
                    btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                    etDurchmesser.requestFocus();
                    bLaengeSchnell = true;
                    bNeueDaten = false;
                    svScreen = (ScrollView) findViewById(R.id.svStamm);
                }
                return true;
            }
        });

        // Short press: in Neu mode it only clears the form; otherwise it stores the entry when a
        // result exists.
        btNSpeichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (bNeuerDatensatz) {
                     NeuerDatensatz();
                     bNoCalculation = false;
                } else {
                    if (etErgebnis.getText().length() > 0) {
                        // Here bNeuerDatensatz is always false, so that flag and lgActualID go to
                        // insertUpdateStichprobe, and the returned id becomes lgActualID.
                        lgActualID = dbPS.insertUpdateStichprobe(bNeuerDatensatz, String.valueOf(lgActualID), ListenID,
                                Double.valueOf(etLaenge.getText().toString()), 1,
                                Double.valueOf(etDurchmesser.getText().toString()),
                                Double.valueOf((etErgebnis.getText().toString()).replaceAll(",",".")),
                                Double.valueOf(tvRinde.getText().toString()),
                                spHolzart.getSelectedItem().toString(),
                                spGuete.getSelectedItem().toString(),
                                spSorte.getSelectedItem().toString(),
                                Integer.parseInt(etLos.getText().toString()),
                                Integer.parseInt(etPolter.getText().toString()),
                                spStaerke.getSelectedItem().toString(),
                                iAufnahmeart);

                        curMSProbe = dbPS.getDataPolterLos("Stichprobe", ListenID,
                                Integer.parseInt(etPolter.getText().toString()),
                                Integer.parseInt(etLos.getText().toString()));
                        // After requerying, the first row is selected and iCursorPosition reset to
                        // 0 to match.
                        mvcAdapter.changeCursor(curMSProbe);
                        curMSProbe.moveToFirst();
                        mvcAdapter.SetSelected(0);
                        iCursorPosition = 0;
                        mvcAdapter.notifyDataSetChanged();
                        tap.release();
                        tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                        tap.start();
                        // The form stays in entry mode with an empty diameter, so the next log can
                        // be typed at once; length and spinners keep their values.
                        bNeuerDatensatz = false;
                        etDurchmesser.setText("");
                        etDurchmesser.requestFocus();
                        bLaengeSchnell = true;
                        bNeueDaten = false;
                        svScreen = (ScrollView) findViewById(R.id.svStamm);
                    }
                }
            }
        });

        // With an unsaved calculation the OK button first runs the save button's short-press path
        // and stays on the screen; otherwise it returns the averages.
        btNOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bNeueDaten) {
                    btNSpeichern.callOnClick();
                } else {
                    MantelOK();
                }
            }
        });

        // Tapping the diameter label toggles bark deduction, updates the highlight and label, and
        // recalculates with the new setting.
        tvDurchmesser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bRindenabzug) {
                    v.setBackgroundColor(Color.parseColor("#FFD8E619"));
                    tvRinde.setBackgroundColor(Color.parseColor("#FFD8E619"));
                    tvDurchmesser.setText(R.string.txtDurchmesser_mR) ;
                } else {
                    v.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tvRinde.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tvDurchmesser.setText(R.string.txtDurchmesser_oR);
                }
                bRindenabzug = !bRindenabzug;
                berechnung.bRinde = bRindenabzug;
                Festmeter();
            }
        });

        // Diameter watcher: handles quick entry, the trailing-space shortcut for the length, and
        // recalculation.
        etDurchmesser.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                // quick entry: the first of three typed digits is moved into the length field
                if ((s.length() > 2) && (bSchnelleingabe)) {
                    CharSequence cChar;
                    CharSequence cDelete;

                    cDelete = s.subSequence(0, 1).toString();
                    // Example with bLaengeSchnell true and an empty length: typing 4, 5, 3 gives
                    // the length 4 and the diameter 53; with the length 4 and bLaengeSchnell
                    // false, a moved 5 gives 45, and with the length 45 a moved 7 keeps the second
                    // digit, giving 57.
                    switch (etLaenge.getText().length()) {
                        case 0:
                            etLaenge.setText(cDelete.toString());
                            break;
                        case 1:
                            cChar = bLaengeSchnell ? "" : etLaenge.getText().subSequence(0, 1);
                            etLaenge.setText(cChar.toString() + cDelete.toString());
                            break;
                        case 2:
                            cChar = bLaengeSchnell ? "" : etLaenge.getText().subSequence(1, 2);
                            etLaenge.setText(cChar.toString() + cDelete.toString());
                            break;
                    }
                    // s.delete changes the Editable in place and setText runs this watcher again
                    // with two characters, which skips the move; the cursor is then placed after
                    // those two.
                    etDurchmesser.setText(s.delete(0, 1));
                    etDurchmesser.setSelection(2);
                    bLaengeSchnell = false;
                }

                // Skipped while bNoCalculation is set, which also covers the nested calls caused
                // by the setText calls in this watcher.
                if (!bNoCalculation) {
                    if (s.length() > 0) {
                        // a trailing space turns the typed value into the length
                        if (s.toString().endsWith(" ")) {
                            bNoCalculation = true;
                            etLaenge.setText(s.subSequence(0, s.length() -1));
                            etDurchmesser.setText("");
                            strDurchmesser = "";
                            etErgebnis.setText("");
                        } else {
                            strDurchmesser = s.toString();
                            bNoCalculation = false;
                            Festmeter();
                        }
                    } else {
                        strDurchmesser = "";
                        etErgebnis.setText("");
                    }
                }
            }
        });

        // Length watcher: removes a leading zero and recalculates from the new length.
        etLaenge.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                    // Called before every length change, including changes made by quick entry,
                    // and asks for the soft keyboard on the diameter field.
                    imm.showSoftInput(etDurchmesser,InputMethodManager.SHOW_IMPLICIT);
            }
            public void afterTextChanged(Editable s) {
                if (!bNoCalculation) {
                    // Example: 05 becomes 5, while a single 0 stays; s.replace runs this watcher
                    // again with the shorter text, which then calculates.
                    if ((s.length() > 1) && (s.charAt(0) == '0')) {
                        s.replace(0, 1, "");
                    }
                    if (s.length() > 0) {
                        strLaenge = s.toString();
                        Festmeter();
                    } else {
                        strLaenge = "";
                        etErgebnis.setText("");
                    }
                }
            }
        });

        // Choosing a Sorte refills the Stärke choices and either derives the class from the
        // diameter or opens the Stärke spinner for a manual pick.
        spSorte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                       final long id) {
                // The selected item view can be null, so the Sorte text is read from it only when
                // present, and the flag is then cleared in every case.
                if (view != null) {
                    String item = ((TextView) view).getText().toString();
                    if (!bNoCalculation) {
                        bMittenStaerke = GetStaerke(item);
                        if (bMittenStaerke) {
                            // Example: diameter 42 and a bark deduction of 2 from the last
                            // calculation give 40.0, whose class is looked up by MittenStaerke and
                            // selected if present.
                            if (berechnung.isNumeric(strDurchmesser)) {
                                Double d = Double.valueOf(strDurchmesser) - berechnung.dRinde;
                                String sStaerke = berechnung.MittenStaerke(d);
                                spStaerke.setSelection(adapterStaerke.getPosition(sStaerke));
                            }
                        } else {
                            // Sorten without automatic classes open the Stärke drop-down so the
                            // user picks the class.
                            spStaerke.performClick();
                        }
                    }
                    bNoCalculation = false;
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Changing the Holzart recalculates, because Berechnung.Festmeter takes the Holzart as an
        // argument.
        spHolzart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                       final long id) {
                if (!bNoCalculation) {
                    Festmeter();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Each label opens its registered context menu on a plain tap, not only on a long press.
        tvGuete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });

        tvHolzart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });

        tvSorte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });

        // Selecting a stored sample shows it in the form and switches to Neu mode.
        lvStichprobe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    mvcAdapter.SetSelected((position -1));
                    // mvcAdapter gets the row index without the header offset, and iCursorPosition
                    // is then read from the cursor's current position.
                    iCursorPosition = curMSProbe.getPosition();
                    mvcAdapter.notifyDataSetChanged();
                    ShowData();
                    bNeuerDatensatz = true;
                    btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                    svScreen = (ScrollView) findViewById(R.id.svStamm);
                }
            }
        });
    }

    /**
     * Runs on every resume, so preference changes made while the screen was hidden take effect on
     * return.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Quick entry defaults to on and is marked by a light blue diameter field.
        if (preferences.getBoolean("pref_Schnelleingabe", true)) {
            bSchnelleingabe = true;
            etDurchmesser.setBackgroundColor(Color.parseColor("#DAEBF0"));
        } else {
            bSchnelleingabe = false;
            etDurchmesser.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        if (preferences.getBoolean("pref_Portrait", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // Focus goes to the length field when quick entry is off, since the length is then typed
        // separately; with quick entry it is typed inside the diameter field.
        if (!bSchnelleingabe) {
            etLaenge.requestFocus();
        } else {
            etDurchmesser.requestFocus();
        }
    }

    /**
     * Builds the menu for whichever label was pressed; each item's group id is that label's view
     * id, which onContextItemSelected uses for routing.
     */
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (v.getId() == R.id.tvMantelCVGuete) {
            menu.setHeaderTitle(R.string.txtGuete);

            // A stored preference set replaces the resource array; its items are numbered from 0
            // in the set's iteration order.
            Set<String> sP = preferences.getStringSet("pref_MantelGueten", null);
            if (sP == null) {
                String[] menuItemsGuete = getResources().getStringArray(R.array.contextGuete);
                for (int i = 0; i < menuItemsGuete.length; i++) {
                    menu.add(R.id.tvMantelCVGuete, i, i, menuItemsGuete[i]);
                }
            } else {
                int iC = 0;
                for (String e : sP) {
                    menu.add(R.id.tvMantelCVGuete, iC, iC, e);
                    iC++;
                }
            }
        }

        if (v.getId() == R.id.tvMantelCVSorte) {
            menu.setHeaderTitle(R.string.txtSorte);

            Set<String> sP = preferences.getStringSet("pref_MantelSorten", null);
            if (sP == null) {
                String[] menuItemsGuete = getResources().getStringArray(R.array.contextSorte);
                for (int i = 0; i < menuItemsGuete.length; i++) {
                    menu.add(R.id.tvMantelCVSorte, i, i, menuItemsGuete[i]);
                }
            } else {
                int iC = 0;
                for (String e : sP) {
                    menu.add(R.id.tvMantelCVSorte, iC, iC, e);
                    iC++;
                }
            }
        }


        if (v.getId() == R.id.tvMantelCVHolz) {
            menu.setHeaderTitle(R.string.txtHolzart);

            Set<String> sP = preferences.getStringSet("pref_MantelHolzarten", null);
            if (sP == null) {
                String[] menuItemsGuete = getResources().getStringArray(R.array.contextHolzart);
                for (int i = 0; i < menuItemsGuete.length; i++) {
                    menu.add(R.id.tvMantelCVHolz, i, i, menuItemsGuete[i]);
                }
            } else {
                int iC = 0;
                for (String e : sP) {
                    menu.add(R.id.tvMantelCVHolz, iC, iC, e);
                    iC++;
                }
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * The group id tells which label's menu was used, and the item title is looked up in that
     * spinner's adapter and selected.
     */
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getGroupId()) {
            case R.id.tvMantelCVGuete:
                spGuete.setSelection(adapterGuete.getPosition(item.getTitle().toString()));
                break;
            case R.id.tvMantelCVHolz:
                spHolzart.setSelection(adapterHolzart.getPosition(item.getTitle().toString()));
                break;
            case R.id.tvMantelCVSorte:
                spSorte.setSelection(adapterSorte.getPosition(item.getTitle().toString()));
                break;

        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mantel_schicht, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Options menu: return averages, delete all samples of the Polter and Los, delete the selected
     * sample, or go back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mnuMantelOK) {
            MantelOK();
        }
        if (id == R.id.mnuLoescheAlleMantel) {
            // Passes false, so the screen stays open after the samples are deleted.
            AlleStaemmeLoeschen(false);
        }
        if (id == R.id.mnuLoescheMantel) {
            // Asks for confirmation, showing the _id of the selected row; with no samples nothing
            // happens and the item falls through to the remaining checks.
            if (curMSProbe.getCount() > 0) {
                curMSProbe.moveToPosition(iCursorPosition);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Datensatz wirklich löschen ?");
                builder1.setMessage("ID : " + curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("_id")));
                builder1.setCancelable(true);


                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Positions the cursor on the selected row again before reading
                                // the _id from column 0 and deleting that sample.
                                curMSProbe.moveToPosition(iCursorPosition);
                                dbPS.deleteDatensatzColumnLong("Stichprobe",
                                        "_id", curMSProbe.getLong(0));
                                curMSProbe = dbPS.getDataPolterLos("Stichprobe", ListenID,
                                        Integer.parseInt(etPolter.getText().toString()),
                                        Integer.parseInt(etLos.getText().toString()));
                                mvcAdapter.changeCursor(curMSProbe);
                                // After requerying, the first row is selected only if samples
                                // remain; NeuerDatensatz then puts the form into entry mode in
                                // both cases.
                                if (curMSProbe.getCount()>0) {
                                    curMSProbe.moveToFirst();
                                    mvcAdapter.SetSelected(0);
                                    iCursorPosition = curMSProbe.getPosition();
                                    mvcAdapter.notifyDataSetChanged();
                                }
                                NeuerDatensatz();
                                tap.release();
                                tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                                tap.start();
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
                return true;
            }
        }

        if (id == R.id.mnuZurueck) {
            // Samples recorded in a session that started without any are offered for deletion, and
            // confirming closes the screen; otherwise the screen simply closes.
            if ((curMSProbe.getCount() > 0) & !bDatenVorhanden) {
                AlleStaemmeLoeschen(true);
            } else {
                super.onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

        /**
         * Recalculates the volume for one log from the field texts and selected Holzart, shows the
         * bark deduction Berechnung used, and derives the Stärke class.
         */
        private void Festmeter() {
        if (!bNoCalculation) {
            int Anzahl = 1;

            etErgebnis.setText(berechnung.Festmeter(etDurchmesser.getText().toString(),
                    etLaenge.getText().toString(),
                    spHolzart.getSelectedItem().toString(), Anzahl));
            tvRinde.setText(String.valueOf(berechnung.dRinde));
            // Example: strDurchmesser 42 with dRinde 2 selects the class MittenStaerke gives for
            // 40.0 and marks the entry as unsaved through bNeueDaten.
            if (berechnung.isNumeric(strDurchmesser) && bMittenStaerke) {
                bNeueDaten = true;
                Double d = Double.valueOf(strDurchmesser) - berechnung.dRinde;
                String sStaerke = berechnung.MittenStaerke(d);
                spStaerke.setSelection(adapterStaerke.getPosition(sStaerke));
            }
        }
    }

    /**
     * Refills the Stärke list for a Sorte and returns whether that Sorte takes its class from the
     * diameter; it also records the Sorte in strSorteAktiv.
     */
    private boolean GetStaerke(String sStaerke) {
        boolean bMittenstaerke = false;
        strSorteAktiv = sStaerke;

        // Matching ignores case and surrounding spaces, so " S " uses the same list as s and is.
        switch (sStaerke.trim().toLowerCase()) {
            case "s":
            case "is":
                Staerke_array_list.clear();
                String[] saSorteS = getResources().getStringArray(R.array.saSorteS);
                for (int i = 0; i < saSorteS.length; i++) {
                    Staerke_array_list.add(saSorteS[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;

            case "sw":
               Staerke_array_list.clear();
                String[] saSorteSW = getResources().getStringArray(R.array.saSorteSW);
                for (int i = 0; i < saSorteSW.length; i++) {
                    Staerke_array_list.add(saSorteSW[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;

            case "h":
                Staerke_array_list.clear();
                String[] saSorteH = getResources().getStringArray(R.array.saSorteH);
                for (int i = 0; i < saSorteH.length; i++) {
                    Staerke_array_list.add(saSorteH[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;

            case "p":
                Staerke_array_list.clear();
                String[] saSorteP = getResources().getStringArray(R.array.saSorteP);
                for (int i = 0; i < saSorteP.length; i++) {
                    Staerke_array_list.add(saSorteP[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;

            // Every other Sorte, including an empty one, uses saSorteL and is the only case that
            // returns true.
            default:
                Staerke_array_list.clear();
                String[] saSorteL = getResources().getStringArray(R.array.saSorteL);
                for (int i = 0; i < saSorteL.length; i++) {
                    Staerke_array_list.add(saSorteL[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                bMittenstaerke = true;
                break;
        }
        return bMittenstaerke;
    }

    /**
     * Returns averages of Festmeter, Durchmesser and Laenge over the samples of this list, Los and
     * Polter, plus the sample count, with RESULT_OK, and closes the screen.
     */
    private void MantelOK() {
        Intent output = new Intent();

        output.putExtra("Festmeter", dbPS.getAverageLosPolter("Stichprobe", ListenID, "Festmeter",
                etLos.getText().toString(), etPolter.getText().toString()));
        output.putExtra("Durchmesser", dbPS.getAverageLosPolter("Stichprobe",ListenID,"Durchmesser",
                etLos.getText().toString(),
                etPolter.getText().toString()));
        output.putExtra("Laenge", dbPS.getAverageLosPolter("Stichprobe", ListenID, "Laenge",
                etLos.getText().toString(),
                etPolter.getText().toString()));
        // The count comes from the current cursor, so it matches the rows shown in the list.
        output.putExtra("Erfasst", String.valueOf(curMSProbe.getCount()));

        setResult(RESULT_OK, output);
        finish();
    }

    /**
     * Puts the form into entry mode: the button reads Speichern, the diameter is emptied and
     * focused, and quick entry starts a fresh length.
     */
    private void NeuerDatensatz() {
        btNSpeichern.setText(getResources().getText(R.string.txtBtnSpeichern));
        bNeuerDatensatz = false;
        etDurchmesser.setText("");
        etDurchmesser.requestFocus();
        bNoCalculation = false;
        bLaengeSchnell = true;
    }

    /**
     * Copies the row under the cursor into the form; bNoCalculation stays set while the fields are
     * filled, so the stored volume is shown rather than recomputed.
     */
    private void ShowData() {
        bNoCalculation = true;

        // The row's _id becomes lgActualID, which the long press passes back when storing.
        lgActualID = curMSProbe.getLong(curMSProbe.getColumnIndexOrThrow("_id"));

        if (iAufnahmeart > 2) {
            etPolter.setText(curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("Polter")));
            etLos.setText(curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("Los")));
        }

        etDurchmesser.setText(curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("Durchmesser")));
        etErgebnis.setText(curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("Festmeter")));
        etLaenge.setText(curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("Laenge")));
        spHolzart.setSelection(adapterHolzart.getPosition(curMSProbe.getString
                (curMSProbe.getColumnIndexOrThrow("Holzart"))));
        spSorte.setSelection(adapterSorte.getPosition(curMSProbe.getString
                (curMSProbe.getColumnIndexOrThrow("Sorte"))));
        // The Stärke list is refilled for the record's Sorte before its Stärke is selected, since
        // getPosition only finds values in the current list.
        bMittenStaerke = GetStaerke(curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("Sorte")));
        spStaerke.setSelection(adapterStaerke.getPosition(curMSProbe.getString
                (curMSProbe.getColumnIndexOrThrow("Staerke"))));
        spGuete.setSelection(adapterGuete.getPosition(curMSProbe.getString
                (curMSProbe.getColumnIndexOrThrow("Guete"))));

        // A stored bark deduction above 0 turns bark mode on, and 0 turns it off, for the shown
        // record and for the next calculation.
        Double dRinde = curMSProbe.getDouble(curMSProbe.getColumnIndexOrThrow("RindenAbzug"));
        tvRinde.setText(String.valueOf(dRinde));
        if (dRinde>0) {
            bRindenabzug = true;
        } else {
            bRindenabzug = false;
        }

        berechnung.bRinde = bRindenabzug;
        if (bRindenabzug) {
            tvDurchmesser.setBackgroundColor(Color.parseColor("#FFD8E619"));
            tvRinde.setBackgroundColor(Color.parseColor("#FFD8E619"));
            tvDurchmesser.setText(R.string.txtDurchmesser_mR) ;
        } else {
            tvDurchmesser.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tvRinde.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tvDurchmesser.setText(R.string.txtDurchmesser_oR);
        }

        // Selects the whole diameter text, so typing replaces it.
        etDurchmesser.setSelection(0, etDurchmesser.getText().length());

        bLaengeSchnell = true;
        bNoCalculation = false;
        bNeueDaten = false;
    }

    /**
     * Asks for confirmation and deletes every sample of the list for the Polter and Los in the
     * fields; with bEnde true the screen closes after OK, and with no samples nothing is shown.
     */
    private void AlleStaemmeLoeschen(final boolean bEnde) {
        if (curMSProbe.getCount() == 0) return;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Mantelstämme wirklich löschen ?");
        // Los and Polter in the message come from the cursor's current row, while the deletion
        // uses the text fields.
        builder1.setMessage("Los: " + curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("Los")) +
                " Polter : " + curMSProbe.getString(curMSProbe.getColumnIndexOrThrow("Polter")));
        builder1.setCancelable(true);

                        builder1.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The count is checked again when OK is pressed, and the
                                        // list is refreshed from a new query after the delete.
                                        if (curMSProbe.getCount() > 0) {
                                            dbPS.deleteDatensatzLosPolter("Stichprobe",
                                                    ListenID, etPolter.getText().toString(), etLos.getText().toString());
                                            curMSProbe = dbPS.getDataPolterLos("Stichprobe",
                                                    ListenID, Integer.parseInt(etPolter.getText().toString()),
                                                    Integer.parseInt(etLos.getText().toString()));
                                            curMSProbe.moveToFirst();
                                            mvcAdapter.changeCursor(curMSProbe);
                                            mvcAdapter.notifyDataSetChanged();
                                        }
                                        dialog.cancel();
                                        // The screen closes even if nothing was deleted, once OK
                                        // was pressed with bEnde set.
                                        if (bEnde) {
                                            finish();
                                        }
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

    /**
     * Releases the beep created last, the only one still held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tap.release();
    }
}
