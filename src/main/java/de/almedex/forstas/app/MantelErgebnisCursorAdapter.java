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
 * Shows the ErgebnisStichprobe rows (one per Mantel pile) of a list. The row whose position equals
 * SelectedItem is drawn yellow and all other rows white.
 */
public class MantelErgebnisCursorAdapter extends CursorAdapter {
    public MantelErgebnisCursorAdapter(Context context, Cursor cursor, int flag) {
        super(context, cursor, 0);
    }
    public int SelectedItem;

    /**
     * Besides storing the highlighted row, this moves the shared cursor to it, so later reads
     * through getCursor() return that row.
     */
    public void SetSelected(int nr){
        SelectedItem=nr;
        getCursor().moveToPosition(nr);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.mantel_ergebnis_liste, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvLos = (TextView) view.findViewById(R.id.tvMantelLos);
        TextView tvPolter = (TextView) view.findViewById(R.id.tvMantelPolter);
        TextView tvStueck = (TextView) view.findViewById(R.id.tvMantelStueck);
        TextView tvErfasst = (TextView) view.findViewById(R.id.tvMantelErfasst);
        TextView tvLaenge = (TextView) view.findViewById(R.id.tvMantelLaengeAvg);
        TextView tvDurchmesser = (TextView) view.findViewById(R.id.tvMantelDurchmesserAvg);
        TextView tvFestmAvg = (TextView) view.findViewById(R.id.tvMantelFestmAvg);
        TextView tvFestmeter = (TextView) view.findViewById(R.id.tvMantelFestmeter);

        tvLos.setText(cursor.getString(cursor.getColumnIndexOrThrow("Los")));
        tvPolter.setText(cursor.getString(cursor.getColumnIndexOrThrow("Polter")));
        tvStueck.setText(cursor.getString(cursor.getColumnIndexOrThrow("SumStueck")));
        tvErfasst.setText(cursor.getString(cursor.getColumnIndexOrThrow("MantelStueck")));
        tvLaenge.setText(cursor.getString(cursor.getColumnIndexOrThrow("AvgLaenge")));
        tvDurchmesser.setText(cursor.getString(cursor.getColumnIndexOrThrow("AvgDurchmesser")));
        tvFestmAvg.setText(cursor.getString(cursor.getColumnIndexOrThrow("AvgFestmeter")));
        tvFestmeter.setText(cursor.getString(cursor.getColumnIndexOrThrow("Festmeter")));
    }
    /**
     * The position is only known here, not in bindView. Every row gets a color so a reused view
     * does not keep an old highlight.
     */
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
