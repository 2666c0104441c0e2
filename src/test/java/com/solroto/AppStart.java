/*
 * Runs the app once for a look. The shop server listens on the shop.port system property or 8089,
 * BASE_URL is pointed at it, and the launcher activity is resolved from the package's launch
 * intent, not named. NATIVE graphics mode makes draw() put real pixels into the bitmap, and the
 * television qualifiers give a 1920 x 1080 pixel screen.
 */
package com.solroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solroto.utils.ConstantUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * The start (README): the stand-in shop server, then the app as Android runs it — MyApplication
 * (created by the host from the manifest), then the manifest's launcher activity. Prints the
 * screen's texts and writes its picture to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 8089 when the property is unset or not a number.
        ShopServer server = ShopServer.start(Integer.getInteger("shop.port", 8089));
        ConstantUtils.INSTANCE.setBASE_URL(server.baseUrl());
        System.out.println("stand-in shop server: " + server.baseUrl());

        // With touch mode off, requestFocus calls in the dialogs take effect, as with a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV's remote, not touch
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each of the 100 rounds runs the main-looper tasks due within 20 ms of fake time, then
        // sleeps 20 ms of real time so network threads can answer: about 2 s in all.
        for (int i = 0; i < 100; i++) { // let the first replies arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        View screen = activity.getWindow().getDecorView();
        // The canvas is sized to the activity's window, which every other window is drawn onto.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) { // the activity's window, then any dialog over it
            View window = windows.getRootView(name);
            System.out.println("screen " + launcher.getSimpleName() + ": " + AppTestSupport.texts(window));
            canvas.save();
            // Centres each window on the screen; a 400 x 300 dialog on 1920 x 1080 is shifted by
            // (760, 390), and the activity window by (0, 0).
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        server.stop();
    }
}
