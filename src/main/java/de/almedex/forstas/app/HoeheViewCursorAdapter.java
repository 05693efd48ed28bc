/*
 * Shows the section heights of a list, inflating one row layout per cursor row and filling it from
 * the cursor's first column and from the columns named IndexSektion, Hoehe, Messpunkt and
 * Restlaenge. SetSelected stores the chosen position in SelectedItem and moves the shared cursor
 * there. getView then paints that row yellow and every other row white. The base getView moves the
 * same cursor to each row it draws, so the cursor stays on the selected row only until the list
 * binds another row.
 */
package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class HoeheViewCursorAdapter extends CursorAdapter {
    public HoeheViewCursorAdapter(Context context, Cursor cursor, int flag) {
        // The superclass always gets flags 0, so there is no auto-requery or content observer, and
        // changed data shows only once a new cursor is supplied.
        super(context, cursor, 0);
    }
    /**
     * Starts at 0, so the first row is highlighted until SetSelected is called.
     */
    public int SelectedItem;

    public void SetSelected(int nr){
        SelectedItem=nr;
        getCursor().moveToPosition(nr);
    }

    public int GetPositon(){
        // Reports wherever the cursor was last moved, which is the last row drawn or moved to and
        // can differ from SelectedItem.
        return getCursor().getPosition();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.hoehe_liste_view, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        double d;
        TextView tvID = (TextView) view.findViewById(R.id.tvHoeheID);
        TextView tvSektion = (TextView) view.findViewById(R.id.tvNrSektion);
        TextView tvHoehe = (TextView) view.findViewById(R.id.tvHoeheSektion);
        TextView tvMesspunkt = (TextView) view.findViewById(R.id.tvMesspunkt);
        CheckBox chkIsRest = (CheckBox) view.findViewById(R.id.chkIsRest);


        // The id is read by index, so the query must return it as its first column.
        int ID = cursor.getInt(0);

        tvID.setText(String.valueOf(ID));

        tvSektion.setText(cursor.getString(cursor.getColumnIndexOrThrow(
                "IndexSektion")));

        // The height is scaled by 100 and printed with no decimals in the default locale, e.g.
        // 0.456 gives 45.6 and is shown as "46".
        d=cursor.getDouble(cursor.getColumnIndexOrThrow(
                "Hoehe"))*100;
        tvHoehe.setText(String.format("%.0f", d));

        tvMesspunkt.setText(cursor.getString(cursor.getColumnIndexOrThrow(
                "Messpunkt")));

        // Only the value 1 checks the box. Both branches set the state because recycled views keep
        // the last row's check.
        if (cursor.getInt(
                cursor.getColumnIndexOrThrow("Restlaenge")) == 1) {
            chkIsRest.setChecked(true);
        }
        else {
            chkIsRest.setChecked(false);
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
