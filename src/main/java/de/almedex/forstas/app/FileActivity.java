/*
 * Imports a region's master data from a sectioned text file into the Stammdaten database within
 * one transaction. loadFile reads line by line, remembers the current bracketed section and the
 * region id from the [bezeichnung] data line, and inserts each data line into the table its
 * section maps to, first deleting the rows it replaces. A failure shows a toast and returns false
 * without marking the transaction successful.
 */
package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileActivity {
	public boolean saveListe(Context ctx, File fileSave, String sListe) {
		new DBHelper_Holzlisten(ctx);
       return false;
	}

	/**
	 * Imports master data for one region from a sectioned text file. Lines starting with "[" open
	 * a section, and other lines are data for the current section. Reads raw, or the file FILENAME
	 * when raw is null, as UTF-8. Returns false after a toast when no region is found or reading
	 * or a line fails, and then keeps the rows the file was to replace.
	 */
	public boolean loadFile(String FILENAME, Context ctx, InputStream raw) {
    BufferedReader br = null;
    String[] Values;
    // Counts lines read, empty ones included, for the region check and the error message; each
    // [holzarten] row adds one more.
    Integer iCount = 0;
    DBHelper_Stamdaten dbStammdaten;
    dbStammdaten = new DBHelper_Stamdaten(ctx);
    SQLiteDatabase db = dbStammdaten.getWritableDatabase();
    db.beginTransaction();
    try
    {
        if (raw == null) {
            br = new BufferedReader( new InputStreamReader(new FileInputStream(FILENAME), "UTF-8"));
        }
        else {
            br = new BufferedReader( new InputStreamReader(raw,"UTF-8"));
        }

        String sZeile = "";
        String sBezeichnung = "";        
        // Region id used by every delete and insert; stays 0 until a [bezeichnung] data line sets
        // it.
        Integer iIndexRegion = 0;
        boolean bRegionVorhanden = false;
        
         while ((sZeile = br.readLine()) != null)
        {
            iCount += 1;
            if (sZeile.length() > 0) {
                // From the third line on a region must already be known, so a file has to begin
                // with the [bezeichnung] header and its data line, e.g. "[Bezeichnung]" then
                // "Name;3"; empty lines still advance iCount, so a blank line between the two
                // makes this check fail.
                if (iCount > 2){
                    if (bRegionVorhanden == false)
                    {
                        Toast.makeText(ctx, "Error Stammdaten" + " \n" + "Keine Region gefunden" , Toast.LENGTH_LONG).show();
                        br.close();
                        return false;
                    }
                }

                // strip the byte order mark from the first line
                if (iCount==1) sZeile = sZeile.replace("\uFEFF","");
               
                if (sZeile.startsWith("["))
                {
                    // Section names are compared in lower case, so "[Sorten]" and "[sorten]"
                    // select the same section.
                    sBezeichnung = sZeile.toLowerCase();
                    
                    switch (sBezeichnung) {
                        // For these four sections the current region's rows are cleared when the
                        // header is read, because their data lines are inserted without a per-row
                        // check.
                        case "[sorten]":
                            Cursor rsS = dbStammdaten.getData("Sorten", iIndexRegion);
                            if (rsS.getCount() > 0)
                                dbStammdaten.deleteAllfromTable_ID("Sorten", iIndexRegion);
                            rsS.close();
                            break;
                        case "[gueten]":
                            rsS = dbStammdaten.getData("Gueten", iIndexRegion);
                            if (rsS.getCount() > 0)
                                dbStammdaten.deleteAllfromTable_ID("Gueten", iIndexRegion);
                            rsS.close();
                            break;
                        case "[einschlagtyp]":
                            rsS = dbStammdaten.getData("Einschlagtypen", iIndexRegion);
                            if (rsS.getCount() > 0)
                                dbStammdaten.deleteAllfromTable_ID("Einschlagtypen", iIndexRegion);
                            rsS.close();
                            break;
                        case "[nutzungsart]":
                            rsS = dbStammdaten.getData("Nutzungsarten", iIndexRegion);
                            if (rsS.getCount() > 0)
                                dbStammdaten.deleteAllfromTable_ID("Nutzungsarten", iIndexRegion);
                            rsS.close();
                            break;
                    }
                }
                else
                {
                    // Data lines of an unknown section, or before any header, match no case and
                    // are skipped.
                    switch (sBezeichnung) {
                        case "[bezeichnung]":
                            bRegionVorhanden = true;
                            // Expects "name;id"; a missing or non-numeric id throws a
                            // RuntimeException that the catch turns into a toast and false.
                            Values = sZeile.toString().split(";");
                            iIndexRegion = Integer.parseInt(Values[1]); // Region-Id speichern
                            Cursor rs = dbStammdaten.getData("Regionen", iIndexRegion);
                            if (rs.getCount() > 0)
                                dbStammdaten.deleteAllfromTable_ID("Regionen", iIndexRegion);
                            dbStammdaten.insertOneValue(iIndexRegion, "Regionen", "Region", Values[0]);
                            rs.close();
                            break;
                        case "[holzarten]":
                            Values = sZeile.toString().split(";");
                            // Cursor-Abfrage auf Holzart+Region
                            Cursor rsH = dbStammdaten.getDataHolzart("Holzarten", iIndexRegion, Values[0]);
                            if (rsH.getCount() > 0)
                                dbStammdaten.deleteHolzart("Holzarten", iIndexRegion, Values[0]);
                            Integer Nadelholz = 0;
                            // A fourth field of "N" stores 1 for Nadelholz, any other value 0;
                            // lines with fewer than four fields throw and end the import.
                            if ("N".equals(Values[3].toString())) Nadelholz = 1;
                            dbStammdaten.insertHolzart(iIndexRegion, Values[0], Values[1], iCount, Nadelholz, Values[2]); // Holzart
                            // iCount also feeds insertHolzart, and this extra step gives
                            // consecutive species rows values two apart.
                            iCount += 1;
                            rsH.close();
                            break;
                        case "[rindenabzuege]":
                            Values = sZeile.toString().split(";");
                            // Cursor-Abfrage auf Rinde+Region
                            Cursor rsR = dbStammdaten.getDataRinde("Rinden", iIndexRegion, Values[0]);
                            if (rsR.getCount() > 0)
                                dbStammdaten.deleteRinde("Rinden", iIndexRegion, Values[0]);
                            // The whole line, not the split fields, is handed to insertRinde.
                            dbStammdaten.insertRinde(iIndexRegion, sZeile);
                            rsR.close();
                            break;
                        case "[sorten]":
                            dbStammdaten.insertOneValue(iIndexRegion, "Sorten", "Sorte", sZeile);
                            break;
                        case "[gueten]":
                            dbStammdaten.insertOneValue(iIndexRegion, "Gueten", "Guete", sZeile);
                            break;
                        case "[einschlagtyp]":
                            Values = sZeile.toString().split(";");
                            dbStammdaten.insertEN(iIndexRegion, "Einschlagtypen", "Einschlag", Values[0], Values[1], Values[2]);
                            break;
                        case "[nutzungsart]":
                            Values = sZeile.toString().split(";");
                            dbStammdaten.insertEN(iIndexRegion, "Nutzungsarten", "Nutzung", Values[0], Values[1], Values[2]);
                            break;
                    }
                }
            }
        }
        // Reached only after the last line; without this call endTransaction discards the changes.
        db.setTransactionSuccessful();
        return true;
      }
      catch (IOException | RuntimeException e)
      {
          Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
          return false;
      }
      finally
      {
        // Runs on every exit path, including the early return, so the transaction is ended and the
        // helper closed each time.
        db.endTransaction();
        dbStammdaten.close();
        //Close the BufferedReader
        try
        {
            if (br != null)
            	br.close();
        }
        catch (IOException ex)
        {
        	// Shown only when closing the reader fails; iCount then holds the final line count.
        	Toast.makeText(ctx, "Error Row:" + iCount.toString() + "\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
      }
    }


}
