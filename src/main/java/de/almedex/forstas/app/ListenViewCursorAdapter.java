/*
 * Shows the stored wood lists, one inflated row per cursor row, with id, list, name, edit date,
 * conversion date, volume and count. The Listenart column picks the icon and the labels. Dates are
 * stored in seconds and printed as day.month.year. SetSelected stores the highlighted position and
 * moves the shared cursor there. getView paints that row yellow and every other row white, and the
 * base getView moves the cursor to each row it draws.
 */
package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ListenViewCursorAdapter extends CursorAdapter {

    /**
     * Starts at 0, so the first row is highlighted until SetSelected is called.
     */
    public int SelectedItem;

    public void SetSelected(int nr){
        SelectedItem=nr;
        getCursor().moveToPosition(nr);
    }

    public int GetPositon(){
        return getCursor().getPosition();
    }

    public ListenViewCursorAdapter(Context context, Cursor cursor, int flag) {
        // The flag argument is not forwarded. Flags 0 mean no auto-requery, so changes show only
        // once a new cursor is supplied.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_liste_view, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvID = (TextView) view.findViewById(R.id.tvID);

        TextView tvListe = (TextView) view.findViewById(R.id.tvListe);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvDatum = (TextView) view.findViewById(R.id.tvBearbeitet);
        TextView tvKubatur = (TextView) view.findViewById(R.id.tvKubatur);
        TextView tvStueck = (TextView) view.findViewById(R.id.tvStueckzahl);
        TextView tvKonvertiert = (TextView) view.findViewById(R.id.tvKonvertiert);

        ImageView iVEA = (ImageView) view.findViewById(R.id.iVEA);

        int ID = cursor.getInt(0);
        // Formats in the device time zone, e.g. a Bearbeitet value of 86400 seconds shows as
        // 02.01.1970 where the zone is UTC.
        SimpleDateFormat sDF = new SimpleDateFormat("dd.MM.yyyy",
                Locale.GERMAN);

        // timestamps are stored in seconds
        Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("Bearbeitet"))*1000);

        tvListe.setText(cursor.getString(cursor.getColumnIndexOrThrow(
            "Holzliste")));

        tvName.setText(cursor.getString(cursor.getColumnIndexOrThrow(
            "Name")));

        tvID.setText(String.valueOf(ID));
        tvDatum.setText(sDF.format(date).toString());
        // A value of 0 or less means not converted and shows an empty text. Both branches set the
        // text because rows are recycled.
        if (cursor.getLong(
                cursor.getColumnIndexOrThrow("Konvertiert")
        ) > 0) {

            Date dateK = new Date(cursor.getLong(
                cursor.getColumnIndexOrThrow(
                    "Konvertiert")) * 1000);

        tvKonvertiert.setText(sDF.format(dateK).toString());
        } else tvKonvertiert.setText("");

        // Listenart 0 and 1 share the log icon with "Fm:" and "Stck:". 2 uses "Rm:" and "Polter:",
        // and 3 uses "Fm:" and "Polter:". Any other value leaves the icon and both texts as the
        // view last had them.
        switch (cursor.getInt(cursor.getColumnIndexOrThrow("Listenart"))){
            case 0:
            case 1:
                iVEA.setImageResource(R.drawable.stamm);
                // getString returns SQLite's text form of the number, e.g. a Kubatur of 12.5 shows
                // as "Fm:12.5".
                tvKubatur.setText("Fm:" + cursor.getString(cursor.getColumnIndexOrThrow(
                        "Kubatur")));

                tvStueck.setText("Stck:" + cursor.getString(cursor.getColumnIndexOrThrow(
                        "Stueckzahl")));
                break;
            case 2:
                iVEA.setImageResource(R.drawable.schicht);
                tvKubatur.setText("Rm:" + cursor.getString(cursor.getColumnIndexOrThrow(
                        "Kubatur")));

                tvStueck.setText("Polter:" + cursor.getString(cursor.getColumnIndexOrThrow(
                        "Stueckzahl")));
                break;
            case 3:
                iVEA.setImageResource(R.drawable.mantel);
                tvKubatur.setText("Fm:" + cursor.getString(cursor.getColumnIndexOrThrow(
                        "Kubatur")));

                tvStueck.setText("Polter:" + cursor.getString(cursor.getColumnIndexOrThrow(
                        "Stueckzahl")));
                break;

        }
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
