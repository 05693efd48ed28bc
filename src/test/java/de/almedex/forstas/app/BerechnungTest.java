/*
 * Checks Berechnung's results as fixed strings and numbers: volume from diameter and length,
 * stacked volume, diameter classes, and bark deduction. The bark test first loads the standard
 * master data, then adds one rule line and one species, so the lookups have region 8 rows to read.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The volume and class rules the entry screens rest on. */
public class BerechnungTest extends AppTestBase {

    @Test
    public void festmeterAndRaummeter() {
        Berechnung b = new Berechnung();
        // 40 cm over 5 m gives π × 0.2² × 5 = 0.628 fm. The last argument multiplies the result,
        // so 3 gives 1.885.
        assertEquals("0.628", b.Festmeter("40", "5", "Fichte", 1));
        assertEquals("1.885", b.Festmeter("40", "5", "Fichte", 3));
        assertEquals("", b.Festmeter("40", "", "Fichte", 1));
        // 1.5 × 2 × 1.0 = 3.000. Once bSetzabzug is set, the 10 % comes off and leaves 2.700.
        assertEquals("3.000", b.Raummeter("1.5", "2", 1.0, "10", 0.0));
        b.bSetzabzug = true;
        assertEquals("2.700", b.Raummeter("1.5", "2", 1.0, "10", 0.0));
        assertEquals("3.500", b.Raummeter("1.5", "2", 1.0, "", 0.5));
    }

    @Test
    public void mittenStaerkeBoundaries() {
        Berechnung b = new Berechnung();
        String[] want = {"-", "1", "1a", "1a", "1b", "2a", "4b", "5", "5", "6+", "6+"};
        double[] d = {0, 9.9, 10, 14.9, 15, 20, 49.9, 50, 59.9, 60, 120};
        for (int i = 0; i < d.length; i++) assertEquals("" + d[i], want[i], b.MittenStaerke(d[i]));
    }

    @Test
    public void rindenabzugFromMasterData() {
        loadStandardStammdaten();
        DBHelper_Stamdaten st = new DBHelper_Stamdaten(context);
        // a full line of ten pairs: the last deduction holds from its threshold on
        st.insertRinde(8, "9;0;1;10;2;20;3;30;4;40;5;50;6;60;7;70;8;80;9;90;10");
        st.insertHolzart(8, "Pappel", "PA", 11, 0, "9");
        Berechnung b = new Berechnung();
        b.SetContext(context);
        b.SetRegion(8);
        assertEquals(1.0, b.Rindenabzug("Fichte", 19.9), 0);
        assertEquals(1.5, b.Rindenabzug("Fichte", 20.0), 0);
        assertEquals(2.5, b.Rindenabzug("Fichte", 75.0), 0);
        assertEquals(0.0, b.Rindenabzug("Ulme", 40.0), 0);
        // Pappel points at rule 9, so 89 cm falls in the band from 80 (9) and 95 cm in the band
        // from 90 (10).
        assertEquals(9.0, b.Rindenabzug("Pappel", 89.0), 0);
        assertEquals(10.0, b.Rindenabzug("Pappel", 95.0), 0);
        b.bRinde = true;
        // With bRinde set, 2 cm comes off the 40 cm first: π × 0.19² × 5 = 0.567, and dRinde keeps
        // the 2.
        assertEquals("0.567", b.Festmeter("40", "5", "Fichte", 1)); // 38 cm
        assertEquals(2.0, b.dRinde, 0);
    }
}
