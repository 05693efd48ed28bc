package de.almedex.forstas.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Shared by the tests: the host's part (media info for the tap sounds, which Robolectric leaves
 * unset, and device-like spinners) and starting a screen with the extras its caller passes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;
    protected ActivityController<ListenActivity> overview;
    private Intent entry;

    @Before
    public void hostSetUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        context = RuntimeEnvironment.getApplication();
        // Spinners notify after layout with the selected row's view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void hostTearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Starts the activity with the intent, resumed and with its options menu built. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the shipped default master data (region 8) the way ListendatenActivity does. */
    protected void loadStandardStammdaten() {
        new FileActivity().loadFile("", context, context.getResources().openRawResource(R.raw.stammdatenstandard));
    }

    /** A list in region 8 tapped in the overview, and the entry screen of its menu item started as the overview starts it. */
    protected <T extends Activity> T fromOverview(Class<T> cls, int menuItem) {
        if (overview == null) {
            loadStandardStammdaten();
            new DBHelper_Holzlisten(context).insertListe(true, 0, "L1", "", "", "", "", "", "", "", "", "8  Standard");
            overview = Robolectric.buildActivity(ListenActivity.class, new Intent(context, ListenActivity.class)).setup();
            idle();
        }
        shadowOf((ListView) overview.get().findViewById(R.id.lvListen)).performItemClick(0);
        shadowOf(overview.get()).clickMenuItem(menuItem);
        entry = shadowOf(overview.get()).getNextStartedActivityForResult().intent;
        overview.pause();
        return start(cls, entry);
    }

    /** Leaves the entry screen by its Listenansicht menu; the overview gets its result and resumes. */
    protected void backToOverview(Activity a) {
        shadowOf(a).clickMenuItem(R.id.mnuListenansicht);
        shadowOf(overview.get()).receiveResult(entry, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        overview.resume();
        idle();
    }
}
