package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows the ErgebnisStichprobe rows (one per Mantel pile) of a list. The header layout is also the
 * row layout.
 */
public class DataViewMantelCursorAdapter extends CursorAdapter {
    public DataViewMantelCursorAdapter(Context context, Cursor cursor, int flag) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.mantel_liste, parent, false);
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
}
