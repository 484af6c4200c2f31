package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The program's start from the launcher intent (BaseAndroidApp, then Splash_Screen), against the loyalty stand-in.
 * A saved card is the seeded member signed in once on this device, as the app's sign-in leaves it in PxDatabase.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppUtil.sPxAPI = null;
    }

    @Test
    public void firstLaunchLandsOnSignInAndEnrol() throws Exception {
        Intent landing = next(launch());
        assertEquals(HomeScreen.class.getName(), landing.getComponent().getClassName());
        List<String> texts = texts(open(landing).getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Sign up") && texts.contains("Already have an account? Sign in"));
    }

    // A phone-sized screen: the account page spaces its header in steps of the screen size, and
    // on Robolectric's default 470 px screen that header leaves the balance list no height.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void savedCardLandsSignedInWithBalance() throws Exception {
        saveCard();
        Intent landing = next(launch());
        Activity home = open(landing);
        assertTrue(home instanceof HomeActivity);
        settle(30);
        assertTrue(AppUtil.sPxAPI.isSignedIn());
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeContentRecyclerView).getVisibility());
        // The drawer's "My account" shows the member's card and stored value balance.
        clickDrawerRow(home, 3);
        Activity account = open(shadowOf(app).getNextStartedActivity());
        settle(40);
        List<String> texts = texts(account.getWindow().getDecorView(), new ArrayList<>());
        // other tests may have reloaded the seeded card: expect what the stand-in holds now
        String held = String.format(java.util.Locale.US, "%.2f",
                AppUtil.sPxAPI.getAccountInformation(app).getStoredValueBalance().getBalance());
        assertTrue(texts.toString(), texts.contains("6000100020003000") && texts.contains(held));
    }

    @Test
    public void drawerCommandsOpenDeclaredScreens() throws Exception {
        saveCard();
        Activity home = open(next(launch()));
        settle(30);
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        int opened = 0;
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            clickDrawerRow(home, position);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                assertNotNull("row " + position + ": " + started, app.getPackageManager().resolveActivity(started, 0));
                opened++;
            }
        }
        // Every item row but the sections, privacy (no browser on this host) and sign-out (a confirm dialog).
        assertEquals(18, opened);
    }

    @Test
    public void tappedPushNotificationOpensBalance() throws Exception {
        saveCard();
        AppUtil.saveBoolToPrefs(app, "from_push_notification", true);
        Splash_Screen splash = launch();
        // The flag is read where the classic settings lead (no design1, no ordering drawer).
        splash.isDesign1Enabled = false;
        splash.isTakeoutDrawerEnabled = false;
        assertEquals(Balance.class.getName(), next(splash).getComponent().getClassName());
        assertFalse(AppUtil.getBoolToPrefs(app, "from_push_notification"));
    }

    @Test
    public void signOutDuringPickupTripShowsArrivalFailure() throws Exception {
        saveCard();
        DrawerActivity home = (DrawerActivity) open(next(launch()));
        AppUtil.saveBoolToPrefs(app, "curbStart", true);
        home.logoutMethod();
        settle(5);
        // No tracking id was registered on this device, so the arrival SDK refuses to unregister it.
        List<String> toasts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            toasts.add(((TextView) toast.getView().findViewById(R.id.tvtoast)).getText().toString());
        }
        assertTrue(toasts.toString(), toasts.contains("Failure in Unregistering Tracking Identifier due to: TRACKING_IDENTIFIER_INVALID"));
        assertFalse(AppUtil.getBoolToPrefs(app, "curbStart"));
    }

    void saveCard() throws Exception {
        GuestAuthenticationFields fields = new GuestAuthenticationFields();
        fields.setUsername("member@example.com");
        fields.setPassword("secret1");
        AppUtil.makeJalvivioAPI(app).signIn(app, null, fields);
    }

    /** Starts the launcher activity as the launcher intent does. */
    Splash_Screen launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Splash_Screen.class, launcher).setup().get();
    }

    /** Lets the main looper run until the activity starts another screen, and returns that Intent. */
    Intent next(Activity activity) throws Exception {
        for (int waited = 0; waited < 300; waited++) {
            settle(1);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        fail("stayed on " + activity);
        return null;
    }

    @SuppressWarnings("unchecked")
    Activity open(Intent intent) throws Exception {
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
    }

    void clickDrawerRow(Activity activity, int position) throws Exception {
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle(20);
    }

    static void settle(int steps) throws InterruptedException {
        for (int step = 0; step < steps; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static List<String> texts(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
