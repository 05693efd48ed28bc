/*
 * Writes one list and its related tables from the Holzlisten database into a semicolon-separated
 * UTF-8 CSV file. doInBackground hands opencsv a callback that opens the database helper and
 * writes a header with the app id and today's date, then the list name and the list's first row.
 * For each further table it writes a "Table;<name>" marker, the column names and the rows.
 * Unregistered exports are capped through the shared iData counter, and a CSVRuntimeException is
 * turned into the returned text.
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

public class ExportDatabaseCSVTask {
	
	/**
	 * Shared by all instances; with noQuote, a string written as one field, like "Table;GPS",
	 * reaches the file unquoted, so its semicolons read as separators.
	 */
	private static final CSV csv = CSV.separator(';').skipLines(1).noQuote().charset("UTF-8").create();
    /**
     * Running count of rows written from the Stamm, Schichtholz and ErgebnisStichprobe tables,
     * starting at 1 and compared with iLimitD after each row.
     */
    Integer iData = 1;

    /**
     * Returns an empty string on success or the CSVRuntimeException text.
     */
    public String doInBackground(final Context ctx, final File file, final String sListe, final Long lngID, final boolean bRegistriert, final Integer iLimitD) {

        // Drops any earlier export at this path before opencsv writes the new file.
        if(file.exists()) file.delete();
        String sOutput = "";
        	try {
        		csv.write(file.getAbsolutePath(), new CSVWriteProc() {
        			@Override
        			public void process(CSVWriter out) {
        	        	final DBHelper_Holzlisten dbExport;
        	        	dbExport = new DBHelper_Holzlisten(ctx);
						Cursor curDaten = dbExport.getDataListe("Listen", lngID);
						DateFormat dateFormat_csv = new SimpleDateFormat("dd.MM.yyyy");
        	        	out.writeNext("ForstAS;de.almedex.forstas.app;0.0.999;" + dateFormat_csv.format(Calendar.getInstance().getTime()));
						// The list name is the file name with ".csv" removed, e.g. "Los12.csv"
						// gives "Los12".
						String sBez = file.getName().replace(".csv", "");
						out.writeNext("Liste;" + sBez);

						String[] colNames = curDaten.getColumnNames();
						out.writeNext(colNames);
						// Only the first Listen row is written; colNames is reused as the value
						// buffer, so its length stays the column count.
						curDaten.moveToFirst();
						for (int i=0; i<colNames.length; i++){
							colNames[i] = curDaten.getString(i);
						}
						out.writeNext(colNames);

						curDaten.close();
						curDaten = dbExport.getDataStamm("GPS", lngID);
						out.writeNext("Table;GPS");
						colNames = curDaten.getColumnNames();
						out.writeNext(colNames);
						curDaten.moveToFirst();
						// Each row is copied into the same array as strings; GPS rows do not count
						// toward the limit.
						while(!curDaten.isAfterLast()) {
							for (int i=0; i<colNames.length; i++){
								colNames[i] = curDaten.getString(i);
							}
							out.writeNext(colNames);
							curDaten.moveToNext();
						}

						curDaten.close();
						// Unregistered versions end the whole export once iLimitD data rows are written
						curDaten = dbExport.getDataStamm("Stamm", lngID);
						out.writeNext("Table;Stamm");
						colNames = curDaten.getColumnNames();
						out.writeNext(colNames);
						curDaten.moveToFirst();
						while(!curDaten.isAfterLast()) {
							for (int i=0; i<colNames.length; i++){
								colNames[i] = curDaten.getString(i);
							}
							out.writeNext(colNames);
							curDaten.moveToNext();
							// Worked example: unregistered with iLimitD 3, iData becomes 2, 3 and
							// 4 after rows one to three, so the third row is the last one written
							// and the callback returns, skipping all later tables.
							iData++;
								if(bRegistriert || iData <= iLimitD){
								continue;
							}
								else{
								curDaten.close();
								dbExport.close();
								return;
							}
						}

						curDaten.close();
						curDaten = dbExport.getDataStamm("Schichtholz", lngID);
						out.writeNext("Table;Schichtholz");
						colNames = curDaten.getColumnNames();
						out.writeNext(colNames);
						curDaten.moveToFirst();
						while(!curDaten.isAfterLast()) {
							for (int i=0; i<colNames.length; i++){
								colNames[i] = curDaten.getString(i);
							}
							out.writeNext(colNames);
							curDaten.moveToNext();
							iData++;
							if(bRegistriert || iData <= iLimitD){
								continue;
							}
							else{
								curDaten.close();
								dbExport.close();
								return;
							}
						}

						curDaten.close();
						curDaten = dbExport.getDataStamm("Sektionshoehe", lngID);
						out.writeNext("Table;Sektionshoehe");
						colNames = curDaten.getColumnNames();
						out.writeNext(colNames);
						curDaten.moveToFirst();
						// Sektionshoehe and Stichprobe rows are not counted toward iLimitD.
						while(!curDaten.isAfterLast()) {
							for (int i=0; i<colNames.length; i++){
								colNames[i] = curDaten.getString(i);
							}
							out.writeNext(colNames);
							curDaten.moveToNext();
						}

						curDaten.close();
						curDaten = dbExport.getDataStamm("ErgebnisStichprobe", lngID);
						out.writeNext("Table;ErgebnisStichprobe");
						colNames = curDaten.getColumnNames();
						out.writeNext(colNames);
						curDaten.moveToFirst();
						while(!curDaten.isAfterLast()) {
							for (int i=0; i<colNames.length; i++){
								colNames[i] = curDaten.getString(i);
							}
							out.writeNext(colNames);
							curDaten.moveToNext();
							iData++;
							if(bRegistriert || iData <= iLimitD){
								continue;
							}
							else{
								curDaten.close();
								dbExport.close();
								return;
							}
						}

						curDaten.close();
						curDaten = dbExport.getDataStamm("Stichprobe", lngID);
						out.writeNext("Table;Stichprobe");
						colNames = curDaten.getColumnNames();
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
						// The early returns above close the cursor and helper themselves, since
						// they leave before reaching this point.
						dbExport.close();
        			}
        		});}

        	catch(CSVRuntimeException e) {
        		// The message is returned to the caller instead of being thrown.
        		sOutput = e.toString();
        	}
        return sOutput;
    }

}
