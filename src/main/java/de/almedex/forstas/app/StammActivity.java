/*
 * Shows and edits the timber records of one list, whose id, title, region and entry mode come from
 * the starting Intent. onCreate fills the spinners from dbStammdaten lookup tables, loads the
 * list's rows from dbStamm into formatted strings shown in lvStammdaten, and displays the first
 * row. Text watchers and spinner listeners recompute the volume through the shared Berechnung
 * object whenever bNoCalculation is false; ShowData raises that flag while it loads a stored row.
 * The save button either clears the form for new input or validates and inserts, a long press
 * updates the displayed row, and the options menu manages numbering ranges, deletion, navigation
 * and the result returned to the caller.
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
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Set;

public class StammActivity extends AppCompatActivity {

    /**
     * List title from the extras; shown in the window title and passed on to the GPS and data
     * screens.
     */
    private String sTitle;
    /**
     * Database id of the list being edited; it selects the list's rows, its pile numbers, its
     * numbering ranges and its sums.
     */
    private long ListenID;
    /**
     * Checkable menu entry mirroring bNummernKreis; assigned in onCreateOptionsMenu.
     */
    public MenuItem mINummernKreis;

    private TextView tvST_Nummer, tvRinde,tvDurchmesser, tvLaenge ;
    private TextView tvSorte, tvGuete, tvHolzart, tvNutzung, tvEinschlag;
    /**
     * Holds the computed volume text; before saving, commas are replaced by dots so Double.valueOf
     * can parse it.
     */
    private TextView etErgebnis;
    private EditText etDurchmesser, etLaenge, etStammnummer, etLos, etPolter;
    private ListView lvStammdaten;
    private Spinner spHolzart, spGuete, spSorte, spStaerke, spEinschlag, spNutzung;
    private CheckBox chkFolge, chkKlammer;
    private ImageView iVAppbar;

    /**
     * Cursor over all rows of this list, opened in onCreate, positioned again on item clicks and
     * closed in onDestroy.
     */
    private Cursor curStamm;
    private Button btNSpeichern;
    /**
     * adapterStammdaten and adapterStaerke wrap the two ArrayLists below, so changes to those
     * lists need notifyDataSetChanged to appear.
     */
    private ArrayAdapter adapterStammdaten, adapterSorte, adapterGuete, adapterStaerke, adapterHolzart, adapterEinschlag, adapterNutzung;

    /**
     * Last diameter and length text handed to Berechnung.Festmeter; set by the text watchers and
     * by ShowData, not read back from the fields.
     */
    private String strDurchmesser = "", strLaenge = "";
    /**
     * bNoCalculation suppresses recomputation while fields are filled by code; bNeuerDatensatz is
     * true while the form shows a stored row and the button reads "Neu", false during new input.
     */
    private boolean bRindenabzug = false, bMittenStaerke=true, bNoCalculation=false,  bSortiment=false, bNeuerDatensatz, bSchnelleingabe=false, bNummernKreis=false;
    /**
     * lgActualListID is the list position of the shown row; iKlammerFolge is 0 for a normal, 1 for
     * a clamp and 2 for a follow-on stem, as read at ShowData.
     */
    private int lgActualListID, iKlammerFolge = 0;
    /**
     * lgActualID is the database id of the shown or last saved row; lNummerHigh -1 means no
     * numbering-range entry is known yet, so the next write inserts rather than updates.
     */
    private long lgActualID, lNummerHigh=-1;

    private InputMethodManager imm;
    private ScrollView svScreen;

    private Intent intData, intGPS, intEinstellungen;

    /**
     * Overwritten from the extras in onCreate before any lookup uses it.
     */
    private int RegionID=99;
    private String strSorteAktiv ="";
    /**
     * Row strings backing the list view; index 0 is the top row and new saves are inserted there.
     */
    private ArrayList<String> Stammdaten_array_list = new ArrayList<String>();
    /**
     * Strength classes for the current sort, rebuilt by GetStaerke.
     */
    private ArrayList<String> Staerke_array_list = new ArrayList<String>();

    /**
     * Beep player; it is released and recreated before each playback so the sound starts from the
     * beginning.
     */
    private MediaPlayer tap;

    /**
     * Both helpers are built at field initialisation with the activity as context.
     */
    private DBHelper_Stamdaten dbStammdaten = new DBHelper_Stamdaten(this);
    private DBHelper_Holzlisten dbStamm = new DBHelper_Holzlisten(this);

    /**
     * Shared calculator; its Region_ID and bRinde are set here, and after each Festmeter call
     * dRinde holds the bark deduction shown in tvRinde.
     */
    private Berechnung berechnung = new Berechnung();

    /**
     * The first two flags are read from preferences in onResume; bDatenNeu decides whether totals
     * are returned; bLaengeSchnell makes the next quick entry restart the length field.
     */
    private boolean bKlammerstammGleicheNummer=false, bLosvorbelegung=false, bDatenNeu=false, bLaengeSchnell=true;


    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply extras with "Liste", "ID" and "RegionID"; "bSortiment" is read
        // further down.
        Bundle bundle = getIntent().getExtras();
        sTitle = bundle.getString("Liste");
        ListenID = bundle.getLong("ID");
        RegionID = bundle.getInt("RegionID");
        // Whether numbering ranges are active for this list is stored per list in the database.
        bNummernKreis = dbStamm.isActiveNK(ListenID);

        setContentView(R.layout.stamm_main_xml);

        ActionBar actionBar = getSupportActionBar();

        // Adds a right-aligned image to the action bar that shows the current mode; a long press
        // on it toggles the mode.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        Context themedContext = actionBar.getThemedContext();
        iVAppbar = new ImageView(themedContext);
        iVAppbar.setScaleType(ImageView.ScaleType.CENTER);
        iVAppbar.setImageResource(R.drawable.stamm);
        ActionBar.LayoutParams layoutParams
                = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT );
        layoutParams.rightMargin = 30;
        iVAppbar.setLayoutParams(layoutParams);
        actionBar.setCustomView(iVAppbar);




        tap = MediaPlayer.create(this, R.raw.beep_07);
        bNeuerDatensatz = false;
        // bRinde is false here; it is set again once the preference or the first stored row is
        // known.
        berechnung.SetContext(this);
        berechnung.Region_ID = RegionID;
        berechnung.bRinde = bRindenabzug;
        adapterStammdaten = new ArrayAdapter<String> (this,R.layout.stamm_list_item, Stammdaten_array_list);
        adapterStaerke = new ArrayAdapter<String> (this,R.layout.spinner_item, Staerke_array_list);
        tvST_Nummer = (TextView)findViewById(R.id.tvSt_Nummer);
        tvRinde = (TextView)findViewById(R.id.txtNRRinde);
        tvDurchmesser = (TextView)findViewById(R.id.tvDurchmesser);
        tvLaenge = (TextView) findViewById(R.id.tvLaenge);
        etDurchmesser = (EditText) findViewById(R.id.txtNRDurchmesser);
        etLaenge = (EditText) findViewById(R.id.txtNRLaenge);
        etStammnummer = (EditText) findViewById(R.id.txtNRNummer);
        etErgebnis = (TextView) findViewById(R.id.txtNRErgebnis);
        etPolter = (EditText) findViewById(R.id.etPolter);
        etLos = (EditText) findViewById(R.id.etLos);
        btNSpeichern = (Button)findViewById(R.id.btnSpeichern);
        lvStammdaten = (ListView) findViewById(R.id.lstStammdaten);
        spStaerke = (Spinner) findViewById (R.id.spStaerke);
        chkFolge = (CheckBox) findViewById (R.id.chkFolge);
        chkKlammer = (CheckBox) findViewById(R.id.chkKlammer);
        tvSorte = (TextView) findViewById(R.id.tvCVSorte);
        tvGuete = (TextView) findViewById(R.id.tvCVGuete);
        tvHolzart = (TextView) findViewById(R.id.tvCVHolz);
        tvEinschlag= (TextView) findViewById(R.id.tvEinschlagtyp);
        tvNutzung = (TextView) findViewById(R.id.tvNutzungsart);
        svScreen = (ScrollView) findViewById(R.id.svStamm);

        // The three labels open context menus on a simple click, wired further down, whose items
        // pick the matching spinner value.
        registerForContextMenu(tvGuete);
        registerForContextMenu(tvSorte);
        registerForContextMenu(tvHolzart);

        lvStammdaten.setAdapter(adapterStammdaten);
        adapterStaerke.setDropDownViewResource(R.layout.spinner_item);
        spStaerke.setAdapter(adapterStaerke);

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etDurchmesser, InputMethodManager.SHOW_IMPLICIT);
        berechnung.SetContext(this);
        berechnung.Region_ID = RegionID;
        berechnung.bRinde = bRindenabzug;
        setTitle(getResources().getString(R.string.app_name)+" Liste: " + sTitle);

        bSortiment = bundle.getBoolean("bSortiment");
        // Sets the number label and app bar icon from the mode received in the extras.
        Sortiment_Einzelstamm(bSortiment);

        spHolzart = (Spinner) findViewById(R.id.spHolzart);
        // Species are ordered by ListIndex, sorts and grades alphabetically by their own column.
        adapterHolzart = new ArrayAdapter<String> (this,R.layout.spinner_item, dbStammdaten.getAll_fromTable("Holzarten", RegionID, "Holzart", "ListIndex"));
        spHolzart.setAdapter(adapterHolzart);

        spSorte = (Spinner)findViewById(R.id.spSorte);
        adapterSorte = new ArrayAdapter<String> (this,R.layout.spinner_item,dbStammdaten.getAll_fromTable("Sorten", RegionID,"Sorte","Sorte"));
        spSorte.setAdapter(adapterSorte);
        // Requires at least one sort for the region; getItem(0) fails on an empty adapter.
        strSorteAktiv = adapterSorte.getItem(0).toString();

        spGuete = (Spinner)findViewById(R.id.spGuete);
        adapterGuete = new ArrayAdapter<String> (this,R.layout.spinner_item,dbStammdaten.getAll_fromTable("Gueten", RegionID,"Guete","Guete"));
        spGuete.setAdapter(adapterGuete);

        spEinschlag = (Spinner)findViewById(R.id.spEinschlagtyp);
        // Felling and usage types are stored by spinner position, so the table order must stay
        // stable for saved values to map back.
        adapterEinschlag = new ArrayAdapter<String> (this,R.layout.spinner_item,dbStammdaten.getAll_fromTableEA("Einschlagtypen", RegionID,"Einschlag","ListIndex"));
        spEinschlag.setAdapter(adapterEinschlag);

        spNutzung = (Spinner)findViewById(R.id.spNutzungsart);
        adapterNutzung = new ArrayAdapter<String> (this,R.layout.spinner_item,dbStammdaten.getAll_fromTableEA("Nutzungsarten", RegionID,"Nutzung","ListIndex"));
        spNutzung.setAdapter(adapterNutzung);

        curStamm = dbStamm.getDataStamm("Stamm", ListenID);

        // No text watcher is attached yet, so the setText calls in ShowData and in the else branch
        // below trigger no recomputation.
        if(curStamm.getCount()>0){

            //jeweils letzter Eintrag
            curStamm.moveToLast();
            // Walking the cursor backwards and inserting at index 0 keeps the list in cursor
            // order: rows A, B, C give [C], then [B, C], then [A, B, C]. Item clicks rely on this
            // when they move the cursor to the clicked position.
            while (!curStamm.isBeforeFirst()) {
            // bSortiment aus Datensatz lesen
                bSortiment = curStamm.getInt(curStamm.getColumnIndexOrThrow("Aufnahmeart"))!=1;//1 = Einzelstamm
                if (!bSortiment)
                    Stammdaten_array_list.add(0, EintragListe(curStamm.getLong(curStamm.getColumnIndexOrThrow("_id")),                                                        // _id
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Nummer")),                                                     // Nummer
                            String.format("%.3f", curStamm.getDouble(curStamm.getColumnIndexOrThrow("Festmeter"))),                           // Festmeter
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Laenge")),                                                     // Laenge
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Durchmesser")),                                                // Durchmesser
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Sorte")),                                                      // Sorte
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Guete")),                                                      // Güte
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Holzart"))));                                                 // Holzart
                else
                    Stammdaten_array_list.add(0, EintragListe(curStamm.getLong(curStamm.getColumnIndexOrThrow("_id")),                                                        // _id
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Stueck")),                                                     // Stueck
                            String.format("%.3f", curStamm.getDouble(curStamm.getColumnIndexOrThrow("Festmeter"))),                           // Festmeter
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Laenge")),                                                     // Laenge
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Durchmesser")),                                                // Durchmesser
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Sorte")),                                                      // Sorte
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Guete")),                                                      // Güte
                            curStamm.getString(curStamm.getColumnIndexOrThrow("Holzart"))));                                                 // Holzart

                curStamm.moveToPrevious();
            }
            //erster Datensatz
            curStamm.moveToFirst();
            lvStammdaten.setSelection(0);
            ShowData(curStamm.getLong(curStamm.getColumnIndexOrThrow("_id")));
            bNeuerDatensatz = true;
            bLaengeSchnell = true;

            btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
            lgActualListID = 0;
            bNoCalculation = false;
        }else{
            etLos.setText("1");
            int iNum = dbStamm.getMaxPolter("GPS", ListenID, "Polter", etLos.getText().toString()) + 1;
            etPolter.setText(String.valueOf(iNum));
            etStammnummer.setText("1");
            //read Preferences
            SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Bark deduction defaults to on when the preference is absent.
            if(sPrefs.getBoolean("pref_RindenabzugStamm", true)){
                tvDurchmesser.setBackgroundColor(Color.parseColor("#FFD8E619"));
                tvRinde.setBackgroundColor(Color.parseColor("#FFD8E619"));
                tvDurchmesser.setText(R.string.txtDurchmesser_mR);
                bRindenabzug = true;
            }else
            {
                tvDurchmesser.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvRinde.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvDurchmesser.setText(R.string.txtDurchmesser_oR);
                bRindenabzug = false;
            }
            berechnung.bRinde = bRindenabzug;
        }

        // Tapping the diameter label toggles bark deduction; yellow marks it as on, and the volume
        // is recomputed with the new setting.
        tvDurchmesser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bRindenabzug) {
                    v.setBackgroundColor(Color.parseColor("#FFD8E619"));//yellow
                    tvRinde.setBackgroundColor(Color.parseColor("#FFD8E619"));
                    tvDurchmesser.setText(R.string.txtDurchmesser_mR);
                } else {
                    v.setBackgroundColor(Color.parseColor("#FFFFFF"));//white
                    tvRinde.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tvDurchmesser.setText(R.string.txtDurchmesser_oR);
                }
                bRindenabzug = !bRindenabzug;
                berechnung.bRinde = bRindenabzug;
                Festmeter();

            }});

        btNSpeichern.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press updates the record currently shown. It passes true and lgActualID
                // to insertStamm and overwrites the list entry at lgActualListID in place. On new
                // input it does nothing.
                if (bNeuerDatensatz && CheckEingabe(true)) {
                    int iEinschlag = spEinschlag.getSelectedItemPosition();
                    int iNutzungsart = spNutzung.getSelectedItemPosition();
                    iKlammerFolge = KlammerFolge();
                    tap.release();
                    tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                    tap.start();

                    // Same pile check as in CheckEingabe, there called with false and its result
                    // tested; here the last argument is true.
                    dbStamm.insertLagerortStamm(ListenID, "GPS", Integer.parseInt(etPolter.getText().toString()), Integer.parseInt(etLos.getText().toString()), 0, true);//Überprüfe Polternummer auf Los und vorhandensein

                    // insertStamm returns the row id, kept in lgActualID; the last argument stores
                    // 0 for assortment and 1 for single stem, the coding read back from
                    // Aufnahmeart. A volume text "0,452" is parsed as 0.452.
                    lgActualID = dbStamm.insertStamm(true, String.valueOf(lgActualID), ListenID, Integer.parseInt(etStammnummer.getText().toString()), Double.valueOf(etLaenge.getText().toString()), Double.valueOf(etDurchmesser.getText().toString()), Double.valueOf(etErgebnis.getText().toString().replaceAll(",", ".")),
                            Double.valueOf(tvRinde.getText().toString()), spHolzart.getSelectedItem().toString(), spGuete.getSelectedItem().toString(), spSorte.getSelectedItem().toString(), Integer.parseInt(etLos.getText().toString()), Integer.parseInt(etPolter.getText().toString()), spStaerke.getSelectedItem().toString(), iNutzungsart, iEinschlag, iKlammerFolge, (bSortiment) ? 0 : 1);

                    Stammdaten_array_list.set(lgActualListID, EintragListe(lgActualID, etStammnummer.getText().toString(), etErgebnis.getText().toString(), etLaenge.getText().toString(), etDurchmesser.getText().toString(), spSorte.getSelectedItem().toString(), spGuete.getSelectedItem().toString(), spHolzart.getSelectedItem().toString()));
                    adapterStammdaten.notifyDataSetChanged();

                    bDatenNeu = true;
                    bLaengeSchnell = true;
                    svScreen.fullScroll(ScrollView.FOCUS_UP);

                    // The stored high mark only rises: with lNummerHigh -1 and number 17 an entry
                    // is inserted, a later 18 updates it, and a later 12 writes nothing. The new
                    // high value is passed for both number arguments.
                    if (bNummernKreis && !bSortiment) {//  Merker setzen nur bei Stammholz
                        Long lStammnummer = Long.parseLong(etStammnummer.getText().toString());
                        if (lStammnummer > lNummerHigh) {//keine uralten bzw. gelöschten Nummern holen
                            boolean bUpdate = false;
                            if (lNummerHigh > -1) bUpdate = true;
                            lNummerHigh = lStammnummer;
                            dbStamm.insertUpdateNummernkreis(bUpdate, ListenID, etLos.getText().toString(), lNummerHigh, lNummerHigh);
                        }
                    }

                }
                // Returning true consumes the press so the click listener does not also run.
                return true;
            }});

        // In display mode a click only switches to new input; otherwise a valid entry is inserted,
        // put at the top of the list and the form is cleared.
        btNSpeichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bNeuerDatensatz){
                    NeuerDatensatz();
                    bNoCalculation = false;
                }else if (CheckEingabe(false)) {
                        int iEinschlag = spEinschlag.getSelectedItemPosition();
                        int iNutzungsart = spNutzung.getSelectedItemPosition();
                        iKlammerFolge = KlammerFolge();
                        tap.release();
                        tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                        tap.start();

                        dbStamm.insertLagerortStamm(ListenID, "GPS", Integer.parseInt(etPolter.getText().toString()), Integer.parseInt(etLos.getText().toString()), 0, true);//Überprüfe Polternummer auf Los und vorhandensein

                        // Passing false with "0" as id makes insertStamm create a new row.
                        lgActualID = dbStamm.insertStamm(false, "0", ListenID, Integer.parseInt(etStammnummer.getText().toString()), Double.valueOf(etLaenge.getText().toString()), Double.valueOf(etDurchmesser.getText().toString()), Double.valueOf(etErgebnis.getText().toString().replaceAll(",", ".")),
                                Double.valueOf(tvRinde.getText().toString()), spHolzart.getSelectedItem().toString(), spGuete.getSelectedItem().toString(), spSorte.getSelectedItem().toString(), Integer.parseInt(etLos.getText().toString()), Integer.parseInt(etPolter.getText().toString()), spStaerke.getSelectedItem().toString(), iNutzungsart, iEinschlag, iKlammerFolge, (bSortiment) ? 0 : 1);

                        lgActualListID = 0;
                        Stammdaten_array_list.add(0, EintragListe(lgActualID, etStammnummer.getText().toString(), etErgebnis.getText().toString(), etLaenge.getText().toString(), etDurchmesser.getText().toString(), spSorte.getSelectedItem().toString(), spGuete.getSelectedItem().toString(), spHolzart.getSelectedItem().toString()));
                        adapterStammdaten.notifyDataSetChanged();
                        svScreen.fullScroll(ScrollView.FOCUS_UP);
                        bDatenNeu = true;
                        bLaengeSchnell = true;
                        // Must run before NeuerDatensatz, which reads the high mark of the lot to
                        // propose the next stem number.
                        if (bNummernKreis && !bSortiment) {
                            Long lStammnummer = Long.parseLong(etStammnummer.getText().toString());
                            if(lStammnummer > lNummerHigh) {//keine uralten bzw. gelöschten Nummern holen
                                boolean bUpdate = false;
                                if (lNummerHigh > -1) bUpdate = true;
                                lNummerHigh = lStammnummer;
                                dbStamm.insertUpdateNummernkreis(bUpdate, ListenID, etLos.getText().toString(), lNummerHigh, lNummerHigh);
                            }
                        }
                        NeuerDatensatz();
                        etDurchmesser.requestFocus();
                    }
             }
        });

        // Parses diameter input, including the quick-entry mode that moves leading digits into the
        // length.
        etDurchmesser.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Schnelleingabe: erste Ziffer wird als Länge übernommen
                if (s.length() > 2 && bSchnelleingabe) {

                    String sS;
                    sS = s.subSequence(0, 1).toString();
                    switch (etLaenge.getText().length()) {
                        case 0:
                            etLaenge.setText(sS.toString());
                            break;
                        case 1:
                            if(bLaengeSchnell) {
                                bLaengeSchnell = false;
                                sS = "";
                            }else sS = etLaenge.getText().subSequence(0, 1).toString();
                            etLaenge.setText(sS.toString() + s.subSequence(0, 1).toString());
                            break;
                        case 2:
                            if(bLaengeSchnell) {
                                bLaengeSchnell = false;
                                sS = "";
                            }else sS = etLaenge.getText().subSequence(1, 2).toString();
                            etLaenge.setText(sS.toString()+ s.subSequence(0, 1).toString());
                            break;
                        default:
                    }
                    // Setting the shortened text re-enters this watcher with two characters, which
                    // skips quick entry and computes the volume; the caret then goes to the end of
                    // the two digits.
                    etDurchmesser.setText(s.delete(0,1));
                    etDurchmesser.setSelection(2);
                    bLaengeSchnell = false;
                }
                if (!bNoCalculation) {
                    if (s.length() > 0) {
                        // A trailing space turns the typed value into the length: "4 " sets length
                        // "4" and clears diameter and result. bNoCalculation is raised first so
                        // these setText calls and the watchers they trigger do not recompute.
                        if (s.toString().endsWith(" ")) {
                            bNoCalculation = true;
                            etLaenge.setText(s.subSequence(0, s.length() - 1));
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

        etLos.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each change to the lot keeps the keyboard requested for the diameter field.
                imm.showSoftInput(etDurchmesser, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!bNoCalculation) {//nur wenn Texteingabe nicht vom Anwender erfolgt, sonst wird mit bNoCalculation false gesetzt und die nachfolgenden Eintragen werden doppelt belegt
                    // With numbering ranges, single stems get the lot's high mark plus one: a
                    // stored high of 41 proposes 42.
                    if (bNummernKreis && s.length() > 0 && !bSortiment) {// NK nur für Stammholz
                        lNummerHigh = dbStamm.GetNummerHighLos(ListenID, etLos.getText().toString());
                        etStammnummer.setText(String.valueOf(lNummerHigh + 1));
                    }
                    // Lot presets fill length, species, grade and sort from the first matching
                    // LosVorbelegung row; the cursor is closed whether or not one matched.
                    if (bLosvorbelegung && s.length() > 0) {
                        Cursor cLos = dbStammdaten.getDataLos("LosVorbelegung", RegionID, etLos.getText().toString(), 1);
                        if (cLos.getCount() > 0) {
                            cLos.moveToFirst();
                            etLaenge.setText(cLos.getString(cLos.getColumnIndexOrThrow("Laenge")));
                            spHolzart.setSelection(adapterHolzart.getPosition(cLos.getString(cLos.getColumnIndexOrThrow("Holzart"))));
                            spGuete.setSelection(adapterGuete.getPosition(cLos.getString(cLos.getColumnIndexOrThrow("Guete"))));
                            spSorte.setSelection(adapterSorte.getPosition(cLos.getString(cLos.getColumnIndexOrThrow("Sorte"))));
                        }
                        cLos.close();
                    }
                }
            }
        });

        tvST_Nummer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In assortment mode the label moves the value typed into the diameter field over
                // to the piece count; for single stems it raises the stem number by one, "17"
                // becoming "18", and clears the diameter for the next stem.
                if(bSortiment) {
                    if(etDurchmesser.getText().length()>0) {
                        etStammnummer.setText(etDurchmesser.getText().toString());
                        etDurchmesser.setText("");
                    }
                }else
                    if (etStammnummer.getText().length() > 0) {
                        String strnr = etStammnummer.getText().toString();
                        strnr = Long.toString(Long.parseLong(strnr) + 1);
                        etStammnummer.setText(strnr);
                        etDurchmesser.setText("");
                        etDurchmesser.requestFocus();
                    }
            }
        });//tvStammnummer

        tvST_Nummer.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press so it is not handled as a click as well.
                return true;
            }
        });

        // Moves the text typed into the diameter field over to the length field.
        tvLaenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.showSoftInput(etDurchmesser, InputMethodManager.SHOW_IMPLICIT);
                etLaenge.setText(etDurchmesser.getText().toString());
                etDurchmesser.setText("");
            }
        });

        iVAppbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Toggles between single stem and assortment, updates label and icon, and starts a
                // new entry in the new mode.
                bSortiment = !bSortiment;
                Sortiment_Einzelstamm(bSortiment);
                NeuerDatensatz();
                svScreen.fullScroll(ScrollView.FOCUS_UP);
                return true;
            }
        });
        etStammnummer.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                imm.showSoftInput(etDurchmesser, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {//nur wenn Texteingabe nicht vom Anwender erfolgt, sonst wird mit bNoCalculation false gesetzt und die nachfolgenden Eintragen werden doppelt belegt
                // In assortment mode this field holds the piece count, which multiplies the
                // volume, so a change recomputes it.
                if(!bNoCalculation && bSortiment && s.length() > 0) {
                    Festmeter();
                }
            }
        });
        etLaenge.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                imm.showSoftInput(etDurchmesser, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    if (!bNoCalculation) {
                        // Drops one leading zero, "05" becoming "5"; editing s re-enters this
                        // watcher with the shortened text.
                        if (s.length() > 1) if(s.charAt(0) == '0') s.replace(0, 1, "");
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

        spSorte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Refills the strength classes for the chosen sort; for sorts graded by
                // mid-diameter the class follows from diameter minus bark deduction, for example
                // 32 with deduction 1.0 gives 31.0. Other sorts open the strength spinner for a
                // manual pick, but only during new input.
                String item = ((TextView) view).getText().toString();
                if (!bNoCalculation) {
                    bMittenStaerke = GetStaerke(item);
                    if (bMittenStaerke) {
                        if (berechnung.isNumeric(strDurchmesser)) {
                            Double d =Double.valueOf(strDurchmesser) - berechnung.dRinde;
                            String sStaerke = berechnung.MittenStaerke(d);
                            spStaerke.setSelection(adapterStaerke.getPosition(sStaerke));
                        }
                    } else {
                        if (!bNeuerDatensatz)
                            spStaerke.performClick();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spHolzart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected species is passed to Festmeter, so a change recomputes the volume.
                if (!bNoCalculation) {
                    Festmeter();
                }}

            @Override
             public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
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

        lvStammdaten.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ID aus Liste extrahieren
                String item = ((TextView) view).getText().toString();
                lgActualListID = position;
                curStamm.moveToPosition(position);
                int start = 0;
                // Row text starts with the padded id before "|", as written by EintragListe: "
                // 42|Nr..." yields 42 once spaces are removed.
                int end = item.indexOf("|");
                long iData = Long.parseLong(item.substring(start, end).replaceAll(" ", ""));
                ShowData(iData);
                // The clicked row is now shown, so the button switches to "Neu".
                bNeuerDatensatz = true;
                btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                etStammnummer.requestFocus();
                svScreen.fullScroll(ScrollView.FOCUS_BACKWARD);
                etDurchmesser.requestFocus();
                // Selecting the whole diameter lets the next typed digits replace it.
                etDurchmesser.setSelection(0, etDurchmesser.getText().length());
            }
        });

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }//void onCreate

    /**
     * Builds the menu for a clicked label from the preference string set, or from the resource
     * array when the preference was never saved. Items of a set come in its iteration order, and
     * the group id is the label's view id so onContextItemSelected knows which spinner to change.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Get the preferences
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Set Header
        if(v.getId()==R.id.tvCVGuete) {
            menu.setHeaderTitle(R.string.txtGuete);
            Set<String> sP = sPrefs.getStringSet("pref_Gueten",null);
            if (sP==null) {// Standartwerte, kein Update von Preferences
                String[] menuItems = getResources().getStringArray(R.array.contextGuete);
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(R.id.tvCVGuete, i, i, menuItems[i]);
                }
            }else
            {
                int i = 0;
                for( String e : sP){
                    menu.add(R.id.tvCVGuete,i, i , e);
                    i++;
                }
            }
        }

        if(v.getId()==R.id.tvCVSorte) {
            menu.setHeaderTitle(R.string.txtSorte);
            Set<String> sP = sPrefs.getStringSet("pref_Sorten",null);
            if (sP==null) {// Standartwerte, kein Update von Preferences
                String[] menuItems = getResources().getStringArray(R.array.contextSorte);
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(R.id.tvCVSorte, i, i, menuItems[i]);
                }
            }else
            {
                int i = 0;
                for( String e : sP){
                    menu.add(R.id.tvCVSorte,i, i , e);
                    i++;
                }
            }
        }
        if(v.getId()==R.id.tvCVHolz) {
            menu.setHeaderTitle(R.string.txtHolzart);
            Set<String> sP = sPrefs.getStringSet("pref_Holzarten",null);
            if (sP==null) {// Standartwerte, kein Update von Preferences
                String[] menuItems = getResources().getStringArray(R.array.contextHolzart);
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(R.id.tvCVHolz, i, i, menuItems[i]);
                }
            }else
            {
                int i = 0;
                for( String e : sP){
                    menu.add(R.id.tvCVHolz,i, i , e);
                    i++;
                }
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // select the menuItem
        switch (item.getGroupId()) {
            case R.id.tvCVGuete:
                spGuete.setSelection(adapterGuete.getPosition(item.getTitle().toString()));
                break;
            case R.id.tvCVSorte:
                spSorte.setSelection(adapterSorte.getPosition(item.getTitle().toString()));
                break;
            case R.id.tvCVHolz:
                spHolzart.setSelection(adapterHolzart.getPosition(item.getTitle().toString()));
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_holzeingabe, menu);
        mINummernKreis= menu.findItem(R.id.mnuVerwendeNK);
        // The check mark reflects the numbering-range state read from the database in onCreate.
        mINummernKreis.setChecked(bNummernKreis);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each menu id is tested in its own if, so exactly the matching branch runs. Deleting
        // ranges resets lNummerHigh to -1 so the next save inserts a fresh entry.
        if (id == R.id.mnuNKLoeschen) {
            dbStamm.deleteDatensatz2ColumnLongString("NummernKreis", "Liste_ID", ListenID, "Los", etLos.getText().toString());
            lNummerHigh = -1;
        }
        if (id == R.id.mnuNKAlleLoeschen) {
            dbStamm.deleteDatensatzColumnLong("NummernKreis", "Liste_ID", ListenID );
            lNummerHigh = -1;
        }

        if (id == R.id.mnuZeigeNK) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            Cursor cNr = dbStamm.getNummernkreisListe("NummernKreis", ListenID);
            String sMessage = "Nummernkreise\n";
            sMessage += "Los    | Start    | Höchste Nr.\n";

            if (cNr.getCount() > 0) {
                //Go to first Line
                cNr.moveToFirst();
                while (!cNr.isAfterLast()) {
                    // The space flag with widths 9, 11 and 12 lines the numbers up under the
                    // header columns.
                    sMessage += String.format("% 9d|% 11d|% 12d\n",cNr.getLong(cNr.getColumnIndexOrThrow("Los")),
                                                          cNr.getLong(cNr.getColumnIndexOrThrow("NummerStart")),
                                                          cNr.getLong(cNr.getColumnIndexOrThrow("NummerHigh")));
                    cNr.moveToNext();
                }
            }else sMessage += "keine vorhanden";
            cNr.close();
            builder1.setMessage(sMessage);
            builder1.setCancelable(true);
            builder1.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
        if (id == R.id.mnuVerwendeNK) {
            item.setChecked(!item.isChecked());
            //Nummernkreis wird erst bei update bzw. Übernahme geschrieben
            bNummernKreis = item.isChecked();
        }
        if (id == R.id.mnuSortiment) {
            // Switches mode like Sortiment_Einzelstamm but with explicit label and icon, then
            // starts a new entry.
            bSortiment = true;
            tvST_Nummer.setText(getResources().getText(R.string.txtStueck));
            iVAppbar.setImageResource(R.drawable.sortiment);
            NeuerDatensatz();
        }

        if (id == R.id.mnuStammholz) {
            bSortiment = false;
            tvST_Nummer.setText(getResources().getText(R.string.txtNummer));
            iVAppbar.setImageResource(R.drawable.stamm);
            NeuerDatensatz();
        }

        if (id == R.id.mnuGPS) {
            // The Intents are created once and reused with fresh extras.
            if (intGPS == null)
                intGPS = new Intent(this, GPSActivity.class);
            intGPS.putExtra("ID", ListenID);
            intGPS.putExtra("Liste", sTitle);
            startActivity(intGPS);
        }

        if (id == R.id.mnuData) {
            if (intData == null)
                intData = new Intent(this, DataListActivity.class);
            intData.putExtra("ID", ListenID);
            intData.putExtra("Liste", sTitle);
            startActivity(intData);
        }

        if (id == R.id.mnuLoescheDatensatz) {
            // Deletes the shown row by lgActualID and removes its entry at lgActualListID after
            // confirmation.
            if(!Stammdaten_array_list.isEmpty()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Datensatz wirklich löschen ?");
                builder1.setMessage("ID : " + String.valueOf(lgActualID));
                builder1.setCancelable(true);
                builder1.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dbStamm.deleteDatensatzColumnLong("Stamm", "_id", lgActualID);
                                // actual entry in listview also delete
                                Stammdaten_array_list.remove(lgActualListID);
                                adapterStammdaten.notifyDataSetChanged();
                                bDatenNeu = true;
                                if(!Stammdaten_array_list.isEmpty()) {
                                    lvStammdaten.setSelection(0);
                                    // Clicking the new top row runs the item click listener, which
                                    // loads it with ShowData; an empty list instead returns to new
                                    // input.
                                    lvStammdaten.performItemClick(adapterStammdaten.getView(0, null, lvStammdaten), 0, 0);
                                }else {
                                    NeuerDatensatz();
                                    etErgebnis.setText("");
                                }
                                tap.release();
                                tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                                tap.start();
                                dialog.cancel();
                            }
                        });
                builder1.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        }

        if (id == R.id.mnuEinstellungen) {
            //Einstellungen aufrufen
            if (intEinstellungen == null)
                intEinstellungen = new Intent(this, EinstellungenForstAAActivty.class);
            // Preferences changed there are picked up in onResume when this screen returns.
            startActivityForResult(intEinstellungen, 0);
            return true;
        }
        if (id == R.id.mnuStammLosvorbelegung) {
            Intent intLosvorbel = new Intent(this, LosVorbelegungActivity.class);
            intLosvorbel.putExtra("RegionID", RegionID);
            startActivity(intLosvorbel);
        }

        if (id == R.id.mnuListenansicht) {
            Intent output = new Intent();
            int res = 0;
            // -1 equals Activity.RESULT_OK and 0 equals RESULT_CANCELED. Totals are returned only
            // after at least one save, update or delete in this screen.
            if (bDatenNeu) {
                res = -1;
                // Totals are summed over the whole list. Eingabeart uses 1 for assortment and 0
                // for single stem, the reverse of the Aufnahmeart coding stored per row.
                output.putExtra("Kubatur", dbStamm.getSum("Stamm",ListenID,"Festmeter"));
                output.putExtra("Stueck", dbStamm.getSum("Stamm",ListenID,"Stueck"));
                output.putExtra("Eingabeart",(bSortiment)? 1: 0);
            }
            setResult(res, output);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the current row strings under "lstStamm".
        savedInstanceState.putSerializable("lstStamm", Stammdaten_array_list);
    }


    @Override
    public void onResume() {
        // Preferences are reread each time the screen comes to the front, including after the
        // settings screen.
        super.onResume();
        // read Shared Preferences
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        bKlammerstammGleicheNummer = sPrefs.getBoolean("pref_NummerKlammerstamm", false);
        bLosvorbelegung = sPrefs.getBoolean("pref_Losvorbelegung", false);
        // Passing true hides the field and resets it to position 0 when the preference is off.
        EnableEinschlag(sPrefs.getBoolean("pref_Einschlagtyp", false), true);
        EnableNutzung(sPrefs.getBoolean("pref_Nutzungsart", false), true);
        if(sPrefs.getBoolean("pref_Schnelleingabe", true)){
            bSchnelleingabe = true;
            etDurchmesser.setBackgroundColor(Color.parseColor("#DAEBF0"));
        }else {
            bSchnelleingabe = false;
            etDurchmesser.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        //Untersuche Parameter pref_Portrait
        if(sPrefs.getBoolean("pref_Portrait", true))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

    }
    /**
     * Computes the volume from the saved diameter and length strings, the species and a count that
     * is 1 for single stems and the piece count in assortment mode. It then shows Berechnung's
     * bark deduction and, for mid-diameter sorts, selects the strength class for diameter minus
     * that deduction.
     */
    private void Festmeter(){
        if (!bNoCalculation) {
            int Anzahl=1;//können durch Strichliste übertragene Daten enthalten
            if(bSortiment && etStammnummer.getText().length()>0) Anzahl = Integer.parseInt(etStammnummer.getText().toString());//vorsicht evtl. kommen Umrechenwerte, die nicht uebertragbar sind
            etErgebnis.setText(berechnung.Festmeter(strDurchmesser, strLaenge, spHolzart.getSelectedItem().toString(),Anzahl));
            tvRinde.setText(String.valueOf(berechnung.dRinde));

            if (berechnung.isNumeric(strDurchmesser)) {
                if (bMittenStaerke) {
                    Double d = Double.valueOf(strDurchmesser) - berechnung.dRinde;
                    String sStaerke = berechnung.MittenStaerke(d);
                    spStaerke.setSelection(adapterStaerke.getPosition(sStaerke));
                }
            }
        }
    }

    /**
     * Shows the message as a long toast.
     */
    public void ShowMessage(String message){
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Collects every failed check into one newline-separated message, plays the error sound and
     * shows it; returns true only when the message stays empty. The pile check runs only when all
     * other checks pass, and its failure replaces the text.
     */
    private boolean CheckEingabe(boolean bUpdate){
        boolean  bOk=false;
        String strErrortext="";
        // Überprüfe Pflichtfelder
        if (!berechnung.isNumeric(etStammnummer.getText().toString())) {
            if (!bSortiment)
                strErrortext = getResources().getString(R.string.errStammnummer);
            else strErrortext = getResources().getString(R.string.errStueckzahl);
        }
        else {
            // Zero is numeric but rejected; the duplicate check below still runs and may append
            // its own error.
            if (etStammnummer.getText().toString().equals("0")) {
                    if (!bSortiment) strErrortext = "Stammnummer '0' nicht zulässig";
                    else strErrortext = "Stückzahl '0' nicht zulässig";
            }
            // Überprüfe, ob Nummer vorhanden außer bei bUpdate, bzw. Klammerstamm
            if(!bSortiment && !bUpdate && KlammerFolge() != 2) if (!bKlammerstammGleicheNummer)
                if (dbStamm.ValueStammExists("Stamm", lgActualID, "Nummer", etStammnummer.getText().toString()))
                    strErrortext += "\n" + getResources().getString(R.string.errNummerVorhanden);
        }
        if (etErgebnis.getText().toString().length() == 0)
                strErrortext+= "\n" + getResources().getString(R.string.errKubatur);

        if (spSorte.getSelectedItem().toString().equals("-"))
                strErrortext+= "\n" + getResources().getString(R.string.errSorte);
        if (spGuete.getSelectedItem().toString().equals("-"))
                strErrortext+= "\n" + getResources().getString(R.string.errGuete);

        if (etLos.getText().toString().length() == 0)
                strErrortext+= "\n" + getResources().getString(R.string.errLos);
        if (etPolter.getText().toString().length() == 0)
                strErrortext+= "\n" + getResources().getString(R.string.errPolter);

        // nur Insert, bei Update Polterdatensatz vorhanden
        if (strErrortext.equals("")) {
                boolean ret = dbStamm.insertLagerortStamm(ListenID, "GPS", Integer.parseInt(etPolter.getText().toString()), Integer.parseInt(etLos.getText().toString()), 0, false);//Überprüfe Polternummer auf Los und vorhandensein
                if (!ret) strErrortext = getResources().getString(R.string.errPolterVorhandenMS);
                    }
        if (strErrortext.length()>0) {
            tap.release();
            tap = MediaPlayer.create(getApplicationContext(), R.raw.button_3);
            tap.start();
            ShowMessage(strErrortext);
        }else bOk=true;

        return bOk;
    }

    /**
     * Returns true only for the default case, meaning sorts not listed are graded by mid-diameter
     * and get their class picked automatically. The sort code is trimmed and lowercased, so " P "
     * matches "p"; "s" and "is" share one list.
     */
    private boolean GetStaerke(String sStaerke){
        boolean bMittenstaerke=false;
        //Füllen der Staerke Sorte
        strSorteAktiv = sStaerke;
        switch (sStaerke.trim().toLowerCase()) {
            case "p":
                Staerke_array_list.clear();
                String[] array = getResources().getStringArray(R.array.saSorteP);
                for(int arrayItem = 0; arrayItem < array.length; arrayItem++)
                    Staerke_array_list.add(array[arrayItem].toString());
                adapterStaerke.notifyDataSetChanged();
                break;
            case "h":
                Staerke_array_list.clear();
                array = getResources().getStringArray(R.array.saSorteH);
                for(int arrayItem = 0; arrayItem < array.length; arrayItem++)
                    Staerke_array_list.add(array[arrayItem].toString());
                adapterStaerke.notifyDataSetChanged();
                break;
            case "s":
            case "is":
                Staerke_array_list.clear();
                array = getResources().getStringArray(R.array.saSorteS);
                for(int arrayItem = 0; arrayItem < array.length; arrayItem++)
                    Staerke_array_list.add(array[arrayItem].toString());
                adapterStaerke.notifyDataSetChanged();
                break;
            case "sw":
                Staerke_array_list.clear();
                array = getResources().getStringArray(R.array.saSorteSW);
                for(int arrayItem = 0; arrayItem < array.length; arrayItem++)
                    Staerke_array_list.add(array[arrayItem].toString());
                adapterStaerke.notifyDataSetChanged();
                break;
            default:
                Staerke_array_list.clear();
                array = getResources().getStringArray(R.array.saSorteL);
                for(int arrayItem = 0; arrayItem < array.length; arrayItem++)
                    Staerke_array_list.add(array[arrayItem].toString());
                adapterStaerke.notifyDataSetChanged();
                bMittenstaerke = true;
                break;
        }
        return(bMittenstaerke);
    }


    /**
     * Formats a list row with the id and "|" first, which the item click parses back. The label Nr
     * or St follows the current mode, and species is cut to seven characters by %7.7s; id 42 with
     * number "17" starts "     42|Nr      17".
     */
    private String EintragListe (long id, String Stammnummer, String Kubatur, String sLaenge, String sDurchm, String sSorte, String sGuete, String sHolzart) {
        if (!bSortiment) return String.format("%7d|Nr%8s%7s%7s%7s%4s%4s %7.7s", id, Stammnummer, Kubatur, sLaenge, sDurchm, sSorte, sGuete, sHolzart);
        else return String.format("%7d|St%4s%7s%7s%7s%4s%4s %7.7s", id, Stammnummer, Kubatur, sLaenge, sDurchm, sSorte, sGuete, sHolzart);

    }


    /**
     * Loads one stored row into the form. bNoCalculation stays raised until the end so the
     * triggered watchers do not overwrite the stored volume.
     */
    private void ShowData(long id){
        Cursor curSingleRow = dbStamm.getSingleRow("Stamm",id);
        curSingleRow.moveToFirst();
        bNoCalculation=true;
        lgActualID = curSingleRow.getLong(curSingleRow.getColumnIndexOrThrow("_id"));
        etLaenge.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Laenge")));
        strLaenge = etLaenge.getText().toString();
        etDurchmesser.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Durchmesser")));
        strDurchmesser = etDurchmesser.getText().toString();
        etErgebnis.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Festmeter")));
        etLos.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Los")));
        etPolter.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Polter")));
        spHolzart.setSelection(adapterHolzart.getPosition(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Holzart"))));
        spGuete.setSelection(adapterGuete.getPosition(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Guete"))));
        int iNE = curSingleRow.getInt(curSingleRow.getColumnIndexOrThrow("Einschlagtyp"));
        // Passing false shows the spinners for a stored non-zero value but never hides them for
        // zero.
        EnableEinschlag(iNE > 0, false);
        spEinschlag.setSelection(iNE);
        iNE = curSingleRow.getInt(curSingleRow.getColumnIndexOrThrow("Nutzungsart"));
        EnableNutzung(iNE > 0, false);
        spNutzung.setSelection(iNE);
        Double dRinde = curSingleRow.getDouble(curSingleRow.getColumnIndexOrThrow("RindenAbzug"));
        // bSortiment aus Datensatz lesen
        bSortiment = curSingleRow.getInt(curSingleRow.getColumnIndexOrThrow("Aufnahmeart"))!=1;//1 = Einzelstamm
        if(!bSortiment)
            etStammnummer.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Nummer"))); // == Nummer
        else
            etStammnummer.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Stueck"))); // == Stück

        Sortiment_Einzelstamm(bSortiment);
        tvRinde.setText(String.valueOf(dRinde));
        // Bark deduction counts as on when a positive deduction was stored.
        if (dRinde > 0) {
            bRindenabzug =true;
        } else {
            bRindenabzug=false;
        }
        berechnung.bRinde = bRindenabzug;
        if(bRindenabzug) {
            tvDurchmesser.setBackgroundColor(Color.parseColor("#FFD8E619"));
            tvRinde.setBackgroundColor(Color.parseColor("#FFD8E619"));
            tvDurchmesser.setText(R.string.txtDurchmesser_mR);
        }
        else
        {
            tvDurchmesser.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tvRinde.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tvDurchmesser.setText(R.string.txtDurchmesser_oR);
        }

        //holt Checkbox Folge / Klammer
        iKlammerFolge = curSingleRow.getInt(curSingleRow.getColumnIndexOrThrow("Klammerstamm"));//0 = Normalstamm / 1 = Klammerstamm / 2 = Folgestamm
        switch (iKlammerFolge) {
            case 1:
                chkKlammer.setChecked(true);
                // The length label takes the checkbox background colour; this cast requires that
                // background to be a plain colour drawable.
                tvLaenge.setBackgroundColor( (( ColorDrawable ) chkKlammer.getBackground()).getColor());
                chkFolge.setChecked(false);
                break;
            case 2:
                chkKlammer.setChecked(false);
                tvLaenge.setBackgroundColor((( ColorDrawable ) chkFolge.getBackground()).getColor());
                chkFolge.setChecked(true);
                break;
            default:
                chkFolge.setChecked(false);
                chkKlammer.setChecked(false);
                tvLaenge.setBackgroundColor(Color.TRANSPARENT);
                break;
        }

        // The sort is selected and the strength list refilled before the stored strength is looked
        // up, since the lookup uses that list.
        spSorte.setSelection(adapterSorte.getPosition(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Sorte"))));
        //Füllen der Staerke Sorte
        bMittenStaerke=GetStaerke(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Sorte")));
        spStaerke.setSelection(adapterStaerke.getPosition(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Staerke"))));
        curSingleRow.close();
        bNoCalculation=false;
        // Nummernkreis holen
        if(bNummernKreis) {
            // Refreshes the lot's high mark so the next save compares against current data.
            lNummerHigh = dbStamm.GetNummerHighLos(ListenID, etLos.getText().toString());
        }
        etDurchmesser.setSelection(0, etDurchmesser.getText().length());
        bLaengeSchnell = true;
    }

    /**
     * Sets the number label and app bar icon from the field bSortiment, the value every caller
     * passes in.
     */
    private void Sortiment_Einzelstamm(boolean bS){
        if (bSortiment) {
            tvST_Nummer.setText(getResources().getText(R.string.txtStueck));
            iVAppbar.setImageResource(R.drawable.sortiment);
        }else {
            tvST_Nummer.setText(getResources().getText(R.string.txtNummer));
            iVAppbar.setImageResource(R.drawable.stamm);
        }
    }

    /**
     * Clears the form for new input and proposes the next stem number or piece count. After a
     * clamp stem the next stem is marked as follow-on; after a normal or follow-on stem all marks
     * are cleared.
     */
    private void NeuerDatensatz (){
        btNSpeichern.setText(getResources().getText(R.string.txtBtnSpeichern));
        bNeuerDatensatz = false;
        bLaengeSchnell = true;
        etDurchmesser.setText("");
        etDurchmesser.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if(bSortiment){
            //zurück auf 1 wenn '0' Nummern, Stückzahlen passen nicht
            etStammnummer.setText("1");
        } else {
            switch (iKlammerFolge) {
                case 1:
                    chkKlammer.setChecked(false);
                    chkFolge.setChecked(true);
                    tvLaenge.setBackgroundColor( (( ColorDrawable ) chkFolge.getBackground()).getColor());
                    break;
                case 0:
                case 2:
                    chkFolge.setChecked(false);
                    chkKlammer.setChecked(false);
                    iKlammerFolge=0;
                    tvLaenge.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            // immer bei Klammerstämmen oder Elternanvsicht, bzw.  Bei Nachfolgestämmen wenn der Stammnummer wie der der vorhergehende ...
            if ((iKlammerFolge != 0 && bKlammerstammGleicheNummer) || bNummernKreis) {
                if (bNummernKreis) {
                    long lNum = dbStamm.GetNummerHighLos(ListenID, etLos.getText().toString());
                    if (iKlammerFolge == 0 || !bKlammerstammGleicheNummer) lNum += 1;
                    etStammnummer.setText(String.valueOf(lNum));
                }
            } else {
                long lNum = dbStamm.getMaxNumber("Stamm", ListenID, "Nummer");
                lNum += 1;
                etStammnummer.setText(String.valueOf(lNum));
            }
        }
    }

    /**
     * Shows the usage spinner when b is set; hides it and resets it to 0 only when bSetInvisible
     * is also set.
     */
    private void EnableNutzung(boolean b, boolean bSetInvisible){
        if(b) {
            spNutzung.setVisibility(View.VISIBLE);
            tvNutzung.setVisibility(View.VISIBLE);
        }else
            if(bSetInvisible) {
                spNutzung.setVisibility(View.INVISIBLE);
                tvNutzung.setVisibility(View.INVISIBLE);
                spNutzung.setSelection(0);
            }
    }

    /**
     * Same rule for the felling type spinner and its label.
     */
    private void EnableEinschlag(boolean b, boolean bSetInvisible){
        if(b) {
            spEinschlag.setVisibility(View.VISIBLE);
            tvEinschlag.setVisibility(View.VISIBLE);
        }else
            if(bSetInvisible) {
                spEinschlag.setVisibility(View.INVISIBLE);
                tvEinschlag.setVisibility(View.INVISIBLE);
                spEinschlag.setSelection(0);
            }
    }

    /**
     * A checked follow-on box wins when both boxes are checked.
     */
    private int KlammerFolge(){
        int ik=0;
        if(chkKlammer.isChecked()) ik=1;
        if(chkFolge.isChecked()) ik=2;
        return ik;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and the list cursor opened in onCreate.
        tap.release();
        curStamm.close();
    }
}//class
