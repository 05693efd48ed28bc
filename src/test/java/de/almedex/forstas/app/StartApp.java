package de.almedex.forstas.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start on its host here (README): starts StartActivity as the launcher does, prints the
 * screen's texts, saves a screenshot to target/start.png and presses Start. The host's part only:
 * media info for the tap sounds, which Robolectric leaves unset. Not a test (surefire's patterns
 * skip it); run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle());
        System.out.println(((TextView) activity.findViewById(R.id.tvVersion)).getText());
        System.out.println("[" + ((TextView) activity.findViewById(R.id.btnStart)).getText() + "]");

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        activity.findViewById(R.id.btnStart).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Start pressed, next screen: " + next.getComponent().getClassName());
        ListenActivity listen = Robolectric.buildActivity(ListenActivity.class, next).setup().get();
        System.out.println("== " + listen.getTitle() + ", lists: "
                + ((ListView) listen.findViewById(R.id.lvListen)).getCount());
    }
}
