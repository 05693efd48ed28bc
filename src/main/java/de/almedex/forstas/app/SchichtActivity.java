/*
 * Lets the user enter, display, update and delete rows of the Schichtholz table for one list,
 * whose ID, title and region arrive as intent extras. onCreate fills the spinners from region
 * master tables, loads existing rows into a list view as formatted strings, and shows the first
 * row or starts a blank entry. Text watchers on the measurement fields call Raummeter, which asks
 * Berechnung for the volume and multiplies it by the factor for Festmeter. The save button, the
 * height screen result (request code 1) and the delete menu entry write through
 * DBHelper_Holzlisten and keep the list strings in step. The flags bNeuerDatensatz and
 * bNoCalculation are shared by every handler and decide whether a save inserts or updates and
 * whether watchers recalculate.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import java.util.Set;

/**
 * One activity holds all state for the entry screen; every listener is an anonymous class that
 * reads and writes the fields below directly.
 */
public class SchichtActivity extends AppCompatActivity {

    /**
     * One display string per saved row, built by EintragListe; index 0 is the top list entry, and
     * lgActualListID indexes into this list when a row is replaced or removed.
     */
    ArrayList<String> Stammdaten_array_list = new ArrayList<>();
    /**
     * Backing list of the strength spinner; GetStaerke clears and refills it whenever the active
     * Sorte changes, then notifies adapterStaerke.
     */
    ArrayList<String> Staerke_array_list = new ArrayList<>();

    ArrayAdapter adapterHolzart;
    ArrayAdapter adapterSorte;
    ArrayAdapter adapterEinschlag;
    ArrayAdapter adapterNutzung;
    ArrayAdapter adapterGuete;
    ArrayAdapter adapterStammdaten;
    ArrayAdapter adapterStaerke;

    InputMethodManager imm;

    /**
     * Both helpers are built during field initialisation with the activity as context, so they
     * exist before onCreate runs.
     */
    DBHelper_Stamdaten dbStammdaten = new DBHelper_Stamdaten(this);
    DBHelper_Holzlisten dbSchicht = new DBHelper_Holzlisten(this);

    //Objekte
    private TextView tvSetzabzug,tvHoehe;
    private TextView tvEinschlag,tvNutzung,tvGuete,tvHolzart,tvSorte;
    private EditText etHoehe,etLaenge,etBreite,etPolter,etLos,etFestmeter,etFaktor;
    private Button btNSpeichern,btNHoehenEingabe;
    private Spinner spHolzart,spSorte,spGuete,spEinschlag,spNutzung,spStaerke;
    private TextView etErgebnis;
    private ListView lvStammdaten;
    private ListenViewCursorAdapter lvcAdapter;
    MediaPlayer tap;
    private ScrollView svScreen;

    private Intent intHoehe,intGPS,intEinstellungen,intData;

    private Cursor curSchicht;
    private String sTitle;
    /**
     * Database _id of the row currently shown or last saved; the long-click update writes to this
     * id and the delete dialog removes it.
     */
    private long lgActualID;
    /**
     * Position of the shown row inside Stammdaten_array_list; set to 0 after each insert and after
     * loading, and to the clicked position on a list click.
     */
    private int lgActualListID;
    private long ListenID;
    private String[] array_spHolzart;
    private String[] array_spGuete;
    private String[] array_spSorte;

    Berechnung berechnung = new Berechnung();

    private Double dSetzabzug;
    private String strHoehe = "";
    private String strLaenge = "";
    /**
     * bNeuerDatensatz true means a stored row is on screen and the button reads as "new"; false
     * means the fields hold an unsaved entry. bNoCalculation is raised while fields are filled by
     * code so the text watchers and Raummeter do nothing.
     */
    private boolean bNeuerDatensatz,bSetzabzug = false,bMittenStaerke = true,bNoCalculation = false,bSortiment = false;
    /**
     * Set only by onActivityResult just before it clicks save, so the insert keeps the returned
     * values on screen instead of clearing them via NeuerDatensatz; the click handler resets it
     * afterwards.
     */
    private boolean bEingabeSichtbar = false;
    /**
     * Starts at 99 and is replaced by the "RegionID" extra in onCreate; every master-table query
     * and Berechnung use it.
     */
    private int RegionID = 99;
    private String strSorteAktiv = "";
    /**
     * Rest values come from the height screen result or from the stored row and Sektionshoehe
     * table; Raummeter subtracts dRestBreite from the width and passes dRestVolumen on, and
     * NeuerDatensatz resets both to 0.
     */
    private Double dRestVolumen = 0.0, dRestBreite = 0.0;
    private boolean bLosvorbelegung;
    /**
     * Raised by every save, delete or height result; leaving through the list menu entry returns
     * RESULT_OK with totals only when it is set.
     */
    private boolean bDatenNeu = false;

