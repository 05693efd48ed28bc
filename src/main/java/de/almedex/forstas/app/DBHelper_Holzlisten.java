/*
 * Keeps wood-list records in a local SQLite database. One header table holds the lists, and child
 * tables hold logs, stacked wood, storage locations with GPS text, section heights, samples,
 * sample results and number ranges. Each child row points to its list through the Liste_ID column.
 * Typed insert-or-update methods build ContentValues for one table each; generic query, aggregate
 * and delete methods take table and column names as strings. Methods that return a Cursor leave
 * closing it to the caller, and every timestamp is stored as whole seconds since the epoch cast to
 * int.
 */
package de.almedex.forstas.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Each get*Database call opens or creates the file named by DATABASE_NAME. On that first open
 * SQLiteOpenHelper runs onCreate or onUpgrade as needed, so any method here can trigger schema
 * creation.
 */
public class DBHelper_Holzlisten extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates every
     * table, so all stored lists are lost on a version change.
     */
    private static final int DATABASE_VERSION = 2; // => Updaten deiner database
    public static final String DATABASE_NAME = "Holzlisten.db";
    /**
     * Table names. Queries and deletes take these as their Table argument, so a misspelled name
     * only shows up as an SQLite error at run time.
     */
    public static final String HOLZLISTEN_TABLE_NAME = "Listen";
    public static final String STAMM_TABLE_NAME = "Stamm";
    public static final String SCHICHT_TABLE_NAME = "Schichtholz";
    /**
     * The storage-location table is stored under the name GPS, so callers that want location rows
     * pass this constant rather than a literal.
     */
    public static final String LAGERORT_TABLE_NAME = "GPS";
    public static final String HOEHE_TABLE_NAME = "Sektionshoehe";
    public static final String STICHPROBE_TABLE_NAME = "Stichprobe";
    public static final String ERGEBNIS_STICHPROBE_TABLE_NAME = "ErgebnisStichprobe";
    public static final String NUMMERNKREIS_TABLE_NAME = "NummernKreis";
    /**
     * Primary key of the list header table. Child tables refer back to it through the Liste_ID
     * column named on the next constant.
     */
    public static final String LISTEN_ID = "_id";
    public static final String LISTE_COLUMN_NAME = "Holzliste";
    public static final String LISTE_ID_COLUMN_NAME = "Liste_ID";
    public static final String NAME_COLUMN_NAME = "Name";
    public static final String STRASSE_COLUMN_NAME = "Strasse";
    public static final String NUMMER_COLUMN_NAME = "Nummer";
    public static final String STUECK_COLUMN_NAME = "Stueck";
    public static final String MANTEL_STUECK_COLUMN_NAME = "MantelStueck";
    public static final String GES_STUECK_COLUMN_NAME = "SumStueck";
    public static final String DATUM_COLUMN_NAME = "Datum";
    public static final String ORT_COLUMN_NAME = "Ort";
    public static final String REVIER_COLUMN_NAME = "Revier";
    public static final String FORSTAMT_COLUMN_NAME = "Forstamt";
    public static final String ABTEILUNG_COLUMN_NAME = "Abteilung";
    public static final String KUBATUR_COLUMN_NAME = "Kubatur";
    public static final String LAGERPLATZ_COLUMN_NAME = "Lagerplatz";
    public static final String ZUSATZTEXT_COLUMN_NAME = "Zusatztext";
    /**
     * Both constants spell NummerHigh, a column that exists in the list header table and in the
     * number-range table.
     */
    public static final String NUMMERHIGH_COLUMN_NAME = "NummerHigh";
    public static final String NUMMER_HIGH = "NummerHigh";
    public static final String NUMMER_START = "NummerStart";
    public static final String BEARBEITET_COLUMN_NAME = "Bearbeitet";
    public static final String KONVERTIERT_COLUMN_NAME = "Konvertiert";
    public static final String BREITE_COLUMN_NAME = "Breite";
    public static final String HOEHE_COLUMN_NAME = "Hoehe";
    public static final String LAENGE_COLUMN_NAME = "Laenge";
    public static final String RAUMMETER_COLUMN_NAME = "Raummeter";
    public static final String REST_RAUMMETER_COLUMN_NAME = "RaummeterRest";
    public static final String HOLZART_COLUMN_NAME = "Holzart";
    public static final String GUETE_COLUMN_NAME = "Guete";
    public static final String SORTE_COLUMN_NAME = "Sorte";
    public static final String LOS_COLUMN_NAME = "Los";
    public static final String POLTER_COLUMN_NAME = "Polter";
    public static final String STAERKE_COLUMN_NAME = "Staerke";
    public static final String NUTZUNGSART_COLUMN_NAME = "Nutzungsart";
    public static final String EINSCHLAGTYP_COLUMN_NAME = "Einschlagtyp";
    public static final String FESTMETER_COLUMN_NAME = "Festmeter";
    public static final String DURCHMESSER_COLUMN_NAME = "Durchmesser";
    public static final String RINDENABZUG_COLUMN_NAME = "RindenAbzug";
    public static final String LAENGE_GPS_COLUMN_NAME = "LaengeGPS";
    public static final String BREITE_GPS_COLUMN_NAME = "BreiteGPS";
    public static final String LISTENART_COLUMN_NAME = "Listenart";
    // ID-Namen Tabelleninhalte
    public static final String LAGERORT_ID = "_id";
    /**
     * All of these aliases resolve to the same _id primary key, so any of them works for any
     * table. The query methods mix them freely, for example ordering log rows by LAGERORT_ID.
     */
    public static final String Schicht_ID = "_id";
    public static final String STAMM_ID = "_id";
    public static final String STICHPROBE_ID = "_id";
    public static final String HOEHE_ID = "_id";
    public static final String INDEX_SEKTION_COLUMN_NAME = "IndexSektion";
    public static final String SEKTION_COLUMN_NAME = "Sektion";
    public static final String MESSPUNKT_COLUMN_NAME = "Messpunkt";
    public static final String IS_RESTLAENGE_COLUMN_NAME = "Restlaenge";
    public static final String MITTELWERT_LAENGE_COLUMN_NAME = "AvgLaenge";
    public static final String MITTELWERT_DURCHMESSER_COLUMN_NAME = "AvgDurchmesser";
    public static final String KLAMMERSTAMM_COLUMN_NAME = "Klammerstamm";
    public static final String SETZABZUG_COLUMN_NAME = "Setzabzug";
    public static final String STUECKZAHL_COLUMN_NAME = "Stueckzahl";
    public static final String AUFNAHMEART_COLUMN_NAME = "Aufnahmeart";
    /**
     * In the schema below only the GPS table has an Erfassungsart column, so methods that write or
     * sort by this name need that table.
     */
    public static final String ERFASSUNSART_COLUMN_NAME = "Erfassungsart";
    public static final String MITTELWERT_FESTMETER_COLUMN_NAME = "AvgFestmeter";
    public static final String REGIONID_COLUMN_NAME = "RegionID";
    public static final String FAKTOR_COLUMN_NAME = "Faktor";

    /**
     * A null CursorFactory gives the default cursor type. The database file itself is only opened
     * on the first getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper_Holzlisten(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Datum, Bearbeitet and Konvertiert hold epoch seconds written by insertListe and
        // updateListeBearbeitet. Kubatur and Stueckzahl start at 0 on insert.
        db.execSQL("create table " + HOLZLISTEN_TABLE_NAME + " (_id integer primary key AUTOINCREMENT," +
                " Holzliste text," +
                " Name text," +
                " Strasse text," +
                " Ort text," +
                " Revier text," +
                "Forstamt text," +
                " Abteilung text," +
                " Lagerplatz text," +
                "Zusatztext text," +
                " Kubatur real," +
                " NummerHigh numeric," +
                " Stueckzahl numeric," +
                "Datum integer, " +
                " Konvertiert integer," +
                " Bearbeitet integer," +
                " Listenart numeric," +
                " RegionID integer )");
        // insertStamm fills Nummer and Stueck as a pair, chosen by the Aufnahmeart value it also
        // stores in this table.
        db.execSQL("create table " + STAMM_TABLE_NAME + " (_id integer primary key AUTOINCREMENT," +
                " Liste_ID integer," +
                " Nummer integer," +
                " Stueck integer," + //Wenn nur ein Stamm pro Satz=0 dann wird Stückzahl verwendet
                " Laenge real," +
                " Durchmesser real," +
                " Festmeter real," +
                " Holzart text," +
                " Guete text," +
                " Sorte text," +
                " Los integer," +
                " Polter integer, " +
                " Staerke text," +
                " Nutzungsart integer," +
                " Einschlagtyp integer," +
                " RindenAbzug real," +
                " Klammerstamm integer," +
                " Aufnahmeart integer)");

        // Festmeter and Faktor are declared double, which SQLite maps to REAL affinity like the
        // real columns above.
        db.execSQL("create table " + SCHICHT_TABLE_NAME + " (_id integer primary key AUTOINCREMENT," +
                " Liste_ID integer," +
                " Breite real," +
                " Hoehe real," +
                " Laenge real," +
                " Raummeter real," +
                " RaummeterRest real," +
                " Holzart text," +
                " Guete text," +
                " Sorte text," +
                " Los integer," +
                " Polter integer, " +
                " Staerke text," +
                " Nutzungsart integer," +
                " Einschlagtyp integer," +
                " Setzabzug integer," +
                " Festmeter double," +
                " Faktor double)");
        // Coordinates are kept as text, not numbers. There is one row per list, Polter and Los,
        // created by insertLagerortStamm or InsertUpdateLagerortGPS.
        db.execSQL("create table " + LAGERORT_TABLE_NAME + " (_id integer primary key AUTOINCREMENT," +
                " Liste_ID integer," +
                " Polter integer," +
                " LaengeGPS text," +
                " BreiteGPS text," +
                " Los integer," +
                " Lagerplatz text," +
                " Zusatztext text," +
                " Guete text," +
                " Sorte text," +
                " Laenge real," +
                " Festmeter real," +
                " Nummer integer," +
                " Erfassungsart integer)");
        // Rows are keyed by list, Polter, Los and section index. A Restlaenge of 1 marks the rows
        // that getDataPolterLosRest returns.
        db.execSQL("create table " + HOEHE_TABLE_NAME + " (_id integer primary key AUTOINCREMENT," +
                " Liste_ID integer," +
                " Polter integer," +
                " Los integer," +
                " IndexSektion integer," +
                " Hoehe real," +
                " Messpunkt real," +
                " Breite real," +
                " Restlaenge integer)");
        db.execSQL("create table " + STICHPROBE_TABLE_NAME + " (_id integer primary key AUTOINCREMENT," +
                " Liste_ID integer," +
                " Stueck integer," +
                " Laenge real," +
                " Durchmesser real," +
                " Festmeter real," +
                " Holzart text," +
                " Guete text," +
                " Sorte text," +
                " Los integer," +
                " Polter integer, " +
                " Staerke text," +
                " RindenAbzug real, " +
                " Aufnahmeart integer)");
        // Holds one aggregated sample result per row, written by insertUpdateMantel, with totals
        // and averages over the samples of a Los and Polter.
        db.execSQL("create table " + ERGEBNIS_STICHPROBE_TABLE_NAME + " (_id integer primary key AUTOINCREMENT," +
                " Liste_ID integer," +
                " SumStueck integer," +
                " MantelStueck integer," +
                " AvgLaenge real," +
                " AvgDurchmesser real," +
                " Festmeter real," +
                " AvgFestmeter real," +
                " Los integer," +
                " Polter integer, " +
                " Nutzungsart integer," +
                " Einschlagtyp integer," +
                " Aufnahmeart integer)");

        // Column order here (_id, Liste_ID, Los, NummerStart, NummerHigh) is what lets
        // GetNummerHighLos read NummerHigh at index 4.
        db.execSQL("create table " + NUMMERNKREIS_TABLE_NAME + " (_id integer primary key AUTOINCREMENT," +
                " Liste_ID integer," +
                " Los integer," +
                " NummerStart integer," +
                " NummerHigh integer)");

    }

    /**
     * On update only NummerHigh changes, on the row matching the list and Los, and lStart is
     * ignored. On insert all four fields are written. The table has no unique key on list and Los,
     * so two inserts for the same pair leave two rows; GetNummerHighLos returning -1 tells a
     * caller that no row exists yet.
     */
    public void insertUpdateNummernkreis(boolean Update, long ListID, String sLos, long lStart, long lHigh) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NUMMERHIGH_COLUMN_NAME, lHigh);

        if (Update) {
            db.update(NUMMERNKREIS_TABLE_NAME, contentValues, LISTE_ID_COLUMN_NAME + " = ? " + "AND " + LOS_COLUMN_NAME + " = ? ", new String[]{String.valueOf(ListID), sLos});
        } else {
            contentValues.put(LISTE_ID_COLUMN_NAME, ListID);
            contentValues.put(NUMMER_START, lStart);
            contentValues.put(LOS_COLUMN_NAME, sLos);
            db.insert(NUMMERNKREIS_TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Returns true as soon as any number-range row exists for the list, whatever its Los.
     */
    public boolean isActiveNK(long ListID) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + NUMMERNKREIS_TABLE_NAME + " where " + LISTE_ID_COLUMN_NAME + "= " + ListID, null);
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Returns -1 when no row matches the list and Los. With several matching rows, the first row
     * SQLite returns decides the result.
     */
    public long GetNummerHighLos(long ListID, String sLos) {
        long lHigh = -1;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + NUMMERNKREIS_TABLE_NAME + " where " + LISTE_ID_COLUMN_NAME + "= " + ListID + " AND " + LOS_COLUMN_NAME + "= ?", new String[]{sLos});
        if (c.getCount() > 0) {
            c.moveToFirst();
            // Index 4 is NummerHigh only because of the create order of the NummernKreis table;
            // adding a column before it would shift this read.
            lHigh = c.getLong(4);
        }
        c.close();
        return lHigh;
    }

    /**
     * Writes one row of ErgebnisStichprobe, matching on _id through the STICHPROBE_ID alias when
     * updating. On update the returned id is the parsed input string, even if no row matched, and
     * a non-numeric id throws NumberFormatException after the update ran.
     */
    public long insertUpdateMantel(boolean Update, String id, long ListID, double dLaengeAvg, int iStckges, int iMantelStck, double dDurchmesserAvg,
                                   double dFestmeter, double dFestmeterAvg, int iLos, int iPolter, int Nutzungsart, int Einschlagtyp, int iAufnahmeart) {
        long lID;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LISTE_ID_COLUMN_NAME, ListID);
        contentValues.put(GES_STUECK_COLUMN_NAME, iStckges);
        contentValues.put(MANTEL_STUECK_COLUMN_NAME, iMantelStck);
        contentValues.put(MITTELWERT_DURCHMESSER_COLUMN_NAME, dDurchmesserAvg);
        contentValues.put(MITTELWERT_LAENGE_COLUMN_NAME, dLaengeAvg);
        contentValues.put(FESTMETER_COLUMN_NAME, dFestmeter);
        contentValues.put(MITTELWERT_FESTMETER_COLUMN_NAME, dFestmeterAvg);
        contentValues.put(LOS_COLUMN_NAME, iLos);
        contentValues.put(POLTER_COLUMN_NAME, iPolter);
        contentValues.put(NUTZUNGSART_COLUMN_NAME, Nutzungsart);
        contentValues.put(EINSCHLAGTYP_COLUMN_NAME, Einschlagtyp);
        contentValues.put(AUFNAHMEART_COLUMN_NAME, iAufnahmeart);

        if (Update) {
            db.update(ERGEBNIS_STICHPROBE_TABLE_NAME, contentValues, STICHPROBE_ID + " = ? ", new String[]{id});
            lID = Long.parseLong(id);
        } else {
            lID = db.insert(ERGEBNIS_STICHPROBE_TABLE_NAME, null, contentValues);
        }
        return lID;
    }


    /**
     * Drops all eight tables and rebuilds them through onCreate. No data is carried over, so any
     * version change empties the database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + HOLZLISTEN_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + STAMM_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LAGERORT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SCHICHT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + HOEHE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + STICHPROBE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ERGEBNIS_STICHPROBE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NUMMERNKREIS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Table is supplied by the caller and must have the Sektionshoehe columns written here. The
     * update path matches on _id through the HOEHE_ID alias.
     */
    public long InsertSchichtHoehe(boolean Update, String id, long ListenID, String Table, int SektionNr,
                                   int iPolter, int iLos, double dHoehe, double dBreite, String sMesspunkt, int IsRestlng) {

        long lID;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LISTE_ID_COLUMN_NAME, ListenID);
        contentValues.put(POLTER_COLUMN_NAME, iPolter);
        contentValues.put(LOS_COLUMN_NAME, iLos);
        contentValues.put(INDEX_SEKTION_COLUMN_NAME, SektionNr);
        contentValues.put(HOEHE_COLUMN_NAME, dHoehe);
        contentValues.put(BREITE_COLUMN_NAME, dBreite);
        // The string is parsed before anything is written, so a null or non-numeric value throws
        // and no row is inserted or updated. For example "2.5" stores 2.5, while "2,5" throws
        // NumberFormatException.
        contentValues.put(MESSPUNKT_COLUMN_NAME, Double.valueOf(sMesspunkt));
        contentValues.put(IS_RESTLAENGE_COLUMN_NAME, IsRestlng);

        if (Update) {
            db.update(Table, contentValues, HOEHE_ID + " = ? ", new String[]{id});
            lID = Long.parseLong(id);
        } else {
            lID = db.insert(Table, null, contentValues);
        }
        return lID;
    }

    /**
     * Writes every column of a stacked-wood row on both paths. Only the update path needs id,
     * which must parse as a long.
     */
    public long InsertUpdateSchicht(boolean Update, String id, long ListID, double dBreite, double dLaenge,
                                    double dHoehe, double dRaummeter, double dRaummeterRest, double dSetzabzug,
                                    String Holzart, String Guete, String Sorte, int iLos, int iPolter, String sStaerke,
                                    int Nutzungsart, int Einschlagtyp, double dFaktor, double dFestmeter) {

        long lID; // Return ID

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LISTE_ID_COLUMN_NAME, ListID);
        contentValues.put(BREITE_COLUMN_NAME, dBreite);
        contentValues.put(HOEHE_COLUMN_NAME, dHoehe);
        contentValues.put(LAENGE_COLUMN_NAME, dLaenge);
        // Setzabzug is declared integer, so SQLite stores a double such as 5.0 as the integer 5
        // but keeps 2.5 as a REAL.
        contentValues.put(SETZABZUG_COLUMN_NAME, dSetzabzug);
        contentValues.put(RAUMMETER_COLUMN_NAME, dRaummeter);
        contentValues.put(REST_RAUMMETER_COLUMN_NAME, dRaummeterRest);
        contentValues.put(HOLZART_COLUMN_NAME, Holzart);
        contentValues.put(GUETE_COLUMN_NAME, Guete);
        contentValues.put(SORTE_COLUMN_NAME, Sorte);
        contentValues.put(LOS_COLUMN_NAME, iLos);
        contentValues.put(POLTER_COLUMN_NAME, iPolter);
        contentValues.put(STAERKE_COLUMN_NAME, sStaerke);
        contentValues.put(NUTZUNGSART_COLUMN_NAME, Nutzungsart);
        contentValues.put(EINSCHLAGTYP_COLUMN_NAME, Einschlagtyp);
        contentValues.put(FESTMETER_COLUMN_NAME, dFestmeter);
        contentValues.put(FAKTOR_COLUMN_NAME, dFaktor);

        if (Update) {
            db.update(SCHICHT_TABLE_NAME, contentValues, Schicht_ID + " = ? ", new String[]{id});
            lID = Long.parseLong(id);
        } else {
            lID = db.insert(SCHICHT_TABLE_NAME, null, contentValues);
        }
        return lID;
    }

    /**
     * On update only the coordinates, Lagerplatz and Zusatztext change, leaving the row's list,
     * Polter and Los as they were; those three are added only on insert. This overload writes no
     * Erfassungsart, so a row it inserts has NULL there.
     */
    public long InsertUpdateLagerortGPS(boolean bUpdate, String id, long ListenID, int Polter, int Los, String sGPSL,
                                        String sGPSB, String sLagerort, String sZusatztext) {
        long lID;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LAENGE_GPS_COLUMN_NAME, sGPSL);
        contentValues.put(BREITE_GPS_COLUMN_NAME, sGPSB);
        contentValues.put(LAGERPLATZ_COLUMN_NAME, sLagerort);
        contentValues.put(ZUSATZTEXT_COLUMN_NAME, sZusatztext);

        if (bUpdate) {
            db.update(LAGERORT_TABLE_NAME, contentValues, LISTEN_ID + " = ? ", new String[]{id});
            lID = Long.parseLong(id);
        } else {
            contentValues.put(LISTE_ID_COLUMN_NAME, ListenID);
            contentValues.put(POLTER_COLUMN_NAME, Polter);
            contentValues.put(LOS_COLUMN_NAME, Los);
            lID = db.insert(LAGERORT_TABLE_NAME, null, contentValues);
        }
        return lID;
    }

    /**
     * Same as the overload above, but it also stores Erfassungsart given as a string. Integer
     * affinity turns a numeric text such as "1" into the integer 1.
     */
    public long InsertUpdateLagerortGPS(boolean bUpdate, String id, long ListenID, int Polter, int Los, String sGPSL,
                                        String sGPSB, String sLagerort, String sZusatztext, String Erfassungsart) {
        long lID;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LAENGE_GPS_COLUMN_NAME, sGPSL);
        contentValues.put(BREITE_GPS_COLUMN_NAME, sGPSB);
        contentValues.put(LAGERPLATZ_COLUMN_NAME, sLagerort);
        contentValues.put(ZUSATZTEXT_COLUMN_NAME, sZusatztext);
        contentValues.put(ERFASSUNSART_COLUMN_NAME, Erfassungsart);

        if (bUpdate) {
            db.update(LAGERORT_TABLE_NAME, contentValues, LISTEN_ID + " = ? ", new String[]{id});
            lID = Long.parseLong(id);
        } else {
            contentValues.put(LISTE_ID_COLUMN_NAME, ListenID);
            contentValues.put(POLTER_COLUMN_NAME, Polter);
            contentValues.put(LOS_COLUMN_NAME, Los);
            lID = db.insert(LAGERORT_TABLE_NAME, null, contentValues);
        }
        return lID;
    }

    /**
     * iNummer means either a log number or a piece count, depending on iEinzelstamm, which is also
     * stored as Aufnahmeart.
     */
    public long insertStamm(boolean Update, String id, long ListID, int iNummer, double dLaenge, double dDurchmesser,
                            double dFestmeter, double dRinde, String Holzart, String Guete, String Sorte,
                            int iLos, int iPolter, String Staerke, int Nutzungsart, int Einschlagtyp,
                            int iKlammer, int iEinzelstamm) {

        long lID;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LISTE_ID_COLUMN_NAME, ListID);
        // A value of 1 records a single log: Nummer gets iNummer and Stueck 1. Any other value
        // records a batch, so iEinzelstamm 0 with iNummer 12 stores Nummer 0 and Stueck 12.
        if (iEinzelstamm == 1) {
            contentValues.put(NUMMER_COLUMN_NAME, iNummer);
            contentValues.put(STUECK_COLUMN_NAME, 1);
        } else {
            contentValues.put(NUMMER_COLUMN_NAME, 0);
            contentValues.put(STUECK_COLUMN_NAME, iNummer);
        }
        contentValues.put(LAENGE_COLUMN_NAME, dLaenge);
        contentValues.put(DURCHMESSER_COLUMN_NAME, dDurchmesser);
        contentValues.put(RINDENABZUG_COLUMN_NAME, dRinde);
        contentValues.put(FESTMETER_COLUMN_NAME, dFestmeter);
        contentValues.put(HOLZART_COLUMN_NAME, Holzart);
        contentValues.put(GUETE_COLUMN_NAME, Guete);
        contentValues.put(SORTE_COLUMN_NAME, Sorte);
        contentValues.put(LOS_COLUMN_NAME, iLos);
        contentValues.put(POLTER_COLUMN_NAME, iPolter);
        contentValues.put(STAERKE_COLUMN_NAME, Staerke);
        contentValues.put(NUTZUNGSART_COLUMN_NAME, Nutzungsart);
        contentValues.put(EINSCHLAGTYP_COLUMN_NAME, Einschlagtyp);
        contentValues.put(KLAMMERSTAMM_COLUMN_NAME, iKlammer);
        contentValues.put(AUFNAHMEART_COLUMN_NAME, iEinzelstamm);

        if (Update) {
            db.update(STAMM_TABLE_NAME, contentValues, STAMM_ID + " = ? ", new String[]{id});
            lID = Long.parseLong(id);
        } else {
            lID = db.insert(STAMM_TABLE_NAME, null, contentValues);
        }
        return lID;
    }

    /**
     * iNummer is stored as the Stueck count. The parameter order puts dLaenge before iNummer,
     * which differs from insertStamm.
     */
    public long insertUpdateStichprobe(boolean Update, String id, long ListID, double dLaenge, int iNummer, double dDurchmesser,
                                       double dFestmeter, double dRinde, String Holzart, String Guete, String Sorte, int iLos,
                                       int iPolter, String Staerke, int iAufnahmeart) {

        long lID;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LISTE_ID_COLUMN_NAME, ListID);
        contentValues.put(STUECK_COLUMN_NAME, iNummer);
        contentValues.put(LAENGE_COLUMN_NAME, dLaenge);
        contentValues.put(DURCHMESSER_COLUMN_NAME, dDurchmesser);
        contentValues.put(RINDENABZUG_COLUMN_NAME, dRinde);
        contentValues.put(FESTMETER_COLUMN_NAME, dFestmeter);
        contentValues.put(HOLZART_COLUMN_NAME, Holzart);
        contentValues.put(GUETE_COLUMN_NAME, Guete);
        contentValues.put(SORTE_COLUMN_NAME, Sorte);
        contentValues.put(LOS_COLUMN_NAME, iLos);
        contentValues.put(POLTER_COLUMN_NAME, iPolter);
        contentValues.put(STAERKE_COLUMN_NAME, Staerke);
        contentValues.put(AUFNAHMEART_COLUMN_NAME, iAufnahmeart);
        if (Update) {
            db.update(STICHPROBE_TABLE_NAME, contentValues, STICHPROBE_ID + " = ? ", new String[]{id});
            lID = Long.parseLong(id);
        } else {
            lID = db.insert(STICHPROBE_TABLE_NAME, null, contentValues);
        }
        return lID;
    }

    /**
     * With bolNeu true, a new list is inserted and its row id returned. Otherwise the text fields
     * and Bearbeitet of row ID are updated, RegionID and Datum are left untouched, and the passed
     * ID is returned. bolNeu is a Boolean object, so null unboxes to a NullPointerException.
     */
    public long insertListe(Boolean bolNeu, long ID, String Holzliste, String Name, String Strasse, String Ort, String Abteilung, String Lagerplatz, String Zusatztext, String Revier, String Forstamt, String strRegion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LISTE_COLUMN_NAME, Holzliste);
        contentValues.put(NAME_COLUMN_NAME, Name);
        contentValues.put(STRASSE_COLUMN_NAME, Strasse);
        contentValues.put(ORT_COLUMN_NAME, Ort);
        contentValues.put(ABTEILUNG_COLUMN_NAME, Abteilung);
        contentValues.put(LAGERPLATZ_COLUMN_NAME, Lagerplatz);
        contentValues.put(ZUSATZTEXT_COLUMN_NAME, Zusatztext);
        contentValues.put(REVIER_COLUMN_NAME, Revier);
        contentValues.put(FORSTAMT_COLUMN_NAME, Forstamt);
        if (bolNeu) {
            try {

                Integer iRegion;
                // A region string longer than four characters is read up to its first space. For
                // example, "1234 Nord" gives 1234, while a short string such as "12" is parsed
                // whole. Text that does not parse as a number, or a long one without a space,
                // stores 0.
                if (strRegion.length() > 4) {
                    // Without a space, indexOf gives -1 and substring(0, -1) throws
                    // StringIndexOutOfBoundsException, which the catch turns into 0. A null
                    // strRegion throws NullPointerException, which is not caught.
                    int pos = strRegion.indexOf(" ");
                    iRegion = Integer.parseInt(strRegion.substring(0, pos));
                } else {
                    iRegion = Integer.parseInt(strRegion);
                }
                contentValues.put(REGIONID_COLUMN_NAME, iRegion);
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                contentValues.put(REGIONID_COLUMN_NAME, 0);
            }

            // Creation time and edit time get the same seconds value, truncated from long to int.
            long nowLong = System.currentTimeMillis() / 1000;
            int nowInt = (int) nowLong;
            contentValues.put(DATUM_COLUMN_NAME, nowInt);
            contentValues.put(BEARBEITET_COLUMN_NAME, nowInt);
            contentValues.put(KUBATUR_COLUMN_NAME, 0.00);
            contentValues.put(STUECKZAHL_COLUMN_NAME, 0);
            ID = db.insert(HOLZLISTEN_TABLE_NAME, null, contentValues);
        } else {
            long nowLong = System.currentTimeMillis() / 1000;
            contentValues.put(BEARBEITET_COLUMN_NAME, (int) nowLong);
            // The row is matched by the list id written as a number into the where clause, with no
            // bound arguments.
            db.update(HOLZLISTEN_TABLE_NAME, contentValues, LISTEN_ID + "=" + String.valueOf(ID), null);
        }
        return ID;
    }

    /**
     * Stamps a single column with the current seconds: Konvertiert when bKonvertiert is set,
     * otherwise Bearbeitet. Returns true whether or not a row with that _id existed.
     */
    public boolean updateListeBearbeitet(long ListenID, String Table, boolean bKonvertiert) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        long nowLong = System.currentTimeMillis() / 1000;
        int nowInt = (int) nowLong;
        if (bKonvertiert) {
            contentValues.put(KONVERTIERT_COLUMN_NAME, nowInt);
        } else {
            contentValues.put(BEARBEITET_COLUMN_NAME, nowInt);
        }
        db.update(Table, contentValues, LISTEN_ID + " = ? ", new String[]{Long.toString(ListenID)});
        return true;
    }

    /**
     * Writes three caller-named columns (one double, two ints) plus Bearbeitet on the row whose
     * _id is ListenID. If two of the names are equal, the later put replaces the earlier value in
     * ContentValues. Always returns true.
     */
    public boolean updateListeEingabe(long ListenID, String Table, String aColum, double aValue, String bColum, int bValue, String cColum, int cValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(aColum, aValue);
        contentValues.put(bColum, bValue);
        contentValues.put(cColum, cValue);
        long nowLong = System.currentTimeMillis() / 1000;
        contentValues.put(BEARBEITET_COLUMN_NAME, (int) nowLong);
        db.update(Table, contentValues, LISTEN_ID + " = ? ", new String[]{Long.toString(ListenID)});
        return true;
    }

    /**
     * Returns true when no row exists for the list, Polter and Los, inserting one first if bCreate
     * is set. It also returns true when a row exists and both the requested and stored
     * Erfassungsart are 0. It returns false when a row exists and either value is nonzero; for
     * example, a stored 0 and a requested 2 give false.
     */
    public boolean insertLagerortStamm(long ListenID, String Table, int Polter, int Los, int iErfassungsart,
                                       boolean bCreate) {
        boolean bVorhanden = true;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from " + Table + " where " + LISTE_ID_COLUMN_NAME + "= " + ListenID +
                " AND " + POLTER_COLUMN_NAME + "= " + Polter + " AND " + LOS_COLUMN_NAME + "= " +
                Los, null);
        if (cur.getCount() < 1) {
            if (bCreate) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(LISTE_ID_COLUMN_NAME, ListenID);
                contentValues.put(POLTER_COLUMN_NAME, Polter);
                contentValues.put(LOS_COLUMN_NAME, Los);
                contentValues.put(ERFASSUNSART_COLUMN_NAME, iErfassungsart);
                db.insert(Table, null, contentValues);
            }
        } else {
            cur.moveToFirst();
            // Only the first matching row is checked. getColumnIndexOrThrow throws if Table has no
            // Erfassungsart column.
            if (iErfassungsart != 0 || cur.getInt(cur.getColumnIndexOrThrow(ERFASSUNSART_COLUMN_NAME)) != 0) {
                bVorhanden = false;
            }
        }
        cur.close();
        return bVorhanden;
    }

    /**
     * Polter and Los are bound as text and compared with integer columns; SQLite's column affinity
     * converts numeric strings such as "3" for the match.
     */
    public Cursor getDataPolterLosRest(String Table, long id, String Polter, String Los) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTE_ID_COLUMN_NAME + "= " + id +
                " AND " + POLTER_COLUMN_NAME + "= ? AND " +
                LOS_COLUMN_NAME + "= ? AND " + IS_RESTLAENGE_COLUMN_NAME + "= " + 1, new String[]{Polter, Los});
    }

    /**
     * Rows of one list, Polter and Los, sorted descending by the caller's column, which is
     * concatenated into the SQL as given.
     */
    public Cursor getDataPolterLos(String Table, long id, int Polter, int Los, String sOrderBY) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTE_ID_COLUMN_NAME + "= " + id +
                " AND " + POLTER_COLUMN_NAME + "= " + Polter + " AND " +
                LOS_COLUMN_NAME + "= " + Los + " ORDER BY " + sOrderBY + " DESC", null);
    }

    /**
     * Sorting by _id descending puts the most recently inserted rows first.
     */
    public Cursor getDataPolterLos(String Table, long id, int Polter, int Los) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTE_ID_COLUMN_NAME + "= " + id +
                " AND " + POLTER_COLUMN_NAME + "= " + Polter + " AND " +
                LOS_COLUMN_NAME + "= " + Los + " ORDER BY " + LAGERORT_ID + " DESC", null);
    }

    /**
     * Sorts by Los ascending, then by Erfassungsart in SQLite's default ascending order.
     */
    public Cursor getDataOrderByLos(String Table, long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTE_ID_COLUMN_NAME + "= " + id +
                " ORDER BY " + LOS_COLUMN_NAME + " ASC, " + " Erfassungsart", null);
    }

    /**
     * Returns all rows of the list, newest insert first.
     */
    public Cursor getDataPolter(String Table, long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTE_ID_COLUMN_NAME +
                "= " + id + " ORDER BY " + LAGERORT_ID + " DESC", null);
    }

    /**
     * Returns the largest value of Column among rows of list id and Los; for example, Polter
     * values 1, 2 and 4 give 4. A MAX query without GROUP BY always yields one row, even when
     * nothing matches.
     */
    public int getMaxPolter(String Table, long id, String Column, String Los) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(Table,
                new String[]{"MAX(" + Column + ")"},
                LISTE_ID_COLUMN_NAME + " =? " + "AND " + LOS_COLUMN_NAME + "= ?",
                new String[]{String.valueOf(id), Los},
                null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            int iMax = c.getInt(0);
            c.close();
            return iMax;
        }
        return 0;
    }

    /**
     * Same as getMaxPolter but over the whole list, without a Los filter, and read as a long.
     */
    public long getMaxNumber(String Table, long id, String Column) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(Table,
                new String[]{"MAX(" + Column + ")"},
                LISTE_ID_COLUMN_NAME + " =? ",
                new String[]{String.valueOf(id)},
                null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            long lMax = c.getLong(0);
            c.close();
            return lMax;
        }
        return 0;
    }

    /**
     * Counts distinct values of sColumn among list rows where sWhereColum equals the bound value.
     * For example, Polter values 1, 1 and 3 in one Los give 2, and all NULLs count together as one
     * value.
     */
    public int getCountDifferentValues(String Table, long id, String sColumn, String sWhereColum, String sWhereValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT DISTINCT " + sColumn + " FROM " + Table +
                " WHERE " + LISTE_ID_COLUMN_NAME + "= " + id + " AND " + sWhereColum + " = ?", new String[]{sWhereValue});
        int iCount = cur.getCount();
        cur.close();
        return iCount;
    }

    /**
     * Averages AvgColum over the rows of one list and Los. An aggregate still returns one row when
     * none match, with a NULL average.
     */
    public double getAverageLos(String Table, long id, String AvgColum, String sLos) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT AVG(" + AvgColum + ") FROM " + Table +
                " WHERE " + LISTE_ID_COLUMN_NAME + "= " + id + " AND " + LOS_COLUMN_NAME + "= ?", new String[]{sLos});
        if (cur.moveToFirst()) {
            double d = cur.getDouble(0);
            cur.close();
            return d;
        }
        return 0;
    }

    /**
     * Like getAverageLos, narrowed to one Polter as well. Both filter values are bound as text.
     */
    public double getAverageLosPolter(String Table, long id, String AvgColum, String sLos, String sPolter) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT AVG(" + AvgColum + ") FROM " + Table +
                " WHERE " + LISTE_ID_COLUMN_NAME + "= " + id + " AND "
                + LOS_COLUMN_NAME + "= ? AND " + POLTER_COLUMN_NAME + "= ?", new String[]{sLos, sPolter});
        if (cur.moveToFirst()) {
            double d = cur.getDouble(0);
            cur.close();
            return d;
        }
        return 0;
    }

    /**
     * Sums SumColum over the list rows where the named column equals the bound value.
     */
    public double getSumWhereColum(String Table, long id, String SumColum, String sWhereColum, String sWhereValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT SUM(" + SumColum + ") FROM " + Table +
                " WHERE " + LISTE_ID_COLUMN_NAME + "= " + id + " AND "
                + sWhereColum + " = ?", new String[]{sWhereValue});
        if (cur.moveToFirst()) {
            double d = cur.getDouble(0);
            cur.close();
            return d;
        }
        return 0;
    }

    /**
     * Sums SumColum over all rows of the list, with no further filter.
     */
    public double getSum(String Table, long id, String SumColum) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT SUM(" + SumColum + ") FROM " + Table + " WHERE " + LISTE_ID_COLUMN_NAME + "= " + id, null);
        if (cur.moveToFirst()) {
            double d = cur.getDouble(0);
            cur.close();
            return d;
        }
        return 0;
    }

    /**
     * COUNT(*) always yields one row, so an empty list gives 0 through the first branch.
     */
    public int getCount(String Table, long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT COUNT(*) FROM " + Table + " WHERE " + LISTE_ID_COLUMN_NAME + "= " + id, null);
        if (cur.moveToFirst()) {
            int iCount = cur.getInt(0);
            cur.close();
            return iCount;
        }
        return 0;
    }

    /**
     * Looks a list up by its Holzliste name and returns column 0 (_id) of the first match, or -1
     * when the name is not found.
     */
    public long getListeID(String Table, String sHolzliste) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("select * from " + Table + " where " + LISTE_COLUMN_NAME + "= ?", new String[]{sHolzliste});

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            long lID = cur.getLong(0);
            cur.close();
            return lID;
        } else {
            cur.close();
            return -1;
        }
    }

    /**
     * Returns every number-range row of the list, one per Los, for the caller to iterate and
     * close.
     */
    public Cursor getNummernkreisListe(String Table, long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTE_ID_COLUMN_NAME + "= " + id, null);
    }

    /**
     * Filters on _id, not Liste_ID, so on the header table it returns the list row itself.
     */
    public Cursor getDataListe(String Table, long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTEN_ID + "= " + id, null);
    }

    /**
     * Returns all child rows of the list, newest insert first.
     */
    public Cursor getDataStamm(String Table, long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTE_ID_COLUMN_NAME + "= " + id +
                " ORDER BY " + LAGERORT_ID + " DESC", null);
    }

    public Cursor getSingleRow(String Table, long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + Table + " where " + LISTEN_ID + "= " + id, null);
    }


    /**
     * True when the row with this _id has Column equal to value, which is bound as text.
     */
    public boolean ValueStammExists(String Table, long id, String Column, String value) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + Table + " where " + STAMM_ID + "= " + id + " and " + Column + " = ?", new String[]{value});
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Deletes all rows of the list at one Polter and Los and returns how many were removed.
     */
    public Integer deleteDatensatzLosPolter(String Table, long Id, String sPolter, String sLos) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(Table, LISTE_ID_COLUMN_NAME + "= ? " + " AND "
                        + POLTER_COLUMN_NAME + "= ? " + " AND " + LOS_COLUMN_NAME + "= ?",
                new String[]{Long.toString(Id), sPolter, sLos});
    }

    /**
     * Deletes every row whose Column equals Id. With Liste_ID this removes all child rows of a
     * list, with _id a single row.
     */
    public Integer deleteDatensatzColumnLong(String Table, String Column, long Id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(Table,
                Column + "= ? ",
                new String[]{Long.toString(Id)});
    }

    /**
     * Deletes rows where Column equals Id and Column2 equals value, and returns the number
     * removed.
     */
    public Integer deleteDatensatz2ColumnLongString(String Table, String Column, long Id, String Column2, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(Table,
                Column + "= ? " + " AND "
                        + Column2 + "= ?"
                , new String[]{Long.toString(Id), value});
    }

    /**
     * Deletes the row whose _id equals Region_Id and returns 0 or 1, since _id is the primary key.
     * A null Region_Id unboxes to a NullPointerException.
     */
    public Integer deleteAllfromTable(String Table, Integer Region_Id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(Table,
                LISTEN_ID + " = ? ",
                new String[]{Integer.toString(Region_Id)});
    }

    /**
     * Returns all list header rows sorted descending by OrderBy; passing Bearbeitet puts the most
     * recently edited list first.
     */
    public Cursor getListen(String Table, String OrderBy) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("Select * from " + HOLZLISTEN_TABLE_NAME + "  ORDER BY " + OrderBy + " DESC", null);
    }

    /**
     * Builds one string per row of the form "<_id> <Holzliste> <Datum>", so Table must have both
     * of those columns. On an empty table moveToFirst fails, the loop never runs and an empty list
     * is returned.
     */
    public ArrayList<String> getAll_fromTable(String Table, String OrderBy) {
        ArrayList<String> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + Table + " ORDER BY " + OrderBy, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            String liste;
            liste = res.getString(res.getColumnIndex(LISTEN_ID));
            liste += " " + res.getString(res.getColumnIndex(LISTE_COLUMN_NAME));
            liste += " " + res.getString(res.getColumnIndex(DATUM_COLUMN_NAME));

            array_list.add(liste);

            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
