/*
 * Walks the app from its launcher activity through at most eight screens. Each screen is launched
 * with Robolectric, then the main looper advances in 100 ms steps until the screen starts another
 * activity. Its visible texts are printed and its window is drawn to a PNG. The next started
 * activity intent becomes the next screen; intents that resolve to nothing in the app are logged
 * and ignored. The walk stops when a screen starts nothing within the wait, or after screen eight.
 */
package com.jalvivio.client.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The program's start on this host: the stand-in server, then the Application from the manifest and the
 * launcher activity as the launcher intent starts it. The main looper runs on its own (no taps); each
 * screen the program reaches is printed (activity and visible texts) and saved as a PNG under target/screens.
 * Run by the README's start command; not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BaseAndroidApp.class)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Null when the package has no launcher activity, in which case the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            Activity activity = launch(app, intent);
            // Cleared so that only an activity started by this screen continues the walk.
            intent = null;
            // Up to 150 rounds of 100 ms looper time plus a 20 ms sleep: about 15 s of simulated
            // time and at least 3 s of wall time per screen.
            for (int waited = 0; waited < 150 && intent == null; waited++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                intent = shadowOf(app).getNextStartedActivity();
                // An implicit intent that no activity in the app resolves is dropped, so the wait
                // goes on for an intent that does.
                if (intent != null && intent.getComponent() == null && app.getPackageManager().resolveActivity(intent, 0) == null) {
                    System.out.println("leaves the app (a system dialog or another app): " + intent);
                    intent = null;
                }
            }
            // Names such as 01-<activity simple name>.png keep the files in launch order.
            show(activity, new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())));
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Application app, Intent intent) throws ClassNotFoundException {
        // Explicit intents name the class directly; implicit ones are resolved through the package
        // manager.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen: " + activity.getClass().getName() + " " + texts);
        // Drawn only once the decor view has a non-zero size, since createBitmap rejects zero
        // width or height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees add
        // nothing.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; texts are collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
