/*
 * Shows one summary row per lot of a wood list. onCreate walks the list's rows from the GPS table
 * as returned by getDataOrderByLos. For each new Los value, it queries sums, an average and
 * distinct pile counts from the Stamm, ErgebnisStichprobe and Schichtholz tables, formats them
 * into a LosView and adds that to LosAdapter. LosAdapter binds each LosView to the row layout and
 * appends unit labels. The list id and title come from the intent extras "ID" and "Liste".
 */
package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LosViewActivity extends AppCompatActivity {

    /**
     * Created in the constructor with the activity as context and used for every query in
     * onCreate.
     */
    private DBHelper_Holzlisten dbLos;
    private LosAdapter adapter;
    private ArrayList<LosView> arrayErgebnis;

    private String sTitle;
    private long ListenID;
    private Cursor curLose;

    private InputMethodManager imm;

    private MediaPlayer tap;

    public LosViewActivity(){
        dbLos = new DBHelper_Holzlisten(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_los_view);

        ListView lvLose = (ListView)findViewById(R.id.lvLosView);
        // Holds the last lot emitted. A new entry is added only when Los changes, so rows with
        // lots 1, 1, 2 give two entries; equal lots must therefore arrive next to each other.
        String sLos = "";
        // "###.##" keeps at most two decimals, e.g. 3.14159 becomes "3.14", while "###" drops
        // decimals, e.g. 7.6 becomes "8".
        DecimalFormat dformatter = new DecimalFormat("###.##");
        DecimalFormat iformatter = new DecimalFormat("###");

        arrayErgebnis = new ArrayList<>();
        // The adapter wraps arrayErgebnis, so adapter.add below fills that list.
        adapter = new LosAdapter(LosViewActivity.this, arrayErgebnis );
        lvLose.setAdapter(adapter);

        final Bundle extras = getIntent().getExtras();
        sTitle = extras.getString("Liste");
        ListenID = extras.getLong("ID");
        setTitle(getResources().getString(R.string.app_name) + " Liste: " + sTitle);

        // getExtras is used without a null check, so the starting intent must carry "ID" and
        // "Liste".
        curLose = dbLos.getDataOrderByLos("GPS",ListenID);
        curLose.moveToFirst();

        // On an empty cursor, moveToFirst fails and this check skips the loop, leaving the list
        // empty.
        if (curLose.getCount() > 0) {
            while (curLose.isAfterLast() == false) {
                LosView lV = new LosView();
                if(sLos.equals(curLose.getString(curLose.getColumnIndexOrThrow("Los")))==false) {
                    lV.sLos = curLose.getString(curLose.getColumnIndexOrThrow("Los"));
                    // Stamm totals for this lot: summed Festmeter and Stueck, plus the number of
                    // distinct Polter values.
                    lV.sFestmeterStamm = dformatter.format(dbLos.getSumWhereColum("Stamm", ListenID, "Festmeter", "Los", lV.sLos));
                    lV.sStueckStamm=iformatter.format(dbLos.getSumWhereColum("Stamm", ListenID, "Stueck", "Los", lV.sLos));
                    lV.sPolterStamm=String.valueOf(dbLos.getCountDifferentValues("Stamm", ListenID, "Polter", "Los",lV.sLos));

                    lV.sFestmeterMantel = dformatter.format(dbLos.getSumWhereColum("ErgebnisStichprobe", ListenID, "Festmeter", "Los", lV.sLos));
                    // The sample-result table keeps its piece count in SumStueck rather than
                    // Stueck.
                    lV.sStueckMantel=iformatter.format(dbLos.getSumWhereColum("ErgebnisStichprobe", ListenID, "SumStueck", "Los", lV.sLos));
                    lV.sPolterMantel=String.valueOf(dbLos.getCountDifferentValues("ErgebnisStichprobe", ListenID, "Polter", "Los",lV.sLos));

                    // Schichtholz totals: summed Raummeter, average Hoehe through getAverageLos,
                    // and distinct piles.
                    lV.sRaummeter = dformatter.format(dbLos.getSumWhereColum("Schichtholz", ListenID, "Raummeter", "Los", lV.sLos));
                    lV.sHoeheMid = dformatter.format(dbLos.getAverageLos("Schichtholz", ListenID, "Hoehe", lV.sLos));
                    lV.sPolterSchicht=String.valueOf(dbLos.getCountDifferentValues("Schichtholz", ListenID, "Polter", "Los",lV.sLos));

                    sLos = lV.sLos;
                    adapter.add(lV);
                }
                curLose.moveToNext();
            }
        }
        curLose.close();
        // Refreshes the ListView once after all lots have been added.
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn;

        int id = item.getItemId();

        if (id == R.id.mnuZurueck) {
            super.onBackPressed();
            bReturn = true;
        } else {
            bReturn = super.onOptionsItemSelected(item);
        }

        return bReturn;
    }

    /**
     * Resource id 0 is passed because getView inflates los_liste_view itself instead of using
     * ArrayAdapter's default text view.
     */
    public class LosAdapter extends ArrayAdapter<LosView>{

        public LosAdapter(Context context, ArrayList<LosView> ergebnis){
            super(context, 0, ergebnis);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            LosView lvErgebnis = getItem(position);
            // A recycled row view is reused, and the layout is inflated only when none is given.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.los_liste_view, parent, false);
            }

            TextView tvLos = (TextView) convertView.findViewById(R.id.tvLosNr);
            TextView tvLKub = (TextView) convertView.findViewById(R.id.tvLosKubatur);
            TextView tvLStck = (TextView) convertView.findViewById(R.id.tvLosStueckzahl);
            TextView tvLPolter = (TextView) convertView.findViewById(R.id.tvLosPolter);

            TextView tvMKub = (TextView) convertView.findViewById(R.id.tvLosKubaturMantel);
            TextView tvMStck = (TextView) convertView.findViewById(R.id.tvLosStueckzahlMantel);
            TextView tvMPolter = (TextView) convertView.findViewById(R.id.tvLosPolterMantel);

            TextView tvSRm = (TextView) convertView.findViewById(R.id.tvLosKubaturSchicht);
            TextView tvSmH = (TextView) convertView.findViewById(R.id.tvLosMittlHoehe);
            TextView tvSPolter = (TextView) convertView.findViewById(R.id.tvLosPolterSchicht);

            tvLos.setText(lvErgebnis.sLos);
            tvLKub.setText(lvErgebnis.sFestmeterStamm+" fm");
            tvLStck.setText(lvErgebnis.sStueckStamm+" Stck");
            tvLPolter.setText(lvErgebnis.sPolterStamm+" Polter");

            tvMKub.setText(lvErgebnis.sFestmeterMantel+" fm");
            tvMStck.setText(lvErgebnis.sStueckMantel+" Stck");
            tvMPolter.setText(lvErgebnis.sPolterMantel+" Polter");

            tvSRm.setText(lvErgebnis.sRaummeter+" Rm");
            tvSmH.setText(lvErgebnis.sHoeheMid+  " Øm");
            tvSPolter.setText(lvErgebnis.sPolterSchicht+" Polter");
            return convertView;
        }
    }

    /**
     * Holds already formatted numbers, so getView only adds unit suffixes such as " fm" or " Rm".
     */
    public class LosView{
        public String sLos;
        public String sFestmeterStamm;          //gesamt Stamm
        public String sStueckStamm;
        public String sPolterStamm;

        public String sFestmeterMantel;         //gesamt Mantel
        public String sStueckMantel;
        public String sPolterMantel;

        public String sRaummeter;
        public String sHoeheMid;
        public String sPolterSchicht;           //gesamt Schichtholz
    }

}
