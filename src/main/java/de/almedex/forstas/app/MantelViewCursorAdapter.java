/*
 * Shows each cursor row in a mantel_liste_view row with seven text fields, and marks one row in
 * yellow. SetSelected stores the chosen position and moves the cursor there. getView lets
 * CursorAdapter build or reuse the row and fill it through newView and bindView, then sets the
 * background by comparing the position with SelectedItem.
 */
package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows the Stichprobe rows (sample stems) of one Mantel pile. The row whose position equals
 * SelectedItem is drawn yellow and all other rows white.
 */
public class MantelViewCursorAdapter extends CursorAdapter {
    public MantelViewCursorAdapter(Context context, Cursor cursor, int flag) {
        super(context, cursor, 0);
    }
    /**
     * Defaults to 0, so the first row is yellow until SetSelected is called.
     */
    public int SelectedItem;

    public void SetSelected(int nr){
        SelectedItem=nr;
        // CursorAdapter moves this same cursor while drawing rows, so it stays on the selected row
        // only until the list draws again.
        getCursor().moveToPosition(nr);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.mantel_liste_view, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvID = (TextView) view.findViewById(R.id.tvStichID);
        TextView tvLaenge = (TextView) view.findViewById(R.id.tvStichLaenge);
        TextView tvDurchmesser = (TextView) view.findViewById(R.id.tvStichDurchm);
        TextView tvFestmeter = (TextView) view.findViewById(R.id.tvStichFestmeter);
        TextView tvHolzart = (TextView) view.findViewById(R.id.tvStichHolzart);
        TextView tvSorte = (TextView) view.findViewById(R.id.tvStichSorte);
        TextView tvGuete = (TextView) view.findViewById(R.id.tvStichGuete);

        // The id is read by index, so the query must put it first; the other columns are found by
        // name and throw if missing.
        tvID.setText(String.valueOf(cursor.getInt(0)));
        tvLaenge.setText(cursor.getString(cursor.getColumnIndexOrThrow("Laenge")));
        tvDurchmesser.setText(cursor.getString(cursor.getColumnIndexOrThrow("Durchmesser")));
        tvFestmeter.setText(cursor.getString(cursor.getColumnIndexOrThrow("Festmeter")));
        tvHolzart.setText(cursor.getString(cursor.getColumnIndexOrThrow("Holzart")));
        tvSorte.setText(cursor.getString(cursor.getColumnIndexOrThrow("Sorte")));
        tvGuete.setText(cursor.getString(cursor.getColumnIndexOrThrow("Guete")));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // check current position with selected position and choose color
        if(SelectedItem == position){
            v.setBackgroundColor(Color.YELLOW);
        }else{
            v.setBackgroundColor(Color.WHITE);
        }
        return v;
    }
}
