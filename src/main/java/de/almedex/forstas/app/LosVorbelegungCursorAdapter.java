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
 * Shows the LosVorbelegung rows (lot presets). The row whose position equals SelectedItem is drawn
 * yellow and all other rows white.
 */
public class LosVorbelegungCursorAdapter extends CursorAdapter {
    public LosVorbelegungCursorAdapter(Context context, Cursor cursor, int flag) {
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
        return LayoutInflater.from(context).inflate(R.layout.los_vorbelegung_liste, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvRegion = (TextView) view.findViewById(R.id.tvVorbelRegion);
        TextView tvLos = (TextView) view.findViewById(R.id.tvVorbelLos);
        TextView tvHolzart = (TextView) view.findViewById(R.id.tvVorbelHolzart);
        TextView tvSorte = (TextView) view.findViewById(R.id.tvVorbelSorte);
        TextView tvGuete = (TextView) view.findViewById(R.id.tvVorbelGuete);
        TextView tvLaenge = (TextView) view.findViewById(R.id.tvVorbelLaenge);
        TextView tvEingabeart = (TextView) view.findViewById(R.id.tvVorbelEingabeart);

        tvRegion.setText(cursor.getString(cursor.getColumnIndexOrThrow("Region")));
        tvLos.setText(cursor.getString(cursor.getColumnIndexOrThrow("Los")));
        tvHolzart.setText(cursor.getString(cursor.getColumnIndexOrThrow("Holzart")));
        tvSorte.setText(cursor.getString(cursor.getColumnIndexOrThrow("Sorte")));
        tvGuete.setText(cursor.getString(cursor.getColumnIndexOrThrow("Guete")));
        tvLaenge.setText(cursor.getString(cursor.getColumnIndexOrThrow("Laenge")));
        // Eingabeart is stored as the spinner position: 0 ALLE, 1 Stamm, 2 Schicht, 3 Mantel.
        tvEingabeart.setText(cursor.getString(cursor.getColumnIndexOrThrow("Eingabeart")));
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
