package de.almedex.forstas.app;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the Schichtholz rows of one list. The starting intent must supply the "ID" and "Liste"
 * extras.
 */
public class DataListSchichtActivity extends AppCompatActivity {

    public DBHelper_Holzlisten dbData;
    private ListView lvData;
    private Cursor dataCursor;
    private SimpleCursorAdapter lvcAdapter;
    long ListenID;

    public DataListSchichtActivity(){
        dbData = new DBHelper_Holzlisten(this);
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_list_schicht);
        lvData= (ListView) findViewById(R.id.data_list_schicht_view);
        Bundle bundle = getIntent().getExtras();
        ListenID = bundle.getLong("ID");
        String Title = bundle.getString("Liste");
        setTitle( getResources().getString(R.string.app_name) +  " Liste: " + Title);

        dataCursor = dbData.getDataStamm("Schichtholz", ListenID);
        dataCursor.moveToFirst();
        lvData.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The header layout is also the row layout, so the columns line up with their titles.
        lvcAdapter = new SimpleCursorAdapter(this, R.layout.schicht_liste_view, dataCursor,
                new String[]{"Los", "Polter", "Laenge", "Breite", "Hoehe", "Raummeter", "Festmeter", "Holzart", "Sorte", "Guete"},
                new int[]{R.id.tvSchichtLos, R.id.tvSchichtPolter, R.id.tvSchichtLaenge, R.id.tvSchichtBreite,
                        R.id.tvSchichtHoehe, R.id.tvSchichtRaummeter, R.id.tvSchichtFestmeter,
                        R.id.tvSchichtHolzart, R.id.tvSchichtSorte, R.id.tvSchichtGuete}, 0);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View header = layoutInflater.inflate(R.layout.schicht_liste_view, null, false);
        lvData.addHeaderView(header);
        lvData.setAdapter(lvcAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (dataCursor!=null) {
            // Re-queries on every resume so rows changed elsewhere appear. changeCursor closes
            // the previous cursor.
            dataCursor = dbData.getDataStamm("Schichtholz", ListenID);
            dataCursor.moveToFirst();
            lvData.setSelection(dataCursor.getPosition());
            lvData.setSelected(true);
            lvcAdapter.changeCursor(dataCursor);
          }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataCursor.close();
        dbData.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.mnuZurueck) {
            super.onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
