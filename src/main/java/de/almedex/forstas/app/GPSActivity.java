package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Storage place of each pile of one list (GPS table): a tapped row is shown in the form, the
 * position button takes the device's last GPS fix, and save updates the row. The starting intent
 * must supply the "ID" and "Liste" extras.
 */
public class GPSActivity extends AppCompatActivity implements LocationListener {

    private DBHelper_Holzlisten dbGPS;
    private Cursor curGPS;
    private SimpleCursorAdapter adapter;
    private LocationManager locationManager;
    private ListView lvGPS;
    private TextView tvPolterLos;
    private EditText etLaengeGPS, etBreiteGPS, etLagerplatz, etZusatztext;
    private long ListenID;
    // _id of the row shown in the form, null until a row is tapped.
    private String sGPSID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);

        Bundle extras = getIntent().getExtras();
        ListenID = extras.getLong("ID");
        setTitle(getResources().getString(R.string.app_name) + " Liste: " + extras.getString("Liste"));

        dbGPS = new DBHelper_Holzlisten(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        lvGPS = (ListView) findViewById(R.id.lvGPS);
        tvPolterLos = (TextView) findViewById(R.id.tvGPSPolterLos);
        etLaengeGPS = (EditText) findViewById(R.id.etLaengeGPS);
        etBreiteGPS = (EditText) findViewById(R.id.etBreiteGPS);
        etLagerplatz = (EditText) findViewById(R.id.etLagerplatz);
        etZusatztext = (EditText) findViewById(R.id.etZusatztext);

        curGPS = dbGPS.getDataPolter("GPS", ListenID);
        adapter = new SimpleCursorAdapter(this, R.layout.gps_liste_view, curGPS,
                new String[]{"Polter", "Los", "LaengeGPS", "BreiteGPS", "Lagerplatz"},
                new int[]{R.id.tvGPSPolter, R.id.tvGPSLos, R.id.tvGPSLaenge, R.id.tvGPSBreite, R.id.tvGPSLagerplatz}, 0);
        // The row layout's own texts serve as the header.
        lvGPS.addHeaderView(LayoutInflater.from(this).inflate(R.layout.gps_liste_view, null, false));
        lvGPS.setAdapter(adapter);

        lvGPS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                if (c == null) return; // header
                sGPSID = String.valueOf(id);
                tvPolterLos.setText("Polter: " + c.getString(c.getColumnIndexOrThrow("Polter"))
                        + "  Los: " + c.getString(c.getColumnIndexOrThrow("Los")));
                etLaengeGPS.setText(c.getString(c.getColumnIndexOrThrow("LaengeGPS")));
                etBreiteGPS.setText(c.getString(c.getColumnIndexOrThrow("BreiteGPS")));
                etLagerplatz.setText(c.getString(c.getColumnIndexOrThrow("Lagerplatz")));
                etZusatztext.setText(c.getString(c.getColumnIndexOrThrow("Zusatztext")));
            }
        });

        ((Button) findViewById(R.id.btnGPSPosition)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc == null) {
                    Toast.makeText(GPSActivity.this, "Keine GPS-Position", Toast.LENGTH_SHORT).show();
                    return;
                }
                etLaengeGPS.setText(String.valueOf(loc.getLongitude()));
                etBreiteGPS.setText(String.valueOf(loc.getLatitude()));
            }
        });

        ((Button) findViewById(R.id.btnGPSSpeichern)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sGPSID == null) {
                    Toast.makeText(GPSActivity.this, "Bitte Polter wählen", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Update branch: Liste_ID, Polter and Los are not written.
                dbGPS.InsertUpdateLagerortGPS(true, sGPSID, ListenID, 0, 0,
                        etLaengeGPS.getText().toString(), etBreiteGPS.getText().toString(),
                        etLagerplatz.getText().toString(), etZusatztext.getText().toString());
                curGPS = dbGPS.getDataPolter("GPS", ListenID);
                adapter.changeCursor(curGPS);
                Toast.makeText(GPSActivity.this, "Gespeichert", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the GPS running while the screen is shown, so the last fix stays current.
        if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
