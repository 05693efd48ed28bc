/*
 * Lets the user record, edit and delete the section heights of one pile and lot of a timber list.
 * The heights are stored as rows of the "Sektionshoehe" table and read back in "Messpunkt" order.
 * The activity returns their average height, total width and rest volume to its caller. onCreate
 * reads the intent extras, loads the rows into a list with a header view and wires the listeners.
 * The save, add, list-click and delete handlers share one cursor, the selected position and the
 * bUpdateHoehe flag, which decides whether the next save inserts a new row or updates the row with
 * lgActualID. After every write the cursor is queried again and handed to the adapter, so
 * positions taken from an earlier cursor must not be reused.
 */
package de.almedex.forstas.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Expects the extras "ID", "Polter", "Los" and "Laenge" in its starting intent, and ends with a
 * result holding the computed heights, or RESULT_CANCELED when no rows exist.
 */
public class HoeheActivity extends AppCompatActivity {
    private DBHelper_Holzlisten     dbHelperHolzlisten;
    /**
     * Current rows of this list, pile and lot; replaced after every insert or delete, so read it
     * only after the latest query.
     */
    private Cursor hoeheCursor;
    private ArrayAdapter adapterSBreite;
    private Berechnung berechnung;

    private HoeheViewCursorAdapter hvcAdapter;
    private Spinner     spSektionsBreite;
    private ListView    lvSektion;
    private EditText etSektionsNR;
    private EditText etHoeheSektion;
    private EditText etMesspunkt;
    private EditText etBreiteGesamt;
    private EditText etRestBreite;
    private Button      btnSpeichern;
    private Button      btnHinzufügen;
    private ImageView   iVAppbar;
    private AdapterView lvHAdapter;
    /**
     * Section widths offered by the spinner; a stored width is found by its text, so a width of
     * 2.0 must match the entry "2.0".
     */
    private String [] array_spSektion;
    /**
     * Key of the row the form shows; a save in update mode writes to this row.
     */
    private long lgActualID;
    /**
     * True when the form shows an existing row, so a save updates it; false when a save must
     * insert a new row.
     */
    private boolean bUpdateHoehe = false;
    /**
     * Average height of the full sections, filled by BerechneHoehe and returned as "Hoehe".
     */
    private double dMittlHoehe;
    /**
     * Width of one full section; it follows the spinner only while no rows exist.
     */
    private double dSektionsBreite;
    private double dRestbreite;
    /**
     * Cursor row selected in the list; the list position is one higher because of the header view.
     */
    private int iCursorPosition;
    private long ListenID;
    private int intPolter;
    private int intLos;
    private double dLaenge;
    private double dRestHoehe;
    /**
     * True when rows already existed as the screen opened; Back then keeps them instead of
     * offering to delete them.
     */
    private boolean bDatenVorhanden;

