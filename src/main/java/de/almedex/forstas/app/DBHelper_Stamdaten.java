/*
 * SQLite store for regional master data: regions, wood species linked to bark tables, bark tables
 * with up to ten threshold/deduction pairs, grade and usage lookups, and lot presets. In every
 * table except LosVorbelegung the _id column carries the region id, so one _id groups many rows.
 * LosVorbelegung has its own autoincrement key and a Region column instead. Each insert method
 * writes one row and each delete method returns the removed row count. The list and array getters
 * read a cursor to its end and close it, while the Cursor getters leave closing to the caller. A
 * schema upgrade drops and recreates every table, so stored data must then be loaded again.
 */
package de.almedex.forstas.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so onCreate builds the tables on first open and onUpgrade runs when
 * the version number rises.
 */
public class DBHelper_Stamdaten extends SQLiteOpenHelper {
    // Database Name
    public static final String DATABASE_NAME = "Stammdaten.db";
    // table Name
    public static final String REGION_TABLE_NAME = "Regionen";
    public static final String HOLZART_TABLE_NAME = "Holzarten";
    public static final String RINDEN_TABLE_NAME = "Rinden";
    public static final String SORTEN_TABLE_NAME = "Sorten";
    public static final String GUETEN_TABLE_NAME = "Gueten";
    public static final String EINSCHLAG_TABLE_NAME = "Einschlagtypen";
    public static final String NUTZUNG_TABLE_NAME = "Nutzungsarten";
    public static final String LOSVORBEL_TABLE_NAME = "LosVorbelegung";

    // Table columns
    public static final String REGION_COLUMN_NAME = "Region";
    // Table Rinden
    public static final String RINDENID_COLUMN_NAME = "RindenId";
    /**
     * Prefixes completed with a digit 0–9 to name the bark columns, e.g. RD3 and Rinde3.
     */
    public static final String RD_COLUMN_NAME = "RD";
    public static final String RINDE_COLUMN_NAME = "Rinde";

    //Table Holzarten
    public static final String HOLZART_COLUMN_NAME = "Holzart";
    public static final String KUERZEL_COLUMN_NAME = "Kuerzel";
    public static final String NADELHOLZ_COLUMN_NAME = "Nadelholz";
    /**
     * insertEN also writes this as the ListIndex column of Einschlagtypen and Nutzungsarten.
     */
    public static final String HOLZ_LISTINDEX_COLUMN_NAME = "ListIndex";

    // Tabellen Sorten, Gueten, Einschlagtypen, Nutzungsarten
    public static final String SORTE_COLUMN_NAME = "Sorte";
    public static final String GUETE_COLUMN_NAME = "Guete";
    public static final String EINSCHLAG_COLUMN_NAME = "Einschlag";
    public static final String NUTZUNG_COLUMN_NAME = "Nutzung";

    // Losvorbelegung
    public static final String LOS_COLUMN_NAME = "Los";
    public static final String LAENGE_COLUMN_NAME = "Laenge";
    public static final String EINGABEART_COLUMN_NAME = "Eingabeart";
    public static final String ZUSATZ_COLUMN_NAME = "Zusatz";

    // Common Column ID
    public static final String COLUMN_ID = "_id";


