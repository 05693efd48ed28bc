/*
 * Reads an exported wood-list file in the background and writes its list, GPS storage places,
 * logs, stacked wood, section heights, samples and sample results into the list database in one
 * transaction. Each line is split on ";". A "ForstAS" line checks the export version, a "Liste"
 * line names the list and removes any stored list of that name, and a "Table" line switches the
 * target table. Rows count as data only after their section's "_id" header line. The id of the
 * list inserted in the list section is kept in lListenID and tags every later row, so that section
 * must come first. onPreExecute shows a progress dialog, and onPostExecute dismisses it before
 * passing the result string to the context.
 */
package de.almedex.forstas.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;

public class ImportHolzlisteCSVTask extends AsyncTask<String, String, String> {

    ProgressDialog mProgress;
    private AsyncResponse mCallback;
    File file = null;
    Context context;
    Activity activity;
    String mRegion;

    public ImportHolzlisteCSVTask(Context context, Activity activity, File filename,
            String RegionID){
        this.context = context;
        this.activity = activity;
        this.file = filename;
        // The context must implement AsyncResponse, otherwise the cast throws here when the task
        // is built.
        this.mCallback = (AsyncResponse) context;
        this.mRegion = RegionID;
    }
    protected void onPreExecute(){

        mProgress = new ProgressDialog(context);
        mProgress.setMessage("Lade Holzliste ...");
        mProgress.show();
    }
    /**
     * Returns "OK" when the last section reached its "_id" header, and "" when it did not, e.g.
     * for an empty file. It returns "Fehler" plus the exception text when reading, parsing or
     * writing fails, and the old-version text when the version check rejects the file.
     */
    protected String doInBackground(String... params){

        boolean bIDFound = false;
        String[] values;
        String data;
        String sTable = "", sListe = "", sVersion[], s;
        DBHelper_Holzlisten dbListe = new DBHelper_Holzlisten(context);
        // Stays 0 until a list data row is inserted, so rows of other tables that come before it
        // are stored with list id 0.
        long lListenID = 0;
        long id;
        // The whole file is one transaction, so a failure keeps the list it was to replace.
        SQLiteDatabase db = dbListe.getWritableDatabase();
        db.beginTransaction();

        // The export writes texts unquoted, so the reader hands on each line whole: commas and
        // quotes in a text stay part of it.
        try (CSVReader reader = new CSVReader(new FileReader(file), '\n',
                CSVParser.NULL_CHARACTER, CSVParser.NULL_CHARACTER)) {
            String [] nextLine;

            while ((nextLine = reader.readNext()) != null) {

                // String.split drops trailing empty fields, so a row whose last columns are empty
                // yields a shorter array, and indexing past its end throws and ends the import
                // with "Fehler".
                values = nextLine[0].split(";");

                if (values[0].equals("ForstAS")) {
                    // The dots are turned into ";" because split takes a regular expression, in
                    // which "." would match every character.
                    s=values[2].replace(".", ";");
                    sVersion=s.split(";");
                    // A first or second version part above 0 is a later version, e.g. "1.0.5"
                    // passes. Under 0.0 the third part needs at least two characters, and its first
                    // two must form a number of at least 94, e.g. "0.0.95" passes. Shorter parts
                    // there throw and end the import with "Fehler".
                    if (Integer.parseInt(sVersion[0]) > 0 || Integer.parseInt(sVersion[1]) > 0
                            || Integer.parseInt(sVersion[2].substring(0, 2)) >= 94) {

                    } else
                        return "Aus alter Version, kann nicht eingelesen werden";
                }
                if (values[0].equals("Liste")) {
                    sListe = values[1];
                    // The table becomes "Liste" so that the rows after this section's "_id" header
                    // reach the list case of the switch.
                    sTable = values[0];
                    bIDFound = false;

                    // A result of -1 means no stored list has this name.
                    id = dbListe.getListeID("Listen", sListe);

                    // an existing list with the same name is replaced completely
                    if (id!=-1){
                        // These deletes are part of the open transaction, so if any later row
                        // fails the rollback brings the old list back.
                        dbListe.deleteDatensatzColumnLong("GPS",
                                "Liste_ID", id);
                        dbListe.deleteDatensatzColumnLong("Stamm",
                                "Liste_ID", id);
                        dbListe.deleteDatensatzColumnLong("Schichtholz",
                                "Liste_ID", id);
                        dbListe.deleteDatensatzColumnLong("Sektionshoehe",
                                "Liste_ID", id);
                        dbListe.deleteDatensatzColumnLong("Stichprobe",
                                "Liste_ID", id);
                        dbListe.deleteDatensatzColumnLong("ErgebnisStichprobe",
                                "Liste_ID", id);
                        dbListe.deleteDatensatzColumnLong("Listen",
                                "_id", id);

                    }

                }

                if (values[0].equals("Table")) {
                    sTable = values[1];
                    // Resetting the flag makes each section skip lines again until its own "_id"
                    // header.
                    bIDFound = false;
                }

                // data rows of a table start after its "_id" header line
                if (!bIDFound) {
                    if (values[0].equals("_id")) {
                        bIDFound = true;
                    }
                    // The header line itself is skipped too, so data starts on the next line.
                    continue;
                }
                // Rows of any table name not handled below, and rows before any section, fall to
                // the default case and are dropped.
                switch (sTable) {
                    case "Liste":
                        long db_id;
                        db_id = 0;
                        // Fields are not passed in file order, e.g. columns 7 to 9 come before 5
                        // and 6, and column 17 comes last.
                        lListenID = dbListe.insertListe(true, db_id, sListe,
                                values[2], values[3], values[4],
                                values[7],values[8], values[9],
                                values[5],values[6],values[17]);
                        // The totals and Listenart of a list that has entries come back too.
                        if (!values[16].isEmpty())
                            dbListe.updateListeEingabe(lListenID, "Listen", "Kubatur", Double.valueOf(values[10]),
                                    "Stueckzahl", Integer.parseInt(values[12]), "Listenart", Integer.parseInt(values[16]));
                        break;

                    case "GPS":
                        db_id = 0;
                        // Polter is read from column 2 and Los from column 5. A non-numeric value
                        // throws and ends the import with "Fehler".
                        int iPolter = Integer.parseInt(values[2]);
                        int iLos = Integer.parseInt(values[5]);
                        dbListe.InsertUpdateLagerortGPS (false, String.valueOf(db_id),
                                lListenID, iPolter, iLos, values[3], values[4], values[6], values[7],
                                values[13]);
                        break;

                    case "Stamm":
                        db_id = 0;
                        // A single log (Aufnahmeart 1) brings its Nummer, a Sortiment row its Stueck.
                        int iNummer = Integer.parseInt(values[values[17].equals("1") ? 2 : 3]);
                        double dLaenge = Double.valueOf(values[4]);
                        double dDurchmesser = Double.valueOf(values[5]);
                        double dFestmeter = Double.valueOf(values[6]);
                        double dRinde = Double.valueOf(values[15]);
                        iPolter = Integer.parseInt(values[11]);
                        dbListe.insertStamm (false, String.valueOf(db_id), lListenID,
                                iNummer, dLaenge, dDurchmesser, dFestmeter, dRinde, values[7], values[8], values[9],
                                Integer.parseInt(values[10]), iPolter, values[12],
                                Integer.parseInt(values[13]), Integer.parseInt(values[14]),
                                Integer.parseInt(values[16]), Integer.parseInt(values[17]));
                        break;

                    case "Schichtholz":
                        db_id = 0;
                        double dBreite = Double.valueOf(values[2]);
                        dLaenge = Double.valueOf(values[4]);
                        // The height comes from column 3, between the width in column 2 and the
                        // length in column 4, and is passed in the helper's parameter order.
                        double dHoehe = Double.valueOf(values[3]);
                        double dRaummeter = Double.valueOf(values[5]);
                        double dRaummeterRest = Double.valueOf(values[6]);
                        double dSetzabzug = Double.valueOf(values[15]);
                        // The last two values are swapped relative to the file: column 17 is
                        // passed before column 16.
                        dbListe.InsertUpdateSchicht(false, String.valueOf(db_id), lListenID, dBreite, dLaenge,
                                                    dHoehe, dRaummeter, dRaummeterRest, dSetzabzug, values[7], values[8],
                                                    values[9],Integer.parseInt(values[10]),
                                                    Integer.parseInt(values[11]), values[12],
                                                    Integer.parseInt(values[13]),
                                                    Integer.parseInt(values[14]),
                                                    Double.valueOf(values[17]),
                                                    Double.valueOf(values[16]));
                        break;

                    case "Sektionshoehe":
                        db_id = 0;
                        // The table name passed here is always "Sektionshoehe". The integers are
                        // read from columns 4, 2 and 3 in that order.
                        dbListe.InsertSchichtHoehe(false, String.valueOf(db_id),
                                lListenID, sTable,
                                Integer.parseInt(values[4]), Integer.parseInt(values[2]),
                                Integer.parseInt(values[3]), Double.valueOf(values[5]),
                                Double.valueOf(values[7]), values[6],
                                Integer.parseInt(values[8]));
                        break;

                    case "Stichprobe":
                        db_id = 0;
                        int iStueck = Integer.parseInt(values[2]);
                        iLos = Integer.parseInt(values[9]);
                        dLaenge = Double.valueOf(values[3]);
                        dDurchmesser = Double.valueOf(values[4]);
                        dFestmeter = Double.valueOf(values[5]);
                        dRinde = Double.valueOf(values[12]);

                        dbListe.insertUpdateStichprobe(false, String.valueOf(db_id),
                                lListenID, dLaenge, iStueck, dDurchmesser, dFestmeter, dRinde,
                                values[6], values[7], values[8], iLos,
                                Integer.parseInt(values[10]), values[11],
                                Integer.parseInt(values[13]));
                        break;

                    case "ErgebnisStichprobe":
                        // Aufnahmeart comes from column 12 and is passed last, after the four
                        // integer columns 8 to 11.
                        int iAufnahmeart = Integer.parseInt(values[12]);
                        db_id = 0;
                        double dLaengeAvg = Double.valueOf(values[4]);
                        double dDurchmesserAvg = Double.valueOf(values[5]);
                        dFestmeter = Double.valueOf(values[6]);
                        double dFestmeterAvg = Double.valueOf(values[7]);

                        dbListe.insertUpdateMantel(false, String.valueOf(db_id), lListenID,
                                dLaengeAvg,Integer.parseInt(values[2]),Integer.parseInt(values[3]),
                                dDurchmesserAvg, dFestmeter, dFestmeterAvg,
                                Integer.parseInt(values[8]),Integer.parseInt(values[9]),
                                Integer.parseInt(values[10]), Integer.parseInt(values[11]), iAufnahmeart);
                        break;

                    default:
                    }

            }

            // Success is marked before the header check, so every row read is committed even when
            // "" is returned.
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
            // Runs on every return path and commits only when the transaction was marked
            // successful. The version-check return rolls back as well.
            db.endTransaction();
        }
    }

    protected void onPostExecute(String data) {

        // Runs on the UI thread, and the dialog is closed before the callback so the caller can
        // show its own messages.
        mProgress.dismiss();
        mCallback.onProcessFinish(data);
    }
}
