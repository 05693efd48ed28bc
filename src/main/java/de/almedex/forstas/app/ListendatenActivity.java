/*
 * Edit screen for the header data of one wood list. Data for an existing list is loaded from the
 * "Listen" table when the intent's "ID" extra is above zero; otherwise the fields are prefilled
 * for a new list. On the save menu item, all fields go to insertListe. Before that, onCreate fills
 * the region spinner from the "Regionen" master-data table. If that gives no entries, it loads the
 * bundled default master data, and if that fails, saving is blocked through bolStammdatenOK. The
 * chosen region's leading number is written to the "pref_Standard_Region" preference so the next
 * new list preselects it.
 */
package de.almedex.forstas.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ListendatenActivity extends AppCompatActivity {

    /**
     * Both helpers are created in the constructor with the activity as context, so they already
     * exist when onCreate fills the spinner and loads the list row.
     */
    DBHelper_Holzlisten dbHelperHolzlisten;
    DBHelper_Stamdaten dbHelperStamdaten;
    ArrayAdapter adapterRegion;

    Cursor cursor;
    /**
     * Cleared only when loading the default master data fails; while false, the save item skips
     * the insert and just leaves the screen.
     */
    boolean bolStammdatenOK = true;

    private EditText etListe, etNummer,etStrasse,etOrt,etAbteilung,etLagerplatz,etZusatztext,etRevier,etDistrict,etDatum;
    private EditText etBearbeitet, etKonvertiert;

    Spinner spRegion;
    /**
     * Row id of the edited list taken from the intent; values above zero select the existing-list
     * branch in onCreate.
     */
    Long lngID;

    /**
     * Passed as the first argument to insertListe together with lngID; true when onCreate took the
     * new-list branch.
     */
    boolean bolNeueListe;

    public ListendatenActivity() {
        dbHelperHolzlisten = new DBHelper_Holzlisten(this);
        dbHelperStamdaten = new DBHelper_Stamdaten(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listendaten_main);


        ActionBar actionBar = getSupportActionBar();
        // OR-ing keeps the existing display options and only adds the custom-view flag, so the
        // logo image set below appears on the right.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        ImageView imageView = new ImageView(actionBar.getThemedContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.forstas);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT);
        layoutParams.rightMargin = 30;
        imageView.setLayoutParams(layoutParams);
        actionBar.setCustomView(imageView);




        etListe = (EditText) findViewById(R.id.editListe);
        etNummer = (EditText) findViewById(R.id.editNummerName);
        etStrasse = (EditText) findViewById(R.id.editStrasse);
        etOrt = (EditText) findViewById(R.id.editOrt);
        etAbteilung = (EditText) findViewById(R.id.editAbteilung);
        etLagerplatz = (EditText) findViewById(R.id.editLagerplatz);
        etZusatztext = (EditText) findViewById(R.id.editBemerkung);
        etRevier = (EditText) findViewById(R.id.editRevier);
        etDistrict = (EditText) findViewById(R.id.editDistrict);
        etDatum = (EditText) findViewById(R.id.editDatum);

        etBearbeitet = (EditText) findViewById(R.id.editBearbeitet);
        etKonvertiert = (EditText) findViewById(R.id.editKonvertiert);

        spRegion = (Spinner) findViewById(R.id.spRegion);
        // The spinner texts are later parsed as a region number followed by a space, so every
        // entry from getAll_fromTable must start that way.
        adapterRegion = new ArrayAdapter<>(this, R.layout.spinner_item_region, dbHelperStamdaten.getAll_fromTable("Regionen","_id","Region","_id"));
        spRegion.setAdapter(adapterRegion);

//ggf. Standard Stammdaten einlesen
        if(spRegion.getCount()==0) {
            final String path = "android.resource://" + this.getPackageName() + "/raw/" + "stammdatenstandard.dat";
            InputStream SInputStream = this.getResources().openRawResource(R.raw.stammdatenstandard);
            FileActivity lFile = new FileActivity();
            if (lFile.loadFile("", getBaseContext(), SInputStream)) {
                Toast.makeText(getBaseContext(), "Standard Stammdaten eingelesen", Toast.LENGTH_LONG).show();
                // The adapter still holds the earlier empty result, so the regions just imported
                // must be added to it explicitly.
                adapterRegion.addAll(dbHelperStamdaten.getAll_fromTable("Regionen", "_id", "Region", "_id"));
                spRegion.refreshDrawableState();
            } else {
                Toast.makeText(getBaseContext(), "Einlesen Stammdaten fehlgeschlagen", Toast.LENGTH_LONG).show();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Fehlende Daten in der Datenbank");
                builder1.setMessage("Keine Stammdaten vorhanden\nZuerst Stammdaten einlesen\nSpeichern nicht möglich");
                builder1.setCancelable(false);
                builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
                // The dialog only informs the user; this flag is what actually keeps the save item
                // from writing.
                bolStammdatenOK = false;
            }
        }

        etListe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        final Bundle extras = getIntent().getExtras();
        // getExtras is used without a null check, so the starting intent must carry extras; a
        // missing "ID" reads as 0 and opens a new list.
        lngID = extras.getLong("ID");
        if (lngID>0) {
            bolNeueListe=false;
            cursor=dbHelperHolzlisten.getDataListe("Listen",lngID);
            // The result of moveToFirst is not checked, so a row for lngID must exist.
            cursor.moveToFirst();
            etListe.setText(cursor.getString(cursor.getColumnIndexOrThrow("Holzliste")));
            etNummer.setText(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
            etStrasse.setText(cursor.getString(cursor.getColumnIndexOrThrow("Strasse")));
            etOrt.setText(cursor.getString(cursor.getColumnIndexOrThrow("Ort")));
            etAbteilung.setText(cursor.getString(cursor.getColumnIndexOrThrow("Abteilung")));
            etLagerplatz.setText(cursor.getString(cursor.getColumnIndexOrThrow("Lagerplatz")));
            etZusatztext.setText(cursor.getString(cursor.getColumnIndexOrThrow("Zusatztext")));
            etRevier.setText(cursor.getString(cursor.getColumnIndexOrThrow("Revier")));
            etDistrict.setText(cursor.getString(cursor.getColumnIndexOrThrow("Forstamt")));

            // Datum and Bearbeitet are stored in seconds, so they are multiplied by 1000 for Date;
            // for example, 86400 becomes 86400000 ms.
            long milisDatum=cursor.getLong(cursor.getColumnIndexOrThrow("Datum"))*1000;
            Date date=new Date(milisDatum);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",Locale.GERMAN);
            etDatum.setText(sdf.format(date));
            sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.GERMAN);
            milisDatum=cursor.getLong(cursor.getColumnIndexOrThrow("Bearbeitet"))*1000;
            date=new Date(milisDatum);
            etBearbeitet.setText(sdf.format(date));
            // A Konvertiert value of 0 or less leaves the field empty; only positive values are
            // converted and shown with time of day.
            milisDatum=cursor.getLong(cursor.getColumnIndexOrThrow("Konvertiert"));
            if (milisDatum>0) {
                milisDatum=milisDatum*1000;
                date=new Date(milisDatum);
                etKonvertiert.setText(sdf.format(date));
            }

            // FindID_Region returns 1000 when no entry matches, and in that case the spinner keeps
            // its default selection.
            int sp = FindID_Region();
            if(sp!=1000) spRegion.setSelection(sp);
            cursor.close();
        } else {
            bolNeueListe=true;
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The previous list's name defaults to "0". A numeric name gives the next number, e.g.
            // "41" becomes "42", and a non-numeric one leaves the field empty. selectAll makes
            // typing replace the suggestion.
            String sNlL=extras.getString("NameletzteListe","0");
            int ll = isNumeric(sNlL);
            if(ll!=-1) {
                ll++;
                etListe.setText(String.valueOf(ll));
                etListe.selectAll();
            }

            int iRegion=8;
            // The preference normally holds just the region number, as written by the save branch.
            // Otherwise, the text before the first space is parsed, e.g. "12 abc" gives 12.
            if(isNumeric(sPref.getString("pref_Standard_Region","8"))!=-1){
                iRegion = Integer.parseInt(sPref.getString("pref_Standard_Region","8"));
            } else {                                        //evtl mehrere Parameter in der Preference anwesend
                iRegion = Integer.parseInt(sPref.getString("pref_Standard_Region","8").substring(0,sPref.getString("pref_Standard_Region","8").indexOf(" ")));
            }
            // 1000 marks "not found". Each entry's number before its first space is compared with
            // iRegion, and the first match is selected; for example, an entry "8 …" matches the
            // default 8.
            int i = 1000;
            for(int ii = 0;ii<adapterRegion.getCount();ii++){
                if(iRegion==Integer.parseInt(adapterRegion.getItem(ii).toString().substring(0,adapterRegion.getItem(ii).toString().indexOf(" ")))) {
                    i = ii;
                    break;
                }
            }
            if(i < 1000) spRegion.setSelection(i);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_listendaten, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;

        int id = item.getItemId();

        // Saving writes the list, then stores the selected region's number as the default for the
        // next new list.
        if (id == R.id.Speichern) {
            if(bolStammdatenOK) {
                dbHelperHolzlisten.insertListe(bolNeueListe, lngID, etListe.getText().toString(),
                        etNummer.getText().toString(),
                        etStrasse.getText().toString(),
                        etOrt.getText().toString(),
                        etAbteilung.getText().toString(),
                        etLagerplatz.getText().toString(),
                        etZusatztext.getText().toString(),
                        etRevier.getText().toString(),
                        etDistrict.getText().toString(),
                        spRegion.getSelectedItem().toString());

                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor spe = sPref.edit();
                // Only the part before the first space is kept, which is the form onCreate's
                // new-list branch parses back.
                spe.putString("pref_Standard_Region", spRegion.getSelectedItem().toString().substring(0,spRegion.getSelectedItem().toString().indexOf(" ")));
                spe.apply();
            }
            // The screen closes even when saving was skipped because master data is missing.
            super.onBackPressed();
            bReturn = true;
        } else if(id == R.id.Abbrechen) {
            super.onBackPressed();
            bReturn = true;
        } else {
            bReturn = super.onOptionsItemSelected(item);
        }

        return bReturn;
    }


    /**
     * Reads RegionID from the current cursor row, so it must run while the cursor is on the loaded
     * list. It returns the position of the first spinner entry whose text starts with that string,
     * or 1000 if none does.
     */
    private int FindID_Region() {
        int idRegion = 1000;

        String strRegion=cursor.getString(cursor.getColumnIndexOrThrow("RegionID"));
        int iLen=strRegion.length();
        for (int i=0;i<adapterRegion.getCount();i++){
            if (strRegion.equals(adapterRegion.getItem(i).toString().substring(0,iLen))) {
                idRegion = i;
                break;
            }
        }
        return idRegion;
    }

    /**
     * Returns the parsed integer, or -1 if parsing fails; callers treat -1 as "not numeric", so
     * the text "-1" looks the same as non-numeric input.
     */
    public int isNumeric(String string) {
        int intValue=-1;
        try {
            intValue = Integer.parseInt(string);
            return intValue;
        } catch (NumberFormatException e) {
        }
        return intValue;
    }

}