    /**
     * Builds the screen, reads the extras, loads master data and existing rows, then wires every
     * listener; the listeners rely on the adapters and fields set up above them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schicht);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        Context context = actionBar.getThemedContext();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.schicht);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        layoutParams.rightMargin = 30;
        imageView.setLayoutParams(layoutParams);
        actionBar.setCustomView(imageView);
        // The player is released and recreated before every later sound, so this first instance is
        // only a starting value that onDestroy or the next sound releases.
        tap = MediaPlayer.create(SchichtActivity.this, R.raw.beep_07);
        bNeuerDatensatz = false;
        berechnung.SetContext(this);
        berechnung.Region_ID = RegionID;
        berechnung.bSetzabzug = bSetzabzug;

        // Both adapters wrap the mutable field lists, so code changes those lists and then calls
        // notifyDataSetChanged instead of building new adapters.
        adapterStammdaten = new ArrayAdapter<>(this,R.layout.schicht_list_item, Stammdaten_array_list);
        adapterStaerke = new ArrayAdapter<>(this,R.layout.spinner_item, Staerke_array_list);

        //Objekte auslesen
        tvSetzabzug = (TextView)findViewById(R.id.tvSetzabzug);
        tvHoehe = (TextView)findViewById(R.id.tvHoehe);
        etHoehe = (EditText)findViewById(R.id.etHoehe);
        etLaenge = (EditText)findViewById(R.id.etSchLaenge);
        etBreite = (EditText)findViewById(R.id.etBreite);
        etErgebnis = (TextView) findViewById(R.id.etSchErgebnis);
        etPolter = (EditText)findViewById(R.id.etSchPolter);
        etLos = (EditText)findViewById(R.id.etSchLos);
        btNSpeichern = (Button)findViewById(R.id.btnSchSpeichern);
        lvStammdaten = (ListView)findViewById(R.id.lstSchStapeldaten);
        spStaerke = (Spinner)findViewById(R.id.spSchStaerke);
        lvStammdaten.setAdapter(adapterStammdaten);
        adapterStaerke.setDropDownViewResource(R.layout.spinner_item);
        spStaerke.setAdapter(adapterStaerke);
        tvSorte = (TextView)findViewById(R.id.tvCVSchichtSorte);
        tvGuete = (TextView)findViewById(R.id.tvCVSchichtGuete);
        tvHolzart= (TextView)findViewById(R.id.tvCVSchichtHolz);
        tvEinschlag = (TextView)findViewById(R.id.tvSchEinschlagtyp);
        tvNutzung = (TextView)findViewById(R.id.tvSchNutzungsart);
        svScreen = (ScrollView)findViewById(R.id.svStamm);

        btNHoehenEingabe =(Button)findViewById(R.id.btnSchSektion);

        etFaktor = (EditText)findViewById(R.id.etSchFaktor);
        etFestmeter = (EditText)findViewById(R.id.etSchFestmeter);

        this.registerForContextMenu(tvGuete);
        this.registerForContextMenu(tvSorte);
        this.registerForContextMenu(tvHolzart);
        imm = (InputMethodManager)getSystemService(SchichtActivity.this.INPUT_METHOD_SERVICE);

        // Only a hint to the input method; whether the keyboard appears depends on focus at this
        // point.
        imm.showSoftInput(etHoehe, InputMethodManager.SHOW_IMPLICIT);
        tvSetzabzug.setText("0");

        //ListViews, Spinner & Buttons
        spHolzart = (Spinner)findViewById(R.id.spSchHolzart);

        // The starting intent must carry "Liste", "ID" and "RegionID"; the title goes into the
        // window title and the ID selects which rows are loaded and written.
        Bundle b = getIntent().getExtras();
        sTitle = b.getString("Liste");
        ListenID = b.getLong("ID");
        RegionID = b.getInt("RegionID");

        // Repeated after the extras are read so Region_ID holds the passed region rather than the
        // default 99.
        berechnung.SetContext(this);
        berechnung.Region_ID = RegionID;
        berechnung.bRinde = bSetzabzug;

        this.setTitle(getResources().getString(R.string.app_name) + " Liste: " + sTitle);

        // Each master list is queried for the current region; the selected spinner text, not its
        // position, is what gets stored for Holzart, Guete and Sorte.
        ArrayList<String> Stammtabelle_array_list = dbStammdaten.getAll_fromTable("Holzarten",RegionID, "Holzart", "ListIndex");/*<-Holzarten*/
        adapterHolzart = new ArrayAdapter<>(this,R.layout.spinner_item, Stammtabelle_array_list);
        spHolzart.setAdapter(adapterHolzart);
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        dSetzabzug = Double.valueOf(sPrefs.getString("pref_Setzabzug", "4"));
        spSorte = (Spinner)findViewById(R.id.spSchSorte);
        Stammtabelle_array_list = dbStammdaten.getAll_fromTable("Sorten",RegionID, "Sorte", "Sorte");
        adapterSorte = new ArrayAdapter<>(this,R.layout.spinner_item, Stammtabelle_array_list);
        spSorte.setAdapter(adapterSorte);
        // Requires at least one Sorten row for the region, because getItem(0) is read
        // unconditionally.
        strSorteAktiv = adapterSorte.getItem(0).toString();

        spGuete = (Spinner)findViewById(R.id.spSchGuete);
        Stammtabelle_array_list = dbStammdaten.getAll_fromTable("Gueten",RegionID, "Guete", "Guete");

        adapterGuete = new ArrayAdapter<>(this,R.layout.spinner_item, Stammtabelle_array_list);
        spGuete.setAdapter(adapterGuete);

        spEinschlag = (Spinner)findViewById(R.id.spSchEinschlagtyp);

        // Einschlag and Nutzung are stored by selected position (iEinschlag, iNutzungsart) and
        // restored with setSelection(iNE) in ShowData, so the order of these lists must stay
        // stable across sessions.
        Stammtabelle_array_list = dbStammdaten.getAll_fromTableEA("Einschlagtypen",RegionID, "Einschlag", "ListIndex");
        adapterEinschlag = new ArrayAdapter<>(this,R.layout.spinner_item, Stammtabelle_array_list);
        spEinschlag.setAdapter(adapterEinschlag);

        spNutzung = (Spinner)findViewById(R.id.spSchNutzungsart);

