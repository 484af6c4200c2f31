package com.jalvivio.client.android.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.InflateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.StandInServer;

/**
 * Opens each activity that the manifest declares and the build compiles: its layout and the views it looks up
 * must exist with the types it casts them to. Failures of a screen's own logic (data it waits for from a
 * server, extras it expects) are not resource failures and are let pass.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ActivityResourcesTest {

    @Parameters(name = "{0}")
    public static List<Object[]> activities() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        String packageName = manifest.getAttribute("package");
        NodeList nodes = manifest.getElementsByTagName("activity");
        List<Object[]> activities = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = ((Element) nodes.item(i)).getAttribute("android:name");
            name = name.startsWith(".") ? packageName + name : name;
            if (!new File("src/main/java/" + name.replace('.', '/') + ".java").exists()) {
                continue; // a library's activity
            }
            try {
                Class.forName(name, false, ActivityResourcesTest.class.getClassLoader());
                activities.add(new Object[]{name});
            } catch (ClassNotFoundException notInTheBuild) {
                // not in the compile set yet
            }
        }
        return activities;
    }

    private final String activityName;

    public ActivityResourcesTest(String activityName) {
        this.activityName = activityName;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opensWithItsResources() throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activityName);
        StandInServer.start();
        try {
            Robolectric.buildActivity(type).setup();
        } catch (Throwable thrown) {
            check(thrown);
        }
        // the screen's own background tasks, and the results they post, finish in its own case, not in the next one's
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 150 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(20);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable thrown) {
                check(thrown);
            }
        }
    }

    private void check(Throwable thrown) {
        for (Throwable cause = thrown; cause != null; cause = cause.getCause()) {
            if (cause instanceof Resources.NotFoundException || cause instanceof InflateException
                    || cause instanceof ClassCastException) {
                throw new AssertionError(activityName + " fails on its resources", thrown);
            }
        }
    }
}
