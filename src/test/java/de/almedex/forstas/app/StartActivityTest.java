/*
 * Tests that StartActivity shows its version and licence text, stores the first start in default
 * preferences, counts days from it, and shows a dialog that cannot be cancelled once 365 days have
 * passed. It also checks that Start opens ListenActivity and finishes the activity.
 */
package de.almedex.forstas.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the start screen's licence text, first start, day count, expiry dialog and Start. */
public class StartActivityTest extends AppTestBase {

    private String text(StartActivity a) {
        return ((TextView) a.findViewById(R.id.tvVersion)).getText().toString();
    }

    @Test
    public void firstStartIsRecordedAndStartOpensTheListOverview() {
        // Taken in seconds before the start, so the stored first start must lie within five
        // seconds after it.
        long now = System.currentTimeMillis() / 1000;
        StartActivity a = start(StartActivity.class, new Intent());
        assertEquals("Version 0.0.999\nLight Version\n0 Datensätze je Liste", text(a));
        long first = PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_FirstStart", 0);
        assertTrue(first >= now && first <= now + 5);

        a.findViewById(R.id.btnStart).performClick();
        assertEquals(ListenActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dayCountAndExpiryAfter365Days() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis() / 1000;
        // 90000 seconds is 25 hours, one day plus one hour, so the text reads day 2.
        sp.edit().putLong("pref_FirstStart", now - 90000).commit();
        StartActivity a = start(StartActivity.class, new Intent());
        assertTrue(text(a).endsWith("\nTag 2 von 365"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 366 days of 86400 seconds each lies past the limit, so the day line is dropped.
        sp.edit().putLong("pref_FirstStart", now - 366L * 86400).commit();
        a = start(StartActivity.class, new Intent());
        assertFalse(text(a).contains("Tag"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the button's handler finishes the activity before the check.
        idle();
        assertTrue(a.isFinishing());
    }
}