        Stammtabelle_array_list = dbStammdaten.getAll_fromTableEA("Nutzungsarten",RegionID, "Nutzung", "ListIndex");
        adapterNutzung = new ArrayAdapter<>(this,R.layout.spinner_item, Stammtabelle_array_list);
        spNutzung.setAdapter(adapterNutzung);

        // Walks the cursor from last to first and inserts each string at index 0, which leaves the
        // array in cursor order: rows A, B, C give [C], then [B, C], then [A, B, C].
        curSchicht = dbSchicht.getDataStamm("Schichtholz", ListenID);
        if(curSchicht.getCount()>0){
            curSchicht.moveToLast();
            while(!curSchicht.isBeforeFirst()){
                Stammdaten_array_list.add(0,
                        EintragListe(curSchicht.getLong(curSchicht.getColumnIndexOrThrow("_id")),
                                curSchicht.getString(curSchicht.getColumnIndexOrThrow("Polter")),
                                curSchicht.getString(curSchicht.getColumnIndexOrThrow("Los")),
                                curSchicht.getString(curSchicht.getColumnIndexOrThrow("Laenge")),
                                curSchicht.getString(curSchicht.getColumnIndexOrThrow("Breite")),
                                curSchicht.getString(curSchicht.getColumnIndexOrThrow("Hoehe")),
                                curSchicht.getString(curSchicht.getColumnIndexOrThrow("Raummeter")),
                                curSchicht.getString(curSchicht.getColumnIndexOrThrow("Holzart"))));
                curSchicht.moveToPrevious();
            }
            // The first cursor row is now at list index 0, so showing it and setting
            // lgActualListID to 0 keeps the screen and the list position in agreement.
            curSchicht.moveToFirst();
            ShowData(curSchicht.getLong(curSchicht.getColumnIndexOrThrow("_id")));
            bNeuerDatensatz = true;
            btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
            lgActualListID = 0;
        }else{
            // With no rows yet, bNoCalculation is raised so setting Los to "1" does not fire the
            // Los watcher; Polter becomes the highest Polter stored for that Los plus one, e.g. a
            // maximum of 3 yields 4.
            bNoCalculation = true;
            GetStaerke("-");
            etLos.setText("1");
            int iNum = dbSchicht.getMaxPolter("GPS", ListenID, "Polter", etLos.getText().toString());
            iNum++;

            etPolter.setText(String.valueOf(iNum));

            // The preference (default true) decides whether a new list starts with Setzabzug on;
            // the highlight colour and height label mark the active state, and berechnung gets the
            // same flag.
            if(sPrefs.getBoolean("pref_SetzabzugStandard",true)){
                tvHoehe.setBackgroundColor(Color.parseColor("#FFD8E619"));
                tvSetzabzug.setBackgroundColor(Color.parseColor("#FFD8E619"));
                tvHoehe.setText(R.string.txtHoehe_mS);
                bSetzabzug = true;
            }else{
                tvHoehe.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvSetzabzug.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvHoehe.setText(R.string.txtHoehe_oS);
                bSetzabzug = false;
            }
            bNoCalculation = false;
            berechnung.bSetzabzug = bSetzabzug;
        }
        curSchicht.close();

