package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;

/**
 * Shows the ErgebnisStichprobe rows (one per Mantel pile) of a list, bound as in MantelActivity's
 * list but with no row selected. The header layout is also the row layout.
 */
public class DataViewMantelCursorAdapter extends MantelErgebnisCursorAdapter {
    public DataViewMantelCursorAdapter(Context context, Cursor cursor, int flag) {
        super(context, cursor, flag);
        SelectedItem = -1;
    }
}
