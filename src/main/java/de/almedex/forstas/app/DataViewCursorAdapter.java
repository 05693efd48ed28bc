package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows the Stamm rows of a list. The header layout is also the row layout, so the columns line
 * up with their titles.
 */
public class DataViewCursorAdapter extends CursorAdapter {
    public DataViewCursorAdapter(Context context, Cursor cursor, int flag) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.data_liste_view, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvNummer = (TextView) view.findViewById(R.id.tvDataNummer);
        TextView tvLos = (TextView) view.findViewById(R.id.tvDataLos);
        TextView tvPolter = (TextView) view.findViewById(R.id.tvDataPolter);
        TextView tvStueck = (TextView) view.findViewById(R.id.tvDataStueck);
        TextView tvLaenge = (TextView) view.findViewById(R.id.tvDataLaenge);
        TextView tvDurchmesser = (TextView) view.findViewById(R.id.tvDataDurchmesser);
        TextView tvFestmeter = (TextView) view.findViewById(R.id.tvDataFestmeter);
        TextView tvHolzart = (TextView) view.findViewById(R.id.tvDataHolzart);
        TextView tvSorte = (TextView) view.findViewById(R.id.tvDataSorte);
        TextView tvGuete = (TextView) view.findViewById(R.id.tvDataGuete);

        tvNummer.setText(cursor.getString(cursor.getColumnIndexOrThrow("Nummer")));
        tvLos.setText(cursor.getString(cursor.getColumnIndexOrThrow("Los")));
        tvPolter.setText(cursor.getString(cursor.getColumnIndexOrThrow("Polter")));
        tvStueck.setText(cursor.getString(cursor.getColumnIndexOrThrow("Stueck")));
        tvLaenge.setText(cursor.getString(cursor.getColumnIndexOrThrow("Laenge")));
        tvDurchmesser.setText(cursor.getString(cursor.getColumnIndexOrThrow("Durchmesser")));
        tvFestmeter.setText(cursor.getString(cursor.getColumnIndexOrThrow("Festmeter")));
        tvHolzart.setText(cursor.getString(cursor.getColumnIndexOrThrow("Holzart")));
        tvSorte.setText(cursor.getString(cursor.getColumnIndexOrThrow("Sorte")));
        tvGuete.setText(cursor.getString(cursor.getColumnIndexOrThrow("Guete")));
    }
}
