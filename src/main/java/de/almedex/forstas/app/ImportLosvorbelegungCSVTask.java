/*
 * Replaces the lot presets in the master data from a CSV file in the background. Lines before the
 * "_id" header are skipped, reaching the header empties the LosVorbelegung table, and each later
 * line is split on ";" and inserted with the region id given to the constructor. Everything runs
 * in one transaction, so if any row fails the table keeps its old contents. The result string goes
 * to the context, which must implement AsyncResponse, after the progress dialog is dismissed.
 */
package de.almedex.forstas.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;

public class ImportLosvorbelegungCSVTask extends AsyncTask<String, String, String> {

    ProgressDialog mProgress;
    private AsyncResponse mCallback;
    File file = null;
    Context context;
    Activity activity;
    String mRegion;

    public ImportLosvorbelegungCSVTask(Context context, Activity activity, File filename,
            int RegionID){
        this.context = context;
        this.activity = activity;
        this.file = filename;
        this.mCallback = (AsyncResponse) context;
        // The region is kept as text and passed with every inserted row.
        this.mRegion = String.valueOf(RegionID);
    }
    protected void onPreExecute(){

        mProgress = new ProgressDialog(context);
        mProgress.setMessage("Downloading n" + "Please wait...");
        mProgress.show();
    }
    protected String doInBackground(String... params){

        boolean bIDFound = false;
        String[] values;
        String data;
        Log.d(this.getClass().getName(), file.toString());

        DBHelper_Stamdaten dbStammdaten = new DBHelper_Stamdaten(context);
        // One transaction, so a row that fails keeps the presets the file was to replace.
        SQLiteDatabase db = dbStammdaten.getWritableDatabase();
        db.beginTransaction();

        // The reader uses opencsv's default comma separator, so nextLine[0] holds only the text
        // before the first comma or quote-handled field, and split(";") sees just that part.
        try (CSVReader reader = new CSVReader(new FileReader(file))) {
            String [] nextLine;

            while ((nextLine = reader.readNext()) != null) {

                values = nextLine[0].split(";");

                // the table is cleared once the "_id" header line is reached
                if (bIDFound == false) {
                    // The table is cleared only when the header is found, so a file with no "_id"
                    // line leaves the old presets in place and returns "".
                    if (values[0].equals("_id")) {
                        bIDFound = true;
                        dbStammdaten.deleteAllfromTable("LosVorbelegung");
                    }
                    continue;
                }

                // Column 1 is not passed on, and column 7 must parse as an integer, otherwise the
                // exception rolls back the clearing as well.
                dbStammdaten.InsertUpdateLosVorbelegung(false, mRegion,
                        values[0], values[2], values[3],
                        values[4], values[5], values[6],
                        Integer.parseInt(values[7]));


            }
            // Marked successful before the header check, so the result "" still commits.
            db.setTransactionSuccessful();
            if (bIDFound == true) {
                reader.close();
                return "OK";
            }
            else
                return "";
        } catch (Exception e) {
            data ="Fehler " + e.toString();
            return data;
        } finally {
            db.endTransaction();
        }
    }

    protected void onPostExecute(String data) {

        mProgress.dismiss();
        mCallback.onProcessFinish(data);
    }
}