    MediaPlayer tap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hoehe);

        berechnung = new Berechnung();
        dMittlHoehe     = 0.0;
        dSektionsBreite = 0.0;
        dRestbreite = 0.0;
        dLaenge = 0;
        dRestHoehe = 0;
        bDatenVorhanden = false;

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        iVAppbar = new ImageView(actionBar.getThemedContext());
        iVAppbar.setScaleType(ImageView.ScaleType.CENTER);
        iVAppbar.setImageResource(R.drawable.schicht);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        layoutParams.rightMargin = 30;
        iVAppbar.setLayoutParams(layoutParams);
        actionBar.setCustomView(iVAppbar);

        dbHelperHolzlisten = new DBHelper_Holzlisten(this);
        tap = MediaPlayer.create(this, R.raw.beep_07);

        array_spSektion = new String[7];
        array_spSektion[0] = "1.0";
        array_spSektion[1] = "2.0";
        array_spSektion[2] = "3.0";
        array_spSektion[3] = "4.0";
        array_spSektion[4] = "6.0";
        array_spSektion[5] = "8.0";
        array_spSektion[6] = "10.0";

        Bundle extras = getIntent().getExtras();
        ListenID = extras.getLong("ID");
        intPolter = extras.getInt("Polter");
        intLos = extras.getInt("Los");
        dLaenge = extras.getDouble("Laenge");

        setTitle(getResources().getString(R.string.app_name) + " Polter: " + String.valueOf(intPolter));

        spSektionsBreite = findViewById(R.id.spSektionBreite);
        lvSektion       = findViewById(R.id.lvSektionen);
        btnHinzufügen   = findViewById(R.id.btnHoeheHinzufügen);
        btnSpeichern    = findViewById(R.id.btnHoeheSpeichern);
        etMesspunkt = findViewById(R.id.etMesspunkt);
        etSektionsNR = findViewById(R.id.etSektionsNR);
        etHoeheSektion = findViewById(R.id.etHSektion);
        etBreiteGesamt = findViewById(R.id.etBreiteGesamt);
        etRestBreite   = findViewById(R.id.etRestBreite);

        etMesspunkt.setText("1");

        adapterSBreite = new ArrayAdapter<String>(this,R.layout.spinner_item, array_spSektion);
        spSektionsBreite.setAdapter(adapterSBreite);

        // Sektionshöhen des Polters einlesen
        hoeheCursor = dbHelperHolzlisten.getDataPolterLos("Sektionshoehe", ListenID , intPolter, intLos, "Messpunkt");
        // Columns are read at the current cursor row below, so the cursor must start on the first
        // row; an empty cursor reads nothing because of the count check.
        hoeheCursor.moveToFirst();

        lvSektion.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        hvcAdapter = new HoeheViewCursorAdapter(this, hoeheCursor, 0 );
        hvcAdapter.SetSelected(0);
        // The header takes list position 0, so list positions are cursor positions plus one.
        lvSektion.addHeaderView(LayoutInflater.from(this).inflate(R.layout.hoehe_liste_view, null, false));
        lvSektion.setAdapter(hvcAdapter);
        iCursorPosition = 0;
        hvcAdapter.SetSelected(iCursorPosition);

        // Until stored rows say otherwise, the width is the spinner's first entry, 1.0.
        dSektionsBreite = Double.valueOf(spSektionsBreite.getSelectedItem().toString());
        bUpdateHoehe = false;

        if ( hoeheCursor.getCount() > 0 ) {
            spSektionsBreite.setEnabled(false);
            // The row count is the number of sections used for the total width below.
            int iBreite = hoeheCursor.getCount();
            int iSpalte = hoeheCursor.getInt(hoeheCursor.getColumnIndexOrThrow("Breite"));
            dSektionsBreite = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Breite"));

            if ( hoeheCursor.getCount() > 1 )
            {
                // With more than one row the width comes from the last row, then the cursor goes
                // back so the fields show the first row.
                hoeheCursor.moveToLast();
                iSpalte = hoeheCursor.getInt(hoeheCursor.getColumnIndexOrThrow("Breite"));
                dSektionsBreite = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Breite"));
                hoeheCursor.moveToFirst();
            }

            // Shows the stored width in the spinner, which stays disabled because rows exist.
            spSektionsBreite.setSelection(Arrays.asList(array_spSektion).indexOf(String.valueOf(dSektionsBreite)));
            etSektionsNR.setText(String.valueOf(hoeheCursor.getCount()));
            etMesspunkt.setText(hoeheCursor.getString(hoeheCursor.getColumnIndexOrThrow("Messpunkt")));
            // The first row is shown in centimetres, as a tap shows it, and a save updates it.
            etHoeheSektion.setText(String.format("%.0f", hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Hoehe")) * 100));
            lgActualID = hoeheCursor.getLong(hoeheCursor.getColumnIndexOrThrow("_id"));
            int irest = hoeheCursor.getInt(hoeheCursor.getColumnIndexOrThrow("Restlaenge"));
            // A first row flagged as rest disables Add, and the total counts the rest width once
            // plus the full sections: rest 1.5, width 2.0 and 4 rows give 1.5 + 6.0 = 7.5.
            if ( irest == 1)
            {
                btnHinzufügen.setEnabled(false);
                dRestbreite = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Breite"));
                etRestBreite.setText(String.valueOf(dRestbreite));
                etBreiteGesamt.setText(String.valueOf(dRestbreite+ dSektionsBreite *(iBreite-1)));
            }
            else
            {
                etRestBreite.setText ("");
                // Without a rest row every section is full: 3 rows of 2.0 give 6.0.
                etBreiteGesamt.setText( String.valueOf(dSektionsBreite*iBreite));
            }
            // The shown first row is in update mode, so saving without pressing Add changes it.
            bUpdateHoehe = true;
            bDatenVorhanden = true;
        }
        else
        {
            bDatenVorhanden = false;
            etSektionsNR.setText("1");
            // The first measure point lies in the middle of the first section: width 1.0 gives
            // 0.5.
            etMesspunkt.setText(String.valueOf(dSektionsBreite/2));
            etHoeheSektion.requestFocus();
        }

        // Typing a rest width sets the measure point to the middle of the rest section after the
        // total width: total 6.0 and rest 1.5 give 6.75. A value of zero or below is not halved,
        // and non-numeric text changes nothing.
        etRestBreite.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if ( berechnung.isNumeric(s.toString()))
                {
                    Double d = Double.valueOf(s.toString());
                    if ( d.doubleValue() > 0 )
                        d = d.doubleValue() / 2;
                    if ( berechnung.isNumeric(etBreiteGesamt.getText().toString()))
                        d += Double.valueOf(etBreiteGesamt.getText().toString());
                    etMesspunkt.setText(String.valueOf(d));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        lvSektion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header row and is ignored; other positions map to cursor row
                // position minus one.
                if (position > 0) {
                    hvcAdapter.SetSelected (position-1);
                    iCursorPosition=position-1;
                    hvcAdapter.SetSelected(iCursorPosition);
                    hvcAdapter.notifyDataSetChanged();
                    // ShowData reads the current cursor row, so the cursor must be placed first.
                    hoeheCursor.moveToPosition(position-1);
                    ShowData();
                }
            }
        });

        btnSpeichern.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving with an empty height does nothing; the height is typed in centimetres, so
                // "123" is stored as 1.23.
                if ( etHoeheSektion.getText().length() > 0 ) {
                    // dB is the width stored with the row: the section width, or the rest width
                    // when the rest field holds text.
                    double dB = dSektionsBreite;
                    int iRest = 0;

                    if ( etRestBreite.getText().length() > 0 ){
                        iRest = 1;
                        btnHinzufügen.setEnabled(false);
                        dRestbreite = Double.valueOf(etRestBreite.getText().toString());
                        // The rest row comes on top of the full sections: 3 rows of 2.0 plus a
                        // rest of 1.5 give 7.5. An update already counts its own row.
                        etBreiteGesamt.setText(String.valueOf((hoeheCursor.getCount() - (bUpdateHoehe ? 1 : 0)) * dSektionsBreite + dRestbreite));
                        dB = dRestbreite;
                    }
                    else // Gesamtbreite wird nur für eine neue Sektion ohne "Restbreite" berechnet
                    {
                        // A new full section adds one width to the rows already stored: 3 rows of
                        // 2.0 give 8.0.
                        if (bUpdateHoehe == false)
                            etBreiteGesamt.setText(String.valueOf((hoeheCursor.getCount() + 1) * dSektionsBreite));
                    }

                    hoeheCursor.moveToPosition(iCursorPosition);

                    // Inserts a new row or updates lgActualID depending on bUpdateHoehe and keeps
                    // the returned key, so further saves update this row. The section number must
                    // be an integer; other text makes Integer.parseInt throw.
                    lgActualID = dbHelperHolzlisten.InsertSchichtHoehe(bUpdateHoehe,
                            String.valueOf(lgActualID),
                            ListenID, "Sektionshoehe", Integer.parseInt(etSektionsNR.getText().toString()),
                            intPolter, intLos,
                            Double.valueOf(etHoeheSektion.getText().toString()) / 100,
                            dB,
                            etMesspunkt.getText().toString(),
                            iRest);

                    // Queries again so the list shows the written row, and moves the selection
                    // back to the first row; the form keeps the saved values.
                    hoeheCursor = dbHelperHolzlisten.getDataPolterLos("Sektionshoehe", ListenID, intPolter, intLos, "Messpunkt");
                    hoeheCursor.moveToFirst();
                    hvcAdapter.changeCursor( hoeheCursor );
                    hvcAdapter.SetSelected(0);
                    iCursorPosition = 0;
                    hvcAdapter.notifyDataSetChanged();

                    // den Beep starten
                    tap.release();
                    tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                    tap.start();

                    // Only a new row clears the height for the next entry; after any save the form
                    // is in update mode until Add is pressed.
                    if ( bUpdateHoehe == false)
                        etHoeheSektion.setText("");
                    bUpdateHoehe = true;
                    // Once a row exists the section width is fixed.
                    spSektionsBreite.setEnabled(false);
                }
            }
        });

        btnHinzufügen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Add acts only in update mode, so pressing it twice does not skip a section
                // number.
                if ( bUpdateHoehe == true ) {
                    bUpdateHoehe = false;
                    String strnr = String.valueOf(hoeheCursor.getCount());
                    long nr = Long.parseLong(strnr) + 1;
                    strnr = Long.toString(nr);
                    dSektionsBreite = Double.valueOf(spSektionsBreite.getSelectedItem().toString());
                    // The new measure point is the middle of the next section: width 2.0 and 3
                    // rows give number 4 and 4 × 2.0 − 1.0 = 7.0.
                    Double dMesspunkt = dSektionsBreite * nr - dSektionsBreite/2;
                    etMesspunkt.setText(dMesspunkt.toString());
                    etSektionsNR.setText(strnr);
                    etHoeheSektion.setText("");
                    etHoeheSektion.requestFocus();
                }
            }
        });

        spSektionsBreite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = ((TextView)view).getText().toString();
                // The width follows the spinner only while no rows exist, including the selection
                // made when the spinner is first laid out.
                if ( hoeheCursor.getCount() <= 0)
                {
                    dSektionsBreite = Double.valueOf(item.toString());
                    etMesspunkt.setText(String.valueOf(dSektionsBreite/2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A long press on the app bar image returns the results just as the OK menu item does.
        iVAppbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                HoehenUebernehmen();
                return true;
            }
        });
    }

    // -----------------------------------------------------------------------------------------------------------

    public void BerechneHoehe() {
        // aktuelle Position merken
        int icursorAktpos = hoeheCursor.getPosition();

        // Summe aller Höhen
        dMittlHoehe = 0;
        double dHoehe;
        int iRest = 0;

        if (hoeheCursor.getCount() > 0){
            hoeheCursor.moveToFirst();

            while( hoeheCursor.isAfterLast()==false){
                int irest = hoeheCursor.getInt(hoeheCursor.getColumnIndexOrThrow("Restlaenge"));
                if ( irest == 0) {
                    dHoehe = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Hoehe"));
                    dMittlHoehe = dMittlHoehe + dHoehe;
                }
                else {
                    iRest = 1;
                    dRestHoehe = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Hoehe"));
                }
                hoeheCursor.moveToNext();
            }
            // The rest row is left out of the divisor: heights 1.2, 1.4 and 1.6 plus a rest row
            // give 4.2 / 3 = 1.4.
            dMittlHoehe = dMittlHoehe/(hoeheCursor.getCount()-iRest);
            // Resets the measure point field to the middle of the first section.
            etMesspunkt.setText(String.valueOf(dSektionsBreite/2));
        }
        else
        {
            etMesspunkt.setText(String.valueOf(dSektionsBreite/2));
        }
        hoeheCursor.moveToPosition(icursorAktpos);
    }

    // -----------------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu_hoehe entries to the options menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_hoehe, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // -----------------------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        // Every menu action starts on the selected row.
        hoeheCursor.moveToPosition(iCursorPosition);

        if (id == R.id.mnuHoeheOK) {
            HoehenUebernehmen();
        }

        // Deletes all heights after confirmation and keeps the screen open.
        if (id == R.id.mnuLoescheAlleHoehen) {
            if(hoeheCursor.getCount() > 0) {
                AlleHoehenLoeschen(false);
            }
        }

        // Deletes only the selected row after confirmation.
        if (id == R.id.mnuLoescheHoehe) {
            if(hoeheCursor.getCount() > 0) {
                hoeheCursor.moveToPosition(iCursorPosition);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Datensatz wirklich löschen ?");
                builder1.setMessage("ID : " + hoeheCursor.getString(hoeheCursor.getColumnIndexOrThrow("_id")));
                builder1.setCancelable(true);
                builder1.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Column 0 of the selected cursor row is used as the key of the row
                                // to delete; the list's drawing moves the cursor, so it is placed again.
                                hoeheCursor.moveToPosition(iCursorPosition);
                                dbHelperHolzlisten.deleteDatensatzColumnLong("Sektionshoehe", "_id", hoeheCursor.getLong(0));
                                hoeheCursor = dbHelperHolzlisten.getDataPolterLos("Sektionshoehe", ListenID, intPolter, intLos, "Messpunkt");
                                // After a delete the first remaining row is selected and shown.
                                if(hoeheCursor.getCount() > 0) {
                                    hoeheCursor.moveToFirst();
                                    hvcAdapter.changeCursor(hoeheCursor);
                                    hvcAdapter.SetSelected(0);
                                    iCursorPosition = 0;
                                    hvcAdapter.notifyDataSetChanged();
                                    // Add is enabled again only when the first row is not a rest
                                    // row.
                                    int irest = hoeheCursor.getInt(hoeheCursor.getColumnIndexOrThrow("Restlaenge"));
                                    if ( irest == 0) {
                                        btnHinzufügen.setEnabled(true);
                                    }
                                    Double dBeite = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Breite"));
                                    // Total width is the first row's width plus full sections for
                                    // the rest: a first rest row of 1.5 and 3 rows of width 2.0
                                    // give 1.5 + 4.0 = 5.5.
                                    dBeite = dBeite + (hoeheCursor.getCount()-1)*dSektionsBreite;
                                    etBreiteGesamt.setText(String.valueOf(dBeite));
                                    // Position 0 is the header, which the click listener ignores;
                                    // the following moveToFirst and ShowData show the first row.
                                    lvSektion.performItemClick(lvSektion, 0, lvSektion.getItemIdAtPosition(0));
                                    hoeheCursor.moveToFirst();
                                    ShowData();
                                }
                                else {
                                    // With no rows left, the empty cursor clears the list and the
                                    // width and Add become available again.
                                    hvcAdapter.changeCursor(hoeheCursor);
                                    btnHinzufügen.setEnabled(true);
                                    spSektionsBreite.setEnabled(true);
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
        else {
            // For a pile without earlier data, Back asks to delete the new heights and then
            // closes; cancelling keeps the screen open. Otherwise it goes straight back.
            if (id == R.id.mnuZurueck) {
                // Höhen löschen, wenn neuer Polter enfasst wurde
                if ((hoeheCursor.getCount() > 0) && (bDatenVorhanden == false))
                    AlleHoehenLoeschen(true);
                else {
                    super.onBackPressed();
                    return ret;
                }
            }
            // OK, delete all and all other items except single delete also reach the default
            // handling, whose result is returned.
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    // -----------------------------------------------------------------------------------------------------------

    private void HoehenUebernehmen(){
        // With no rows the caller gets RESULT_CANCELED and no extras.
        if(hoeheCursor.getCount() > 0) {
            // Fills dMittlHoehe before it is put into the result.
            BerechneHoehe();
            Intent output = new Intent();
            output.putExtra("Hoehe", dMittlHoehe);
            // The total width is passed as the field's text, not as a number.
            output.putExtra("Breite", etBreiteGesamt.getText().toString());
            // Moves the cursor to the first row, which later code does not rely on because the
            // activity then finishes.
            Double r = BerechneRestVolumen();
            output.putExtra("RestBreite", dRestbreite);
            output.putExtra("Rest", r);
            setResult(Activity.RESULT_OK, output);
        }
        else
            setResult(Activity.RESULT_CANCELED);

        finish ();
    }

    // -----------------------------------------------------------------------------------------------------------

    private double BerechneRestVolumen(){
        Double Ergebnis = 0.0;
        hoeheCursor.moveToFirst();

        int irest = hoeheCursor.getInt(hoeheCursor.getColumnIndexOrThrow("Restlaenge"));
        if ( irest == 1) {
            Double Hoehe = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Hoehe" ));
            Double Breite = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Breite" ));
            Ergebnis = dLaenge * Hoehe * Breite;
        }

        return Ergebnis;
    }

    // -----------------------------------------------------------------------------------------------------------

    private void ShowData(){
        // Shows the current cursor row, which the caller must place, and keeps its key so the next
        // save updates it.
        lgActualID = hoeheCursor.getLong(hoeheCursor.getColumnIndexOrThrow("_id"));
        etSektionsNR.setText(hoeheCursor.getString(hoeheCursor.getColumnIndexOrThrow("IndexSektion")));
        int irest = hoeheCursor.getInt(hoeheCursor.getColumnIndexOrThrow("Restlaenge"));
        if ( irest == 1)
        {
            etRestBreite.setText(hoeheCursor.getString(hoeheCursor.getColumnIndexOrThrow("Breite")));
        }
        else
        {
            etRestBreite.setText("");
        }
        bUpdateHoehe = true;
        // Heights are stored in metres-like units of the typed value divided by 100; 1.234 is
        // shown as "123".
        double d = hoeheCursor.getDouble(hoeheCursor.getColumnIndexOrThrow("Hoehe")) * 100;
        etHoeheSektion.setText(String.format("%.0f", d));
        // Setting the rest width above fires the rest-width watcher, which writes a computed
        // measure point; this line runs last so the stored measure point is shown.
        etMesspunkt.setText(hoeheCursor.getString(hoeheCursor.getColumnIndexOrThrow("Messpunkt")));
    }

    // -----------------------------------------------------------------------------------------------------------

    private void AlleHoehenLoeschen(final boolean bEnde){
        hoeheCursor.moveToPosition(iCursorPosition);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Alle Höhen wirklich löschen ?");
        builder1.setMessage("Polter : "+ String.valueOf(intPolter) + "  Los : " + String.valueOf(intLos));
        builder1.setCancelable(true);
        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The pile and lot are passed as text for the delete.
                        dbHelperHolzlisten.deleteDatensatzLosPolter("Sektionshoehe", ListenID, String.valueOf(intPolter), String.valueOf(intLos) );
                        if (bEnde == false) {
                            // Queries again so the list is empty, then resets the form as for a
                            // pile without rows: number 1, measure point at half the width, total
                            // 0, Add and the width spinner enabled.
                            hoeheCursor = dbHelperHolzlisten.getDataPolterLos("Sektionshoehe", ListenID, intPolter, intLos, "Messpunkt");
                            hoeheCursor.moveToFirst();
                            hvcAdapter.changeCursor(hoeheCursor);
                            hvcAdapter.notifyDataSetChanged();
                            etSektionsNR.setText("1");
                            etMesspunkt.setText(String.valueOf(dSektionsBreite/2));
                            etBreiteGesamt.setText("0");
                            btnHinzufügen.setEnabled(true);
                            etRestBreite.setText ("");
                            bUpdateHoehe = false;
                            spSektionsBreite.setEnabled(true);
                        }
                        tap.release();
                        tap = MediaPlayer.create(getApplicationContext(), R.raw.beep_07);
                        tap.start();
                        dialog.cancel();

                        // When called from Back, the activity closes only after the deletion;
                        // Cancel keeps it open.
                        if (bEnde == true)
                            finish ();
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

    // -----------------------------------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        // Frees the beep player, the cursor and the database helper held for the activity's
        // lifetime.
        super.onDestroy();
        tap.release();
        hoeheCursor.close();
        dbHelperHolzlisten.close();
    }

}
