/*
 * Starts the local AppServer and launches StartActivity with a launcher intent. It lets the main
 * looper run 2.1 s so the start screen can start its successor, then launches that activity. It
 * runs the looper alongside real time for about 5 s so server replies arrive, then draws the
 * window into a PNG under target/screens. The server is stopped in finally even if a step throws.
 */
package com.brivato.fumanfamilyelectronic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brivato.fumanfamilyelectronic.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import appserver.AppServer;

/**
 * The start (mvn -B -q -Pstart test): runs the app in Robolectric against the server stand-in on
 * this machine, as a launcher starts it, and saves a picture of the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
            Activity front = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
            // Advances the looper clock 2.1 s, so messages StartActivity posted with delays up to
            // that span run and its next activity gets started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            // Null when nothing was started, in which case the getComponent call on the next line
            // throws.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Makes 100 rounds of a 50 ms real sleep plus 50 ms of looper time, about 5 s in all.
            // Background request threads get real time to finish, and the handler messages they
            // post are then run.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("In front: " + front.getClass().getName());
            View screen = front.getWindow().getDecorView();
            // createBitmap throws when the decor view still has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + front.getClass().getSimpleName() + ".png");
            // Creates target/screens before writing, since FileOutputStream does not create
            // missing folders.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file.getPath());
        } finally {
            server.stop();
        }
    }
}
