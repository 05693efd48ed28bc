/*
 * Shows the rows of the Stamm table that belong to one list, under a header row, in a
 * single-choice ListView. The list id and its title come from the launching intent's extras "ID"
 * and "Liste". The cursor is queried again on every resume so that edits made elsewhere appear. It
 * is closed together with the helper when the activity is destroyed.
 */
package de.almedex.forstas.app;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

public class DataListActivity extends AppCompatActivity {

    public DBHelper_Holzlisten dbData;
    private ListView lvData;
    private Cursor dataCursor;
    DataViewCursorAdapter lvcAdapter;
    long ListenID;

    public DataListActivity(){
        dbData = new DBHelper_Holzlisten(this);
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_list);
        lvData= (ListView) findViewById(R.id.data_list_view);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null without them.
        ListenID = bundle.getLong("ID");
        String Title = bundle.getString("Liste");
        setTitle( getResources().getString(R.string.app_name) +  " Liste: " + Title);
        dataCursor = dbData.getDataStamm("Stamm", ListenID);
        dataCursor.moveToFirst();
        lvData.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvcAdapter = new DataViewCursorAdapter(this, dataCursor,0);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View header = layoutInflater.inflate(R.layout.data_liste_view, null, false);
        // The header is added before setAdapter, as older Android releases require, and it takes
        // list position 0.
        lvData.addHeaderView(header);
        lvData.setAdapter(lvcAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first resume queries again. changeCursor closes
        // the cursor it replaces.
        if (dataCursor!=null) {
            dataCursor = dbData.getDataStamm("Stamm", ListenID);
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
            // The menu's back item behaves like the system back key.
            super.onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
