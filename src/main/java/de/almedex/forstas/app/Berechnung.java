/*
 * Timber volume calculations for stacked wood and single logs, plus a diameter class label. Inputs
 * arrive as strings and are checked with isNumeric, so bad input yields an empty string rather
 * than an exception. SetContext must run before any bark lookup, because it creates the database
 * helper that Rindenabzug queries. SetRegion picks which region's species and bark rows are used,
 * and the region defaults to 0. Festmeter leaves its bark deduction in dRinde for the caller to
 * read.
 */
package de.almedex.forstas.app;

import android.content.Context;
import android.database.Cursor;

public class Berechnung  {
    /**
     * When true, Raummeter reduces the stack volume by the given percentage.
     */
    public boolean bSetzabzug;
    public boolean bRinde;
    public String sStaerke;
    public double dRinde = 0;

    /**
     * Static, so the last context set is shared by every instance.
     */
    static Context ctxB;
    DBHelper_Stamdaten dbHelper_stamdaten;
    Cursor curHolzart;
    Cursor curRinde;

    Integer Region_ID =0;

    public void SetRegion(Integer region)
    {
        Region_ID=region;
    }

    public void SetContext(Context Context)
    {
        ctxB = Context;
        dbHelper_stamdaten = new DBHelper_Stamdaten(ctxB);
    }

    /**
     * Volume is width × length × height plus the rest amount. Setzabzug applies only when
     * bSetzabzug is set and its string parses. E.g. width 1.0, length 2, height 1.5 and rest 0.2
     * give 3.2; with 4 percent this becomes 3.2 × 0.96 = 3.072, returned as "3.072".
     */
    public String Raummeter (String strHoehe,String strlaenge, Double dBreite,String strSetzabzug, Double dRest)
    {
        double  dHoehe, dlaenge, dbErgebnis;

        if (isNumeric(strlaenge)) {
            dlaenge = Double.parseDouble(strlaenge);
            if (isNumeric(strHoehe)) {
                dHoehe = Double.parseDouble(strHoehe);

                    if (isNumeric(strSetzabzug)) {
                        double dSetzabzug = Double.parseDouble(strSetzabzug);
                        dbErgebnis = (((dBreite* dlaenge) * dHoehe)+dRest);
                        if(bSetzabzug) dbErgebnis = dbErgebnis*((100-dSetzabzug)/100);
                        // The comma swap keeps a dot separator in locales that format decimals
                        // with a comma.
                        return String.format("%.3f", dbErgebnis).replace(",", ".");
                    }
                    else
                    {
                        dbErgebnis = (((dBreite*dlaenge) * dHoehe)+dRest);
                        return String.format("%.3f", dbErgebnis).replace(",", ".");
                    }
            }
        }
        return "";
    }

    /**
     * Diameter is in centimetres and length in metres, and any bark deduction is subtracted before
     * the cm-to-m conversion. E.g. 30 cm and 4 m without bark: radius 0.15, so 0.0225 × π × 4 ≈
     * 0.283. A count of 0 or 1 leaves the single-log volume.
     */
    public String Festmeter (String strdurchmesser,String strlaenge,String Holzart, int iStueck )
    {
        if (isNumeric(strlaenge)) {
            double laenge = Double.parseDouble(strlaenge);
            if (isNumeric(strdurchmesser)) {
                double durchmesser = Double.parseDouble(strdurchmesser);
                // Otherwise dRinde is reset to 0, so it never reports an earlier log's deduction.
                if(bRinde)
                {
                    dRinde = Rindenabzug(Holzart, durchmesser);
                    durchmesser=durchmesser-dRinde;
                }
                else dRinde=0;
                durchmesser=durchmesser/100;
                double radius = durchmesser / 2;
                double dbErgebnis = (radius * radius) * Math.PI * laenge;
                if (iStueck>1) dbErgebnis=dbErgebnis*iStueck;
                // Unlike Raummeter, there is no comma swap here, so the separator follows the
                // default locale.
                return String.format("%.3f", dbErgebnis);
            }
        }
        return "";
    }

    public boolean isNumeric(String str)
    {
        boolean bNumeric=false;
        try
        {
            Double.parseDouble(str);
            bNumeric=true;
        }
        catch(NumberFormatException ex)
        {}
        return bNumeric;
    }

    /**
     * Returns 0 when the species or its bark row is missing for the region. Thresholds are read
     * from RD1 to RD9 and deductions from Rinde0 to Rinde9. E.g. with RD1 20, RD2 30 and Rinde1
     * 1.5, a 25 cm diameter fails 25 < 20 at z=0, then passes 25 < 30 at z=1 and yields 1.5.
     */
    public double Rindenabzug( String Holzart, Double Durchmesser)
    {
        double ergebnis=0;
        curHolzart=dbHelper_stamdaten.getDataHolzart("Holzarten", Region_ID , Holzart);
        if(curHolzart.getCount()>0) {
            curHolzart.moveToFirst();
            curRinde=dbHelper_stamdaten.getDataRinde("Rinden", Region_ID,curHolzart.getString(curHolzart.getColumnIndexOrThrow("RindenId")));
            if(curRinde.getCount()>0){
                curRinde.moveToFirst();
                Double dDurchm= 0.0;
                for(int z=0; z<10; z++) {
                    dDurchm = (z == 9) ? 0 : curRinde.getDouble(curRinde.getColumnIndexOrThrow(DBHelper_Stamdaten.RD_COLUMN_NAME + Integer.toString(z+1)));
                    // A zero threshold marks a padded, unused slot, so the scan stops there. Rinde
                    // z applies below threshold RD z+1; the last slot, Rinde9, has no upper one.
                    if(Durchmesser<dDurchm || dDurchm == 0)
                    {
                        ergebnis = curRinde.getDouble(curRinde.getColumnIndexOrThrow(DBHelper_Stamdaten.RINDE_COLUMN_NAME + Integer.toString(z)));
                        break;
                    }
                }
            }
            curRinde.close();
        }
        curHolzart.close();
        return ergebnis;
    }

    /**
     * Builds a class label from the whole-number part of the diameter: a last digit of 0–4 gives
     * "a" and 5–9 gives "b". E.g. 37 → "3b", 42 → "4a", 57 → "5", 68 or 120 → "6+", 7 → "1", and 0
     * or less → "-".
     */
    public String MittenStaerke(Double Durchmesser)
    {
        String strDurchmesser,sEnd, s;

        if(Durchmesser > 0) {
            // intValue truncates, so 9.9 counts as 9.
            strDurchmesser = String.valueOf(Durchmesser.intValue());
            sEnd = strDurchmesser.substring(strDurchmesser.length() - 1);
            Integer iEnd = Integer.parseInt(sEnd);
            if (iEnd > 4)
                sEnd = "b";
            else
                sEnd = "a";

            switch (strDurchmesser.length()) {
                case 1:
                    s = "1";
                    break;

                case 2:
                    Integer iEnd1 = Integer.parseInt(strDurchmesser.substring(0, 1));
                    s = iEnd1 > 5 ? "6+" : iEnd1 + sEnd;
                    if (iEnd1 == 5) s = "5";
                    break;

                default:
                    s = "6+";
                    break;
            }
        }
        else
        {s="-";}
        return s;
    }
}