        // Returns true in every case so the long press never also counts as a normal click.
        btNSpeichern.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Long click updates the record that is shown, keeping its id lgActualID. Its list
                // row is replaced in place at lgActualListID, not added. On new input it does nothing.
                if(bNeuerDatensatz && CheckEingabe(false)){
                    int iEinschlag = spEinschlag.getSelectedItemPosition();
                    int iNutzungsart = spNutzung.getSelectedItemPosition();
                    tap.release();
                    tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                    tap.start();
                    // The last argument true here registers the Polter and Los pair; CheckEingabe
                    // calls the same method with false and treats a false result as
                    // errPolterVorhanden.
                    dbSchicht.insertLagerortStamm(ListenID, "GPS", Integer.parseInt(etPolter.getText().toString()), Integer.parseInt(etLos.getText().toString()), 1, true);
                    // Passing true with lgActualID makes InsertUpdateSchicht update that row; the
                    // returned id is kept as lgActualID. Result, factor and Festmeter have commas
                    // turned into dots because Raummeter formats Festmeter with the default
                    // locale, e.g. "6,500" becomes 6.5.
                    lgActualID = dbSchicht.InsertUpdateSchicht(true,
                            String.valueOf(lgActualID), ListenID,
                            Double.valueOf(etBreite.getText().toString()),
                            Double.valueOf(etLaenge.getText().toString()),
                            Double.valueOf(etHoehe.getText().toString()),
                            Double.valueOf(etErgebnis.getText().toString().replaceAll(",", ".")),
                            dRestVolumen,
                            Double.valueOf(tvSetzabzug.getText().toString()),
                            spHolzart.getSelectedItem().toString(),
                            spGuete.getSelectedItem().toString(),
                            spSorte.getSelectedItem().toString(),
                            Integer.parseInt(etLos.getText().toString()),
                            Integer.parseInt(etPolter.getText().toString()),
                            spStaerke.getSelectedItem().toString(),
                            iNutzungsart,
                            iEinschlag,
                            Double.valueOf(etFaktor.getText().toString().replaceAll(",", ".")),
                            Double.valueOf(etFestmeter.getText().toString().replaceAll(",", ".")));

                    // Replaces the string at lgActualListID rather than adding one, so the list
                    // keeps its length and the edited row stays where it was.
                    Stammdaten_array_list.set(lgActualListID,
                            EintragListe(lgActualID,
                                    etPolter.getText().toString(),
                                    etLos.getText().toString(),
                                    etLaenge.getText().toString(),
                                    etBreite.getText().toString(),
                                    etHoehe.getText().toString(),
                                    etErgebnis.getText().toString(),
                                    spHolzart.getSelectedItem().toString()));
                    bDatenNeu = true;
                    adapterStammdaten.notifyDataSetChanged();
                    svScreen = (ScrollView)findViewById(R.id.svStamm);
                }
                return true;
            }
        });

        // Short click has two roles: on a displayed record it only clears the form for a new
        // entry; on an unsaved entry it validates, inserts and adds the row.
        btNSpeichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bNeuerDatensatz){
                    NeuerDatensatz();
                    bNoCalculation = false;
                }else{
                    if(CheckEingabe(false)) {
                        int iEinschlag = spEinschlag.getSelectedItemPosition();
                        int iNutzungsart = spNutzung.getSelectedItemPosition();
                        tap.release();
                        tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                        tap.start();

                        dbSchicht.insertLagerortStamm(ListenID, "GPS", Integer.parseInt(etPolter.getText().toString()), Integer.parseInt(etLos.getText().toString()), 1, true);

                        // false with id "0" makes InsertUpdateSchicht insert a new row; the id it
                        // returns becomes lgActualID so a following long click updates this same
                        // row.
                        lgActualID = dbSchicht.InsertUpdateSchicht(false, "0", ListenID,
                                Double.valueOf(etBreite.getText().toString()),
                                Double.valueOf(etLaenge.getText().toString()),
                                Double.valueOf(etHoehe.getText().toString()),
                                Double.valueOf(etErgebnis.getText().toString().replaceAll(",", ".")),
                                dRestVolumen,
                                Double.valueOf(tvSetzabzug.getText().toString()),
                                spHolzart.getSelectedItem().toString(),
                                spGuete.getSelectedItem().toString(),
                                spSorte.getSelectedItem().toString(),
                                Integer.parseInt(etLos.getText().toString()),
                                Integer.parseInt(etPolter.getText().toString()),
                                spStaerke.getSelectedItem().toString(),
                                iNutzungsart,
                                iEinschlag,
                                Double.valueOf(etFaktor.getText().toString().replaceAll(",", ".")),
                                Double.valueOf(etFestmeter.getText().toString().replaceAll(",", ".")));
                        lgActualListID = 0;
                        // The new row goes to index 0, matching lgActualListID = 0 set just above,
                        // so the top list entry and the shown record refer to the same row.
                        Stammdaten_array_list.add(0, EintragListe(lgActualID,
                                etPolter.getText().toString(),
                                etLos.getText().toString(),
                                etLaenge.getText().toString(),
                                etBreite.getText().toString(),
                                etHoehe.getText().toString(),
                                etErgebnis.getText().toString(),
                                spHolzart.getSelectedItem().toString()));
                        adapterStammdaten.notifyDataSetChanged();
                        bDatenNeu = true;
                        // Normally the form is cleared for the next entry; when the save came from
                        // the height screen, bEingabeSichtbar keeps the values visible and the
                        // caller switches to display mode itself.
                        if(!bEingabeSichtbar){
                            NeuerDatensatz();
                        }

                        bEingabeSichtbar = false;
                        svScreen = (ScrollView)findViewById(R.id.svStamm);
                    }
                }
            }
        });

        // Changing Los recomputes the next free Polter for that Los and, when the Losvorbelegung
        // preference is on, fills length, Holzart, Guete and Sorte from the first matching
        // LosVorbelegung row.
        etLos.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                // Skipped while ShowData or onCreate fill Los by code, so loading a stored row
                // does not overwrite its Polter.
                if(!bNoCalculation){
                    if (s.length() > 0) {
                        int iNum = dbSchicht.getMaxPolter("GPS", ListenID, "Polter", etLos.getText().toString());
                        iNum++;
                        etPolter.setText(String.valueOf(iNum));
                    }
                    if(bLosvorbelegung && s.length() > 0) {
                        Cursor cLos = dbStammdaten.getDataLos("LosVorbelegung", RegionID, etLos.getText().toString(), 2);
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

        // Width, height, factor and length watchers all behave alike: any non-empty text
        // recalculates, and clearing the field clears the result, which CheckEingabe then reports
        // as missing Kubatur.
        etBreite.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                if(!bNoCalculation) {
                    if (s.length() > 0) {
                        Raummeter();
                    } else {
                        etErgebnis.setText("");
                    }
                }
            }
        });

        btNHoehenEingabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HoeheListe();
            }
        });

        etHoehe.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                HoeheListe();
                return true;
            }
        });

        // Height is normally filled by onActivityResult; setting it there also triggers Raummeter
        // through this watcher before the explicit call.
        etHoehe.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                if(!bNoCalculation) {
                    if (s.length() > 0) {
                        Raummeter();
                    } else {
                        etErgebnis.setText("");
                    }
                }
            }
        });

        etFaktor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                if(!bNoCalculation) {
                    if (s.length() > 0) {
                        Raummeter();
                    } else {
                        etErgebnis.setText("");
                    }
                }
            }
        });

        etLaenge.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                if(!bNoCalculation) {
                    if (s.length() > 0) {
                        Raummeter();
                    } else {
                        etErgebnis.setText("");
                    }
                }
            }
        });

        // Tapping the height label toggles Setzabzug: the label text and colour change,
        // tvSetzabzug shows the preference value (e.g. "4.0") or "0.0", and Raummeter recalculates
        // because it reads tvSetzabzug as text.
        tvHoehe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!bSetzabzug){
                    v.setBackgroundColor(Color.parseColor("#FFD8E619"));
                    tvSetzabzug.setBackgroundColor(Color.parseColor("#FFD8E619"));
                    tvHoehe.setText(R.string.txtHoehe_mS);
                    tvSetzabzug.setText(String.valueOf(dSetzabzug));
                }else{
                    v.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tvSetzabzug.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tvHoehe.setText(R.string.txtHoehe_oS);
                    tvSetzabzug.setText("0.0");
                }
                // The flag flips only after the labels are set, so the branch above tests the old
                // state.
                bSetzabzug = !bSetzabzug;
                berechnung.bSetzabzug = bSetzabzug;
                Raummeter();
            }
        });

        // A new Sorte refills the strength list; in entry mode the strength spinner is opened so a
        // matching strength is picked at once. The cast requires the spinner_item layout's root to
        // be a TextView.
        spSorte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                TextView tv = (TextView)view;
                String item = tv.getText().toString();
                if(!bNoCalculation) {
                    bMittenStaerke = GetStaerke(item);
                    if(!bNeuerDatensatz) {
                        spStaerke.performClick();
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> arg0){}
        });

        spStaerke.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });

        // The three labels were registered for context menus in onCreate, so a plain tap opens the
        // same menu a long press would.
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

        // A list click shows that row: EintragListe writes the id right-aligned in seven
        // characters before the first "|", so "     42|L..." yields 42 after spaces are removed.
        // The screen then switches to display mode and scrolls up.
        lvStammdaten.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView)view;
                String item = tv.getText().toString();
                lgActualListID = position;
                int iPosH = item.indexOf("|");
                long iData = Long.parseLong(item.substring(0, iPosH).replaceAll(" ", ""));
                ShowData(iData);
                bNeuerDatensatz = true;
                btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                svScreen.fullScroll(View.FOCUS_BACKWARD);
                etHoehe.requestFocus();
            }
        });
    }

    /**
     * Each label builds its menu from a string set preference when present, otherwise from a
     * resource array; the group id is the label's view id, which onContextItemSelected uses to
     * pick the spinner. Set entries appear in the set's iteration order.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (v.getId()==R.id.tvCVSchichtGuete) {
            menu.setHeaderTitle(R.string.txtGuete);
            Set<String> sP = sPrefs.getStringSet("pref_SchichtGueten",null);
            if(sP == null) {
            String[] menuItems = getResources().getStringArray(R.array.contextGuete);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(R.id.tvCVSchichtGuete, i, i, menuItems[i]);
            }
            }else{
                int i = 0;
                for(String e:sP){
                    menu.add(R.id.tvCVSchichtGuete, i, i, e);
                    i++;
                }
            }

        }
        if (v.getId()==R.id.tvCVSchichtSorte) {
            menu.setHeaderTitle(R.string.txtSorte);
            Set<String> sP = sPrefs.getStringSet("pref_SchichtSorten",null);
            if(sP == null) {
            String[] menuItems = getResources().getStringArray(R.array.contextSorteSchicht);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(R.id.tvCVSchichtSorte, i, i, menuItems[i]);
            }
            }else{
                int i = 0;
                for(String e:sP){
                    menu.add(R.id.tvCVSchichtSorte, i, i, e);
                    i++;
                }
            }

        }
        if (v.getId()==R.id.tvCVSchichtHolz){
            menu.setHeaderTitle(R.string.txtHolzart);
            Set<String> sP = sPrefs.getStringSet("pref_SchichtHolzarten",null);
            if(sP == null) {
            String[] menuItems = getResources().getStringArray(R.array.contextHolzart);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(R.id.tvCVSchichtHolz, i, i, menuItems[i]);
            }
            }else{
                int i = 0;
                for(String e:sP){
                    menu.add(R.id.tvCVSchichtHolz, i, i, e);
                    i++;
                }
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * The chosen item title is looked up by text in the matching spinner adapter, so menu entries
     * must match master-table values exactly to select anything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getGroupId()) {
            case R.id.tvCVSchichtHolz:
                spHolzart.setSelection(adapterHolzart.getPosition(item.getTitle().toString()));
                break;
            case R.id.tvCVSchichtGuete:
                spGuete.setSelection(adapterGuete.getPosition(item.getTitle().toString()));
                break;
            case R.id.tvCVSchichtSorte:
                spSorte.setSelection(adapterSorte.getPosition(item.getTitle().toString()));
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Runs after returning from the settings screen too, so preference changes to Setzabzug,
     * Losvorbelegung, visible spinners, factor and orientation take effect without restarting.
     */
    @Override
    protected void onResume(){
        super.onResume();
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        dSetzabzug = Double.valueOf(sPrefs.getString("pref_Setzabzug", "4"));

        // Only updates the shown value while Setzabzug is active; when it is off the label stays
        // at its zero value.
        if(bSetzabzug){
            tvSetzabzug.setText(String.valueOf(dSetzabzug));
        }

        bLosvorbelegung = sPrefs.getBoolean("pref_Losvorbelegung", false);
        // true as second argument means a disabled preference hides the spinner and resets it to
        // position 0.
        EnableEinschlag(sPrefs.getBoolean("pref_Einschlagtyp",false),true);
        EnableNutzung(sPrefs.getBoolean("pref_Nutzungsart",false),true);

        // The factor is reset to the preference value (default "0.65") on every resume, also for a
        // displayed row; the factor watcher then recalculates unless bNoCalculation is raised.
        etFaktor.setText(sPrefs.getString("pref_FaktorFM","0.65"));

        if (sPrefs.getBoolean("pref_Portrait", true)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * Handles the height screen started by HoeheListe with request code 1; a null intent (e.g.
     * back pressed there) changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Double dH;

        if(requestCode == 1) {
            if(data != null) {
                dH = data.getDoubleExtra("Hoehe",0.0);
                // Formatted to three decimals and forced to a dot, e.g. 1.23456 gives "1.235" even
                // where the locale writes "1,235".
                etHoehe.setText(String.format("%.3f",dH).replace(",","."));
                etBreite.setText(data.getStringExtra("Breite"));
                dRestVolumen = data.getDoubleExtra("Rest",0.0);
                dRestBreite = data.getDoubleExtra("RestBreite",0.0);

                Raummeter();
                bDatenNeu = true;
                bNoCalculation = false;
                // On a displayed record the long click updates it; otherwise the click inserts a
                // new row, with bEingabeSichtbar keeping the values, and the screen switches to
                // display mode for that row.
                if(bNeuerDatensatz) {
                    btNSpeichern.performLongClick();
                }else{
                    bEingabeSichtbar = true;
                    btNSpeichern.performClick();
                    btNSpeichern.setText(getResources().getText(R.string.txtBtnNeu));
                    bNeuerDatensatz = true;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_schicht, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * result stays true only for the settings entry; for every other item, including those handled
     * above, the value from the superclass is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.mnuHoeheEingabe) {
            HoeheListe();
        }
        if(id== R.id.mnuGPS){
            if(intGPS==null){
                intGPS = new Intent(this,GPSActivity.class);
            }
            intGPS.putExtra("ID", ListenID);
            intGPS.putExtra("Liste", sTitle);
            startActivity(intGPS);
        }

        if(id== R.id.mnuData){
            if(intData==null){
                intData = new Intent(this,DataListSchichtActivity.class);
            }
            intData.putExtra("ID", ListenID);
            intData.putExtra("Liste", sTitle);
            startActivity(intData);
        }
        // Offered only when rows exist; after confirmation the row with lgActualID is deleted
        // along with the GPS and Sektionshoehe rows for the current Polter and Los, and its list
        // string at lgActualListID is removed.
        if (id == R.id.mnuLoescheDatensatz && !Stammdaten_array_list.isEmpty()) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Datensatz wirklich löschen ?");
            builder1.setMessage("ID : " + String.valueOf(lgActualID));
            builder1.setCancelable(true);
            builder1.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dbSchicht.deleteDatensatzColumnLong("Schichtholz", "_id", lgActualID);
                            dbSchicht.deleteDatensatzLosPolter("GPS", ListenID, etPolter.getText().toString(), etLos.getText().toString());
                            dbSchicht.deleteDatensatzLosPolter("Sektionshoehe", ListenID, etPolter.getText().toString(), etLos.getText().toString());
                            Stammdaten_array_list.remove(lgActualListID);
                            adapterStammdaten.notifyDataSetChanged();
                            // performItemClick runs the list click listener, which parses the id
                            // from the view text, so the first remaining row gets shown; with none
                            // left the form is cleared for new input.
                            if (!Stammdaten_array_list.isEmpty()) {
                                lvStammdaten.setSelection(0);
                                lvStammdaten.performItemClick(adapterStammdaten.getView(0, null, lvStammdaten), 0, 0);
                            } else {
                                NeuerDatensatz();
                            }
                            tap.release();
                            tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                            tap.start();
                            bDatenNeu = true;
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
        // Returns to the caller with totals only if data changed: the sum of Raummeter, the row
        // count and 2 as Eingabeart; otherwise RESULT_CANCELED with an empty intent.
        if(id== R.id.mnuListenansicht){
            Intent output = new Intent();
            int res = RESULT_CANCELED;
            if (bDatenNeu) {
                res = RESULT_OK;
                output.putExtra("Kubatur",dbSchicht.getSum("Schichtholz",ListenID, "Raummeter"));
                output.putExtra("Stueck",dbSchicht.getCount("Schichtholz",ListenID));
                output.putExtra("Eingabeart",2);
            }
            setResult(res,output);
            finish();
        }
        if(id== R.id.mnuSchichtLosvorbelegung){
            Intent intLosvorbel = new Intent(SchichtActivity.this,LosVorbelegungActivity.class);
            intLosvorbel.putExtra("RegionID",RegionID);
            startActivity(intLosvorbel);
        }
        if (id == R.id.mnuEinstellungen) {

            if(intEinstellungen==null){
                intEinstellungen = new Intent(this,EinstellungenForstAAActivty.class);
            }
            startActivityForResult(intEinstellungen, 0);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Chooses the strength list from the Sorte code, trimmed and lower-cased, e.g. "H " matches
     * "h". "is" shares the "s" array, and only the default branch returns true; strSorteAktiv
     * keeps the untrimmed argument.
     */
    private boolean GetStaerke(String sStaerke){
        boolean bMittenstaerke = false;
        strSorteAktiv = sStaerke;
        switch (sStaerke.trim().toLowerCase()) {
            case "h":
                Staerke_array_list.clear();
                String att[] =   getResources().getStringArray(R.array.saSorteH);
                for (int i = 0 ; i < att.length; i++) {
                    Staerke_array_list.add(att[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;
            case "p":
                Staerke_array_list.clear();
                String atp[] =   getResources().getStringArray(R.array.saSorteP);
                for (int i = 0 ; i < atp.length; i++) {
                    Staerke_array_list.add(atp[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;
            case "s":
                Staerke_array_list.clear();
                String ats[] =   getResources().getStringArray(R.array.saSorteS);
                for (int i = 0 ; i < ats.length; i++) {
                    Staerke_array_list.add(ats[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;
            case "is":
                Staerke_array_list.clear();
                String atsi[] =   getResources().getStringArray(R.array.saSorteS);
                for (int i = 0 ; i < atsi.length; i++) {
                    Staerke_array_list.add(atsi[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;
            case "sw":
                Staerke_array_list.clear();
                String atsw[] =   getResources().getStringArray(R.array.saSorteSW);
                for (int i = 0 ; i < atsw.length; i++) {
                    Staerke_array_list.add(atsw[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;
            case "-":
                Staerke_array_list.clear();
                String atl[] =   getResources().getStringArray(R.array.saSorteOhne);
                for (int i = 0 ; i < atl.length; i++) {
                    Staerke_array_list.add(atl[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                break;
            default:
                Staerke_array_list.clear();
                String a[] =   getResources().getStringArray(R.array.saSorteL);
                for (int i = 0 ; i < a.length; i++) {
                    Staerke_array_list.add(a[i].toString());
                }
                adapterStaerke.notifyDataSetChanged();
                bMittenstaerke = true;
                break;
        }
        return bMittenstaerke;
    }

    /**
     * Collects every missing-field message into one text and plays the error sound once; bHoehe
     * true skips the result check because HoeheListe runs before any volume exists.
     */
    private boolean CheckEingabe(boolean bHoehe){
        String strErrortext= "";
        boolean bNoError;

        if (etLaenge.getText().toString().length() == 0) {
            strErrortext = getResources().getString(R.string.errLaenge);
        }
        if (etPolter.getText().toString().length() == 0) {
            strErrortext = strErrortext + "\n" + getResources().getString(R.string.errPolter);
        }
        if (etLos.getText().toString().length() == 0) {
            strErrortext = strErrortext + "\n" + getResources().getString(R.string.errLos);
        }
        if (!bHoehe && etErgebnis.getText().toString().length() == 0) {
            strErrortext = strErrortext + "\n" + getResources().getString(R.string.errKubatur);
        }

        // The duplicate Polter check only runs for unsaved input, since a displayed record already
        // owns its Polter and Los.
        if(strErrortext == "" && !bNeuerDatensatz) {
            bNoError = dbSchicht.insertLagerortStamm(ListenID, "GPS", Integer.parseInt(etPolter.getText().toString()), Integer.parseInt(etLos.getText().toString()), 1, false);
            if (!bNoError) {
                strErrortext = getResources().getString(R.string.errPolterVorhanden);
            }
        }

        if (strErrortext.length() > 0) {
            tap.release();
            tap = MediaPlayer.create(getApplicationContext(), R.raw.button_3);
            tap.start();

            ShowMessage(strErrortext);

            return false;
        } else {
            return true;
        }
    }

    public void ShowMessage(String message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Width is reduced by dRestBreite before Berechnung computes the volume, e.g. 2.0 minus 0.5
     * passes 1.5. Festmeter is only updated when both result and factor are numeric: factor 0.65
     * times 10 gives 6.5, shown as "6.500".
     */
    private void Raummeter(){
        Double dBreite = 0.0;
        if(!bNoCalculation) {
            if (berechnung.isNumeric(etBreite.getText().toString())) {
                dBreite =Double.parseDouble(etBreite.getText().toString()) - dRestBreite;
            }
            // Height, length and Setzabzug go to Berechnung as raw text, so its own number checks
            // decide what an incomplete field produces.
            etErgebnis.setText(berechnung.Raummeter(etHoehe.getText().toString(), etLaenge.getText().toString(), dBreite, tvSetzabzug.getText().toString(), dRestVolumen));
            if (berechnung.isNumeric(etErgebnis.getText().toString()) && berechnung.isNumeric(etFaktor.getText().toString())) {
                double dFm = Double.parseDouble(etFaktor.getText().toString()) * Double.parseDouble(etErgebnis.getText().toString());
                etFestmeter.setText(String.format("%.3f", dFm));
            }
        }
    }

    /**
     * Fixed column widths line rows up in the list: id 7, Los 6 after "L", Polter 6 after "P",
     * length 5, width 5, height 8, volume 6 and Holzart cut to 7 characters. The list click parser
     * depends on the "|" directly after the id.
     */
    private String EintragListe(long id, String sPolter, String sLos, String sLaenge, String sBreite, String sHoehe, String sRaummeter, String sHolzart){
        return String.format("%7d|L%6sP%6s%5s%5s%8s%6s %7.7s", id, sLos, sPolter, sLaenge, sBreite, sHoehe,sRaummeter,sHolzart);
    }

    /**
     * Fills every field from one stored row with bNoCalculation raised so watchers do not
     * overwrite the stored volume; an unknown id only clears the height field. The flag is lowered
     * at the end in both cases.
     */
    private void ShowData(long id) {
        Cursor curSingleRow = dbSchicht.getSingleRow("Schichtholz", id);
        //Check Data
        if(curSingleRow.getCount()>0){
            curSingleRow.moveToFirst();
            bNoCalculation = true;
            lgActualID = curSingleRow.getLong(curSingleRow.getColumnIndexOrThrow("_id"));
            etLaenge.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Laenge")));
            etHoehe.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Hoehe")));
            etErgebnis.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Raummeter")));
            etBreite.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Breite")));
            etLos.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Los")));
            etPolter.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Polter")));
            spHolzart.setSelection(adapterHolzart.getPosition(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Holzart"))));
            spGuete.setSelection(adapterGuete.getPosition(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Guete"))));
            // A stored position above 0 forces the spinner visible; passing false never hides it,
            // so the preference still decides visibility for rows without a value.
            int iNE = curSingleRow.getInt(curSingleRow.getColumnIndexOrThrow("Einschlagtyp"));
            EnableEinschlag(iNE>0,false);
            spEinschlag.setSelection(iNE);
            iNE = curSingleRow.getInt(curSingleRow.getColumnIndexOrThrow("Nutzungsart"));
            EnableNutzung(iNE>0,false);
            spNutzung.setSelection(iNE);

            // Declared locally, so the preference value held in the field dSetzabzug is left
            // unchanged; a stored value above 0 turns Setzabzug on for this row.
            Double dSetzabzug = curSingleRow.getDouble(curSingleRow.getColumnIndexOrThrow("Setzabzug"));
            dRestVolumen = curSingleRow.getDouble(curSingleRow.getColumnIndexOrThrow("RaummeterRest"));

            etFaktor.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Faktor")));
            etFestmeter.setText(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Festmeter")));

            // The rest width comes from the first Sektionshoehe row for this Polter and Los, or 0
            // when none exists, so later recalculations subtract the same width as when the row
            // was saved.
            Cursor c = dbSchicht.getDataPolterLosRest("Sektionshoehe",ListenID, etPolter.getText().toString(),etLos.getText().toString());
            if(c.getCount()>0){
                c.moveToFirst();
                dRestBreite = c.getDouble(c.getColumnIndexOrThrow("Breite"));
            }else{
                dRestBreite = 0.0;
            }
            c.close();

            tvSetzabzug.setText(dSetzabzug.toString());
            if(dSetzabzug > 0.0){
                bSetzabzug= true;
            }else{
                bSetzabzug= false;
            }
            berechnung.bSetzabzug = bSetzabzug;

            if(bSetzabzug){
                tvHoehe.setBackgroundColor(Color.parseColor("#FFD8E619"));
                tvSetzabzug.setBackgroundColor(Color.parseColor("#FFD8E619"));
                tvHoehe.setText(R.string.txtHoehe_mS);
            }else{
                tvHoehe.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvSetzabzug.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tvHoehe.setText(R.string.txtHoehe_oS);
            }

            // GetStaerke is called directly so the strength list already holds this Sorte's
            // entries before the stored Staerke is looked up in adapterStaerke.
            spSorte.setSelection(adapterSorte.getPosition(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Sorte"))));
            bMittenStaerke = GetStaerke(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Sorte")));
            spStaerke.setSelection(adapterStaerke.getPosition(curSingleRow.getString(curSingleRow.getColumnIndexOrThrow("Staerke"))));
        }else{
            etHoehe.setText("");
        }
        curSingleRow.close();
        bNoCalculation = false;
    }

    /**
     * Switches to entry mode: height and width are cleared while length, Los and spinners stay for
     * the next entry, the rest values reset, and Polter becomes the next free number for the
     * current Los.
     */
    private void NeuerDatensatz() {
        btNSpeichern.setText(getResources().getText(R.string.txtBtnSpeichern));
        bNeuerDatensatz = false;
        dRestVolumen = 0.0;
        dRestBreite = 0.0;
        etHoehe.setText("");
        etBreite.setText("");

        etBreite.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        int iNum = dbSchicht.getMaxPolter("GPS", ListenID, "Polter", etLos.getText().toString());
        iNum++;

        etPolter.setText(String.valueOf(iNum));
    }

    /**
     * Validates without the volume check, then opens the height screen with length, Polter and
     * Los; request code 1 ties its result to onActivityResult.
     */
    private void HoeheListe(){
        if (CheckEingabe(true)) {
            if(intHoehe == null){
                intHoehe = new Intent(this,HoeheActivity.class);
            }
            intHoehe.putExtra("ID", ListenID);
            intHoehe.putExtra("Liste", sTitle);
            intHoehe.putExtra("Laenge", Double.valueOf(etLaenge.getText().toString()));
            intHoehe.putExtra("Polter", Integer.parseInt(etPolter.getText().toString()));
            intHoehe.putExtra("Los", Integer.parseInt(etLos.getText().toString()));
            startActivityForResult(intHoehe, 1);
        }
    }

    /**
     * With b false and bSetInvisible false, as ShowData calls it, nothing changes; only the
     * onResume path hides the spinner and resets it to position 0.
     */
    private void EnableNutzung(boolean b, boolean bSetInvisible){
        if(b){
            spNutzung.setVisibility(View.VISIBLE);
            tvNutzung.setVisibility(View.VISIBLE);
        }else{
            if(bSetInvisible){
                spNutzung.setVisibility(View.INVISIBLE);
                tvNutzung.setVisibility(View.INVISIBLE);
                spNutzung.setSelection(0);
            }
        }
    }

    /**
     * Same rule as EnableNutzung: ShowData can only show the Einschlag spinner, while onResume can
     * also hide it and reset the selection.
     */
    private void EnableEinschlag(boolean b, boolean bSetInvisible){
        if(b){
            spEinschlag.setVisibility(View.VISIBLE);
            tvEinschlag.setVisibility(View.VISIBLE);
        }else{
            if(bSetInvisible){
                spEinschlag.setVisibility(View.INVISIBLE);
                tvEinschlag.setVisibility(View.INVISIBLE);
                spEinschlag.setSelection(0);
            }
        }
    }

    /**
     * Releases the last player created by any sound handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tap.release();
    }
}
