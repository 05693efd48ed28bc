/*
 * Exports every row of the LosVorbelegung master-data table to a semicolon-separated UTF-8 CSV
 * file, after a header line with the app id and today's date and a "Dateiname" line carrying
 * sListe. The rows are written inside an opencsv callback, and a CSVRuntimeException comes back as
 * the returned string, which is empty on success.
 */
package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;

import au.com.bytecode.opencsv.CSV;
import au.com.bytecode.opencsv.CSVRuntimeException;
import au.com.bytecode.opencsv.CSVWriteProc;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExportLosvorbelgungCSVTask {
		
	private static final CSV csv = CSV.separator(';').skipLines(1).noQuote().charset("UTF-8").create();

    public String doInBackground(final Context ctx, final File file, final String sListe, final Long lngID) {

        if(file.exists()) file.delete();
        String sOutput = "";
        	try {
        		csv.write(file.getAbsolutePath(), new CSVWriteProc() {
        			@Override
        			public void process(CSVWriter out) {
        	        	final DBHelper_Stamdaten dbStammdaten;
        	        	dbStammdaten = new DBHelper_Stamdaten(ctx);
        	        	Cursor curDaten = dbStammdaten.getAll_FromTable("LosVorbelegung", "Los" );
						DateFormat dateFormat_csv = new SimpleDateFormat("dd.MM.yyyy");
        	        	out.writeNext("ForstAS;de.almedex.forstas.app;0.0.999;" + dateFormat_csv.format(Calendar.getInstance().getTime()));

						out.writeNext("Dateiname;" + sListe);

						// Column names are written once, then the same array is refilled with each
						// row's values; an empty table yields just the three header lines.
						String[] colNames = curDaten.getColumnNames();
						out.writeNext(colNames);
						curDaten.moveToFirst();
						while(!curDaten.isAfterLast()) {
							for (int i=0; i<colNames.length; i++){
								colNames[i] = curDaten.getString(i);
							}
							out.writeNext(colNames);
							curDaten.moveToNext();
						}
						curDaten.close();
						dbStammdaten.close();
        			}
        		});}

        	catch(CSVRuntimeException e) {
        		sOutput = e.toString();
        	}
        return sOutput;
    }

}