    /**
     * Schema version 1. The database file is opened or created lazily on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper_Stamdaten(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }


    /***************************************************************************************
     * Erstellen der Tabellen
     ***************************************************************************************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only Regionen uses _id as primary key, so a second insert of the same region id fails
        // and SQLiteDatabase.insert returns -1.
        db.execSQL("create table " + REGION_TABLE_NAME +" (_id integer primary key, Region text)");
        // There is no key on _id here: it is the region id shared by all species of that region.
        db.execSQL("CREATE TABLE "+ HOLZART_TABLE_NAME +" (" +
                "_id INTEGER NOT NULL, Holzart TEXT NOT NULL, Kuerzel TEXT NOT NULL, ListIndex INTEGER NOT NULL, Nadelholz INTEGER NOT NULL, RindenId INTEGER NOT NULL" +
                ")");
        // The column is declared RindenID while queries use RindenId. SQLite column names are
        // case-insensitive, so both match.
        db.execSQL("CREATE TABLE "+ RINDEN_TABLE_NAME  +" (" +
                "_id INTEGER NOT NULL, RindenID INTEGER NOT NULL, RD0 INTEGER, Rinde0 NUMERIC, RD1 INTEGER, Rinde1 NUMERIC, RD2 INTEGER," +
                " Rinde2 NUMERIC, RD3 INTEGER, Rinde3 NUMERIC, RD4 INTEGER, Rinde4 NUMERIC, RD5 INTEGER, Rinde5 NUMERIC, RD6 INTEGER," +
                " Rinde6 NUMERIC, RD7 INTEGER, Rinde7 NUMERIC, RD8 INTEGER, Rinde8 NUMERIC, RD9 INTEGER, Rinde9 NUMERIC" +
                ")");
        db.execSQL("create table " + SORTEN_TABLE_NAME +" (_id integer , Sorte text)");
        db.execSQL("create table " + GUETEN_TABLE_NAME  +" (_id integer , Guete text)");
        db.execSQL("create table " + EINSCHLAG_TABLE_NAME  +" (_id integer , Einschlag TEXT , Kuerzel TEXT, ListIndex INTEGER)");
        db.execSQL("create table " + NUTZUNG_TABLE_NAME  +" (_id integer , Nutzung TEXT , Kuerzel TEXT, ListIndex INTEGER)");
        // Rows here carry their own autoincrement _id, and the region sits in Region.
        db.execSQL("create table " + LOSVORBEL_TABLE_NAME  +" (_id integer primary key AUTOINCREMENT, Region integer, Los integer, Holzart TEXT, Sorte TEXT, Guete TEXT, Laenge real, Eingabeart integer, Zusatz TEXT)");
    }

    /***************************************************************************************
     * onUpgrade
     ***************************************************************************************/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate makes every upgrade a full reset to the version-1 schema with
        // empty tables.
        db.execSQL("DROP TABLE IF EXISTS "+ REGION_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ HOLZART_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ RINDEN_TABLE_NAME );
        db.execSQL("DROP TABLE IF EXISTS "+ SORTEN_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ GUETEN_TABLE_NAME );
        db.execSQL("DROP TABLE IF EXISTS "+ EINSCHLAG_TABLE_NAME );
        db.execSQL("DROP TABLE IF EXISTS "+ NUTZUNG_TABLE_NAME );
        db.execSQL("DROP TABLE IF EXISTS "+ LOSVORBEL_TABLE_NAME );
        onCreate(db);
    }

    /***************************************************************************************
     * Losvorbelegung Tabelle füllen, wenn der Datensatz leer ist, oder Daten der Tabelle anpassen
     ***************************************************************************************/
    public long InsertUpdateLosVorbelegung(boolean bUpdate, String Region, String id, String sLos, String sHolzart, String sSorte, String sGuete, String sLaenge, int iEingabeart)
    {
        // Update and insert share one value set, and Zusatz is always written empty. Region and
        // Laenge arrive as text and are stored into the integer and real columns through SQLite
        // type affinity.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(DBHelper_Stamdaten.REGION_COLUMN_NAME, Region);
        contentValues.put(DBHelper_Stamdaten.LOS_COLUMN_NAME, sLos);
        contentValues.put(DBHelper_Stamdaten.HOLZART_COLUMN_NAME, sHolzart);
        contentValues.put(DBHelper_Stamdaten.SORTE_COLUMN_NAME, sSorte);
        contentValues.put(DBHelper_Stamdaten.GUETE_COLUMN_NAME, sGuete);
        contentValues.put(DBHelper_Stamdaten.LAENGE_COLUMN_NAME, sLaenge);
        contentValues.put(DBHelper_Stamdaten.EINGABEART_COLUMN_NAME, iEingabeart);
        contentValues.put(DBHelper_Stamdaten.ZUSATZ_COLUMN_NAME, "");
        if(bUpdate){
            // Returns the given id parsed as a long, whatever the number of updated rows. A
            // non-numeric id throws NumberFormatException.
            db.update(LOSVORBEL_TABLE_NAME, contentValues, "_id = ? ", new String[] { id } );
            return Long.parseLong(id);
        }
        else
        {
            // Returns the new row id, or -1 if the insert failed.
            return db.insert(LOSVORBEL_TABLE_NAME, null, contentValues);}
    }


    /***************************************************************************************
     * Holzart einfügen
    ***************************************************************************************/
    public boolean insertHolzart (Integer Region_Id, String Holzart,String Kuerzel,Integer ListIndex, Integer Nadelholz, String RindenId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The region id goes into _id, not a unique row key.
        contentValues.put(COLUMN_ID,Region_Id);
        contentValues.put(DBHelper_Stamdaten.HOLZART_COLUMN_NAME, Holzart);
        contentValues.put(DBHelper_Stamdaten.KUERZEL_COLUMN_NAME,Kuerzel);
        contentValues.put(DBHelper_Stamdaten.HOLZ_LISTINDEX_COLUMN_NAME,ListIndex);
        contentValues.put(DBHelper_Stamdaten.NADELHOLZ_COLUMN_NAME,Nadelholz);
        // RindenId must be numeric text, or parseInt throws NumberFormatException.
        contentValues.put(DBHelper_Stamdaten.RINDENID_COLUMN_NAME,Integer.parseInt(RindenId));
        db.insert(HOLZART_TABLE_NAME, null, contentValues);
        return true;
    }

    /***************************************************************************************
     * Rinde eifügen
    ***************************************************************************************/
    public boolean insertRinde (Integer Region_Id, String  sRinde)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Expects "RindenId;RD;Rinde;RD;Rinde;…". E.g. "7;20;1.0;30;1.5" stores RindenID 7, RD0
        // 20, Rinde0 1.0, RD1 30 and Rinde1 1.5, with zeros in slots 2 to 9.
        String Values[] = sRinde.split(";");
        ContentValues contentValues = new ContentValues();
        byte count = 0;
        int z = 0;

        contentValues.put(COLUMN_ID,Region_Id);
        contentValues.put(DBHelper_Stamdaten.RINDENID_COLUMN_NAME,Values[0]);
        // The bound z < length-1 keeps z+1 in range, so a trailing value without its partner is
        // dropped. The schema has ten pairs; an eleventh pair would name a column RD10 that does
        // not exist, and the insert fails.
        for(z = 1; z < Values.length-1; z=z+2)
        {
            contentValues.put(RD_COLUMN_NAME + Integer.toString(count), Integer.parseInt(Values[z]));
            contentValues.put(RINDE_COLUMN_NAME + Integer.toString(count), Values[z+1]);
            count++;
        }
        // restliche Spalten mit 0 auffüllen
        for(; count < 10; count++)
        {
            // The zero padding matters: Berechnung.Rindenabzug stops its scan at a zero threshold.
            contentValues.put(RD_COLUMN_NAME + Integer.toString(count), 0);
            contentValues.put(RINDE_COLUMN_NAME + Integer.toString(count), 0);
        }
        db.insert(RINDEN_TABLE_NAME, null, contentValues);
        return true;
    }
    /***************************************************************************************
     * 1 Value eifügen
     ***************************************************************************************/
    public boolean insertOneValue (Integer Region_Id, String Table, String Colum, String Value)
    {
        // Generic row for one-column lookup tables such as Sorten or Gueten: the region id plus a
        // single value in the named column.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID,Region_Id);
        contentValues.put(Colum, Value);
        db.insert(Table, null, contentValues);
        return true;
    }

    /***************************************************************************************
     *  Value mit ListIndex- und Kürzel einfügen
    ***************************************************************************************/
    public boolean insertEN (Integer Region_Id, String Table,String Colum, String Value,String Kuerzel, String Listindex)
    {
        // For tables that also hold Kuerzel and ListIndex, such as Einschlagtypen and
        // Nutzungsarten. Listindex must be numeric text, or parseInt throws.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID,Region_Id);
        contentValues.put(Colum, Value);
        contentValues.put(KUERZEL_COLUMN_NAME, Kuerzel);
        contentValues.put(HOLZ_LISTINDEX_COLUMN_NAME, Integer.parseInt(Listindex));
        db.insert(Table, null, contentValues);
        return true;
    }
    /***************************************************************************************
     * Regionen getrennt einfügen
    ***************************************************************************************/
    public boolean insertRegion(Integer Region_Id, String Table,String Value)
    {
        // The caller chooses the table. For Regionen, a duplicate Region_Id makes the insert fail
        // because _id is the primary key there.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID,Region_Id);
        contentValues.put(REGION_COLUMN_NAME, Value);
        db.insert(Table, null, contentValues);
        return true;
    }

    /***************************************************************************************
     * Spezielle Daten Abfragen
     ***************************************************************************************/
    //Losvorbelegungen aus der Tabelle LosVorbelegung
    public Cursor getDataLos(String Table, int iRegion, String Los, int iEingabeart) {
        // Matches region and lot, plus rows whose Eingabeart is 0 or the requested mode, so 0
        // marks a preset valid for every mode. Los is bound as a parameter, while region and mode
        // are inlined integers. The caller closes the cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+ Table +" where " + REGION_COLUMN_NAME + "= " + iRegion + " AND " + LOS_COLUMN_NAME + "= ? AND (" + EINGABEART_COLUMN_NAME + " = 0 OR " + EINGABEART_COLUMN_NAME + " = " + iEingabeart + ")", new String[] { String.valueOf(Los) } );
        return res;
    }

    // erstellt einen Cursor xy Region
    public Cursor getData(String Table, int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns every row of the table for one inlined region id, and the caller closes the
        // cursor.
        Cursor res =  db.rawQuery( "select * from "+ Table +" where " + COLUMN_ID + "=" + id, null );
        return res;
    }


    public Cursor getDataHolzart(String Table,int id, String Holzart)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Species rows of one region by exact name. Rindenabzug reads RindenId from the first of
        // them.
        Cursor res =  db.rawQuery( "select * from "+ Table +" where " + COLUMN_ID + "=" + id + " AND " + HOLZART_COLUMN_NAME + " = ?", new String[] { String.valueOf(Holzart) } );
        return res;
    }

    public Cursor getDataRinde(String Table,int id, String RindenId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Bark rows of one region by RindenId, bound as text. Rindenabzug reads only the first of
        // them.
        Cursor res =  db.rawQuery( "select * from "+ Table +" where " + COLUMN_ID + "=" + id + " AND " + RINDENID_COLUMN_NAME + " = ?", new String[] { String.valueOf(RindenId) } );
        return res;
    }


    public int numberOfRows(String Table){
        int numRows=0;
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed here to int.
        numRows = (int) DatabaseUtils.queryNumEntries(db, Table);
        return numRows;
    }

    public boolean updateRegion (Integer Region_Id, String  Region)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID,Region_Id);
        contentValues.put(REGION_COLUMN_NAME, Region);
        // Rewrites _id with its own value, so only the region name changes.
        db.update(REGION_TABLE_NAME, contentValues, COLUMN_ID + " = ? ", new String[] { Integer.toString(Region_Id)} );
        return true;
    }

    // Rinde löschen
    public Integer deleteRinde (String Table,Integer Region_Id,String RindenID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every matching row and returns how many were removed.
        return db.delete(Table,
                COLUMN_ID + " = ? and " + RINDENID_COLUMN_NAME + " = ? " ,
                new String[] { Integer.toString(Region_Id),RindenID });
    }

    // Holzart löschen
    public Integer deleteHolzart (String Table,Integer Region_Id,String Holzart)
    {
        // A species name is not unique within a region, so the returned count can exceed 1.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(Table,
                COLUMN_ID + " = ? and " + HOLZART_COLUMN_NAME + " = ? " ,
                new String[] { Integer.toString(Region_Id),Holzart });
    }

    // Datensatz löschen
    public Integer deleteDatensatzColumnLong (String Table,String Column,long Id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Column is concatenated into the where clause, so it must be a real column name; the id
        // itself is bound.
        return db.delete(Table,
                Column + "= ? " ,
                new String[] { Long.toString(Id) });
    }

    // löscht eine ganze Tabelle leer

    public Integer deleteAllfromTable (String Table)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row, and the return value is the deleted count.
        return db.delete(Table,null,null);
    }

    // löscht alle Datensätze einer Region aus der Tabelle

    public Integer deleteAllfromTable_ID (String Table,Integer Region_Id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all rows whose _id equals the region id, which clears one region's entries.
        return db.delete(Table, COLUMN_ID + " = ? ",new String[]{Integer.toString(Region_Id)});
    }

    // HIer wird ein Cursor zurückgegeben , der alle Daten einer Tabelle enthält, absteigend sortiert.
    public Cursor getAll_FromTable ( String Table, String OrderBy)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // OrderBy is concatenated into the SQL and sorted descending. The returned cursor stays
        // open for the caller.
        Cursor res =  db.rawQuery( "select * from "+ Table + " ORDER BY " + OrderBy + " DESC",null);
        return res;
    }

    // Hier wird ein Array_List zurückgegeben , das alle Daten der Tabelle in zwei Spalten enthält.
    // Zb. RIndenid, Rindenwerte
    public ArrayList<String> getAll_fromTable(String Table,String Column1,String Column2,String OrderBy)
    {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Each entry is Column1 and Column2 joined by two spaces, e.g. a bark id and its values.
        Cursor res =  db.rawQuery( "select * from "+ Table + " ORDER BY " + OrderBy, null );
        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        res.moveToFirst();
        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(Column1))+ "  " +res.getString(res.getColumnIndex(Column2)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    // Hier wird ein Array_List zurückgegeben , das alle Werte einer Spalte für eine Region enthält.
    public ArrayList<String> getAll_fromTable(String Table,Integer Region_Id,String Column,String OrderBy)
    {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The overload with an Integer second argument filters to one region before ordering.
        Cursor res =  db.rawQuery( "select * from "+ Table + " where " + COLUMN_ID + "= " + Region_Id + " ORDER BY " + OrderBy,null);
        res.moveToFirst();
        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(Column)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    // Hier wird ein Array von CharSequences zurückgegeben , das alle Daten einer Spalte abelhält.
    public CharSequence[] getAll_fromTableCS(String Table, String Column, String OrderBy)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+ Table + " ORDER BY " + OrderBy,null);
        res.moveToFirst();
        // The array is sized from the row count before filling, so it holds exactly one entry per
        // row, in OrderBy order.
        CharSequence[] cs = new CharSequence[res.getCount()];
        int i=0;
        while(res.isAfterLast() == false){
            cs[i] = (res.getString(res.getColumnIndex(Column)));
            res.moveToNext();
            i++;
        }
        res.close();
        return cs;
    }

    // Hier wird ein Array von CharSequces zurückgegeben , das alle Daten einer Spalte für eine Region enthält.
    public CharSequence[] getAll_fromTableCS(String Table,Integer Region_Id,String Column,String OrderBy)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Same as the overload above, but limited to rows whose _id is the region id.
        Cursor res =  db.rawQuery( "select * from "+ Table + " where " + COLUMN_ID + "= " + Region_Id + " ORDER BY " + OrderBy,null);
        res.moveToFirst();
        CharSequence[] cs = new CharSequence[res.getCount()];
        int i=0;
        while(res.isAfterLast() == false){
            cs[i] = (res.getString(res.getColumnIndex(Column)));
            res.moveToNext();
            i++;
        }
        res.close();
        return cs;
    }
    // Array_List KÜRZEL-Text alle Daten einer Tabelle für eine Region
    public ArrayList<String> getAll_fromTableEA(String Table,Integer Region_Id,String Column,String OrderBy)
    {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+ Table + " where " + COLUMN_ID + "= " + Region_Id + " ORDER BY " + OrderBy,null);
        res.moveToFirst();
        while(res.isAfterLast() == false){
            // Entries read "Kuerzel Value", joined by one space.
            array_list.add(res.getString(res.getColumnIndex(KUERZEL_COLUMN_NAME))+ " " +res.getString(res.getColumnIndex(Column)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
