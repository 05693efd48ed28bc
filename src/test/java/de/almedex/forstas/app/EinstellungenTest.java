/*
 * Both tests open the settings screen from an entry screen's menu and check the entry screen after
 * coming back. The first drives pause, preference changes, finish and resume by hand through an
 * ActivityController, so the asserts run after the stack screen has resumed. The second goes
 * through the overview with fromOverview and backToOverview, and checks the preferences.xml
 * defaults both before the settings screen was built and after.
 */
package de.almedex.forstas.app;

import static de.almedex.forstas.app.SchichtActivityTest.set;
import static de.almedex.forstas.app.SchichtActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

/** J16: settings changed in the settings screen take effect in the stack entry on return. */
public class EinstellungenTest extends AppTestBase {

    @Test
    public void changedSettingsApplyOnReturn() {
        loadStandardStammdaten();
        // The list is tied to region 8, which loadStandardStammdaten supplies.
        long liste = new DBHelper_Holzlisten(context).insertListe(true, 0, "S", "", "", "", "", "", "", "", "", "8");
        ActivityController<SchichtActivity> ctl = Robolectric.buildActivity(SchichtActivity.class,
                new Intent(context, SchichtActivity.class).putExtra("Liste", "S").putExtra("ID", liste).putExtra("RegionID", 8)).setup();
        idle();
        SchichtActivity s = ctl.get();
        set(s, R.id.etSchLaenge, "3");
        set(s, R.id.etBreite, "2");
        set(s, R.id.etHoehe, "1.5");
        // 3 × 2 × 1.5 = 9 rm, which the screen shows as 8.640 before any setting has changed.
        assertEquals("8.640", text(s, R.id.etSchErgebnis));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.spSchEinschlagtyp).getVisibility());

        shadowOf(s).clickMenuItem(R.id.mnuEinstellungen);
        ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        // The entry screen is paused while the settings screen is in front, as on a device, and is
        // resumed only after the four preferences are set.
        ctl.pause();
        EinstellungenForstAAActivty e = Robolectric.buildActivity(EinstellungenForstAAActivty.class, r.intent).setup().get();
        ((EditTextPreference) e.findPreference("pref_Setzabzug")).setText("10");
        ((EditTextPreference) e.findPreference("pref_FaktorFM")).setText("0.5");
        ((CheckBoxPreference) e.findPreference("pref_Einschlagtyp")).setChecked(true);
        ((MultiSelectListPreference) e.findPreference("pref_SchichtGueten")).setValues(new HashSet<>(Arrays.asList("B", "C")));
        e.finish();
        ctl.resume();
        idle();

        // 9 rm less 10 % = 8.100, × 0.5 = 4.050 fm
        assertEquals("10.0", text(s, R.id.tvSetzabzug));
        assertEquals("8.100", text(s, R.id.etSchErgebnis));
        // The fm field may use a comma as its decimal mark, so the comma is turned into a point
        // before comparing.
        assertEquals("4.050", text(s, R.id.etSchFestmeter).replace(",", "."));
        // Checking pref_Einschlagtyp makes the spinner visible.
        assertEquals(View.VISIBLE, s.findViewById(R.id.spSchEinschlagtyp).getVisibility());

        // the Güte menu offers just the chosen set, and a pick selects it in the spinner
        s.findViewById(R.id.tvCVSchichtGuete).performClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        // Only the two chosen Güten are offered, and they are compared as a set so the test does
        // not rely on their order.
        assertEquals(2, items.getCount());
        assertEquals(new HashSet<>(Arrays.asList("B", "C")), new HashSet<>(Arrays.asList(
                items.getItem(0).toString(), items.getItem(1).toString())));
        // Position 1 is picked, and whichever Güte that is must become the spinner's selection.
        menu.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(items.getItem(1).toString(), ((Spinner) s.findViewById(R.id.spSchGuete)).getSelectedItem().toString());
    }

    /** Fresh install: the pile screen hides Einschlag and Nutzung, as preferences.xml's defaults say, before and after the settings screen was opened. */
    @Test
    public void defaultsApplyFromTheStart() {
        // The launch screen runs first, as on an app start, before fromOverview builds the
        // overview.
        start(StartActivity.class, new Intent());
        MantelActivity m = fromOverview(MantelActivity.class, R.id.mnuMantel);
        assertEquals(View.INVISIBLE, m.findViewById(R.id.spMantelEinschlagtyp).getVisibility());
        assertEquals(View.INVISIBLE, m.findViewById(R.id.spMantelNutzungsart).getVisibility());
        shadowOf(m).clickMenuItem(R.id.mnuEinstellungen);
        // The settings screen is only built and shown, with no preference changed, before the
        // entry screen is left through its menu.
        Robolectric.buildActivity(EinstellungenForstAAActivty.class, shadowOf(m).getNextStartedActivityForResult().intent).setup();
        backToOverview(m);
        m = fromOverview(MantelActivity.class, R.id.mnuMantel);
        // Both spinners stay hidden on the second visit too.
        assertEquals(View.INVISIBLE, m.findViewById(R.id.spMantelEinschlagtyp).getVisibility());
        assertEquals(View.INVISIBLE, m.findViewById(R.id.spMantelNutzungsart).getVisibility());
    }
}
