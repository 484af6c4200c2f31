/*
 * Drives the locator opened with the drawer's extras, through helpers that other tests reuse.
 * open() resolves the activity from the package's action, and search() types and submits a query,
 * then waits on the screen's storeList and adapter. row() lays out the list and returns one
 * store's row, and started() polls for a given activity. Setup signs in a new member and clears
 * the static storeLocalResponseList so lookups from other tests don't leak in. The tests cover
 * postal-code, state and city searches, location permission, a failing nearby lookup, refused
 * stores, the map window, favourites and the distance filter popup.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.json.OrderServiceSelectionJSON;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceType;
import com.jalvivio.client.android.app.util.AppUtil;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The ordering store locator as the drawer opens it: a postal-code search lists the stores, and
 * picking one looks it up at the ordering and catering back ends and opens the menu; from the
 * map window a basket is created there.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorOrderTest {

    /**
     * The application under test; its shadow grants permissions and it backs the shared
     * preferences.
     */
    private Application app;
    /**
     * The member's token, used to add a favourite store at the server.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
        app = RuntimeEnvironment.getApplication();
        token = OrderingScreens.signInAsNew();
        NewOrderActivity.storeLocalResponseList.clear();
    }

    /** The locator as the drawer's "locationdetail" command opens it. */
    static NewOrderActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is built by action name and then pinned to whatever class the package manager
        // resolves, as the drawer would.
        Intent intent = new Intent(app.getPackageName() + ".NewOrderActivity");
        intent.putExtra("from", "locationdetail");
        intent.putExtra("isSideDrawerLocationEnable", false);
        // resolveActivity must find a match, or reading activityInfo from its null result throws.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(NewOrderActivity.class, intent).setup().get();
    }

    /**
     * Types and searches; typing into the empty field also starts a nearby search, so this waits
     * until the list shows the given store first.
     */
    static RecyclerView search(NewOrderActivity screen, String text, String firstCode) throws Exception {
        EditText search = (EditText) screen.findViewById(R.id.locationSearchEditText);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The adapter count is one more than the store list, so the wait holds until the list is
        // bound with that extra row; checking the first code keeps the nearby answer from passing
        // for the typed one.
        OrderingScreens.waitFor(() -> !screen.storeList.isEmpty() && screen.storeList.get(0).getCode().equals(firstCode)
                && screen.locationRecyclerView.getAdapter().getItemCount() == screen.storeList.size() + 1);
        return screen.locationRecyclerView;
    }

    /** The laid-out row of the listed store with the given code. */
    static View row(NewOrderActivity screen, RecyclerView stores, String code) {
        for (int i = 0; i < screen.storeList.size(); i++) {
            if (screen.storeList.get(i).getCode().equals(code)) {
                // Scrolling before layout brings row i into the laid-out window, so its view
                // holder exists.
                stores.scrollToPosition(i);
                stores.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                stores.layout(0, 0, 1080, 1920);
                // Adapter position i matches the store list index here.
                return stores.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails at once when the code is not in the current list.
        throw new AssertionError("no store " + code + " listed");
    }

    /** The next screen of the given class that the screen starts, once the server has answered. */
    static Intent started(Activity screen, Class<?> next) throws Exception {
        // A one-slot array lets the lambda keep the match it finds.
        final Intent[] found = new Intent[1];
        OrderingScreens.waitFor(() -> {
            // Intents of other classes are taken and skipped while polling.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && next.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            // The latest toast is added to the failure to show any error the server reported.
            throw new AssertionError(next.getSimpleName() + " not started; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        return found[0];
    }

    @Test
    public void pickingAStoreFoundByPostalCodeLooksItUpAtBothBackEndsAndOpensTheMenu() throws Exception {
        final NewOrderActivity screen = open();
        // Store 1003 is expected first in the postal-code results, although 1001 is the row
        // tapped.
        RecyclerView stores = search(screen, "10001", "1003");
        // The rows ignore taps within 2 s of the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(screen, stores, "1001").findViewById(R.id.contentLayout).performClick();
        Intent menu = started(screen, MenuActivity.class);

        assertEquals("1001", ((Store) menu.getSerializableExtra("store")).getCode());
        // The menu offers the store's order types: takeout at its restaurant, and catering.
        List<OrderServiceType> types = OrderServiceSelectionJSON.fromType(NewOrderActivity.storeLocalResponseList.get(0).getStoreResponse());
        assertEquals("1001", types.get(0).getRestaurant().getId());
        assertEquals("Catering", types.get(1).getOrderServiceType());
    }

    @Test
    public void aStateListsItsStoresAndTheMapMarksThem() throws Exception {
        NewOrderActivity screen = open();
        search(screen, "NJ", "2001");
        // The state search yields exactly one store.
        assertEquals(1, screen.storeList.size());
        assertEquals("2001", screen.storeList.get(0).getCode());

        screen.findViewById(R.id.currentPlaceMapImageView).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mapLayout).getVisibility());
        // One store gives one marker, and its latitude must match 40.7178 within 0.0001.
        assertEquals(1, screen.googleMap.getMarkers().size());
        assertEquals(40.7178, screen.googleMap.getMarkers().get(0).getPosition().latitude, 0.0001);
        // The store's window opens on the map a moment later (again if a late search answer re-marks the map).
        OrderingScreens.waitFor(() -> screen.mapView.findViewById(R.id.infoNameTextView) != null);
        assertEquals(screen.storeList.get(0).getName(), ((TextView) screen.mapView.findViewById(R.id.infoNameTextView)).getText().toString());
    }

    @Test
    public void aStateIsListedWithLocationAllowedBeforeAnyFix() throws Exception {
        // Location is granted up front but no fix is given, and the state search must still list
        // its store.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        NewOrderActivity screen = open();
        search(screen, "NJ", "2001");
        assertEquals(1, screen.storeList.size());
    }

    @Test
    public void aNearbyLookupThatFailsAfterTheFirstFixIsShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        NewOrderActivity screen = open();
        // The user allows location; the store group loads, then the screen waits for a fix.
        screen.onRequestPermissionsResult(NewOrderActivity.MULTIPLE_PERMISSIONS,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // allStores is static and set once the store group loads, and the fix is sent only after
        // that.
        OrderingScreens.waitFor(() -> NewOrderActivity.allStores != null);
        // The loyalty server can no longer be reached when the fix arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_key", "http://127.0.0.1:1/loyalty/").commit();
        // The API object is rebuilt so it picks up the changed server key.
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(app);
        // Toasts are cleared so the wait below sees only the one raised after the fix.
        ShadowToast.reset();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix is what sets off the screen's nearby lookup.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        OrderingScreens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        // No stores are listed after the failure.
        assertEquals(0, screen.storeList.size());
    }

    @Test
    public void aCityIsLookedUpAndTheStoresNearItListed() throws Exception {
        NewOrderActivity screen = open();
        // The city's stores lead with 2001.
        search(screen, "Jersey City", "2001");
        assertEquals("2001", screen.storeList.get(0).getCode());
    }

    @Test
    public void anUnknownPostalCodeIsRefused() throws Exception {
        NewOrderActivity screen = open();
        EditText search = (EditText) screen.findViewById(R.id.locationSearchEditText);
        // A postal code the server does not know.
        search.setText("99999");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search's loading indicator is an alert dialog too.
        OrderingScreens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The error arrives as an alert dialog's message, not a toast, and the list stays empty.
        assertEquals("Error:Invalid zipcode or unrecognized postal code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, screen.storeList.size());
    }

    @Test
    public void aStoreWithoutAnOrderingRestaurantIsRefused() throws Exception {
        NewOrderActivity screen = open();
        RecyclerView stores = search(screen, "10001", "1003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(screen, stores, "1003").findViewById(R.id.contentLayout).performClick();
        OrderingScreens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Store 1003 has no ordering restaurant, so the tap ends in this toast and no basket id is
        // saved.
        assertEquals(screen.getString(R.string.external_store_number_not_found_text), ShadowToast.getTextOfLatestToast());
        assertEquals("", OrderingScreens.preferences().getStringValue("BasketID"));
    }

    @Test
    public void theStoresMapWindowStartsAnOrderThere() throws Exception {
        NewOrderActivity locator = open();
        RecyclerView stores = search(locator, "10001", "1003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The row's location icon, not its content area, leads to the map window screen.
        row(locator, stores, "1002").findViewById(R.id.locationIconLinearLayout).performClick();
        LocationInfoActivity screen = Robolectric.buildActivity(LocationInfoActivity.class, started(locator, LocationInfoActivity.class)).setup().get();
        // The main looper runs 200 ms ahead before the window's name view is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((View) screen.findViewById(R.id.infoNameTextView).getParent()).performClick();

        // Tapping the window creates a basket at 1002 and opens that store's menu.
        assertEquals("1002", started(screen, MenuActivity.class).getStringExtra("storeId"));
        JSONObject basket = OrderingScreens.call("GET", "/baskets/" + OrderingScreens.preferences().getStringValue("BasketID"), null);
        // The stored BasketID points to a basket whose vendor is 1002.
        assertEquals(1002, basket.getInt("vendorid"));
    }

    @Test
    public void theFavoritesButtonKeepsTheMembersFavoriteStores() throws Exception {
        // Store 1002 is made a favourite at the server before the locator opens.
        OrderingScreens.call("POST", "/users/" + token + "/favelocations/1002", null);
        NewOrderActivity screen = open();
        search(screen, "10001", "1003");
        // Favourite flags arrive after the list, so the test waits until one store carries the
        // flag.
        OrderingScreens.waitFor(() -> screen.storeList.stream().anyMatch(store -> store.isFaveStore()));

        // The favourites button narrows the list to favourite stores only, and every code left is
        // 1002.
        screen.findViewById(R.id.favoriteDisableIconImageView).performClick();
        assertEquals("1002", screen.storeList.get(0).getCode());
        assertTrue(screen.storeList.stream().allMatch(store -> store.getCode().equals("1002")));
    }

    /** Drags the popup's distance bar to the given stop, as a finger would. */
    static void drag(DiscreteSeekBar bar, int stop) {
        // The thumb radius is taken as a third of the bar's height, and the track runs one radius
        // in from each end; for a bar 300 wide and 30 high, radius is 10 and stop 3 lands at x =
        // 10 + 280 * 3 / 100 = 18.4.
        float radius = bar.getHeight() / 3f;
        float x = radius + (bar.getWidth() - 2 * radius) * stop / 100f;
        // Down and up at the same point, 50 ms apart and at the bar's vertical middle, act as a
        // tap that moves the thumb there.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void theDistanceFilterNarrowsTheSearchAndReopensAtTheAppliedDistance() throws Exception {
        NewOrderActivity screen = open();
        search(screen, "10001", "1003");
        screen.findViewById(R.id.locationFilterImageView).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The popup's views only get sizes once the main looper runs, and drag needs those sizes.
        shadowOf(Looper.getMainLooper()).idle();
        drag((DiscreteSeekBar) filter.findViewById(R.id.filterAlertMilesSeekBar), 3);
        filter.findViewById(R.id.filterAlertApplyTextView).performClick();

        // Downtown is at the postal code, Jersey City two miles away, Midtown three and Brooklyn four.
        OrderingScreens.waitFor(() -> screen.storeList.size() == 2);
        assertEquals("1001", screen.storeList.get(0).getCode());
        assertEquals("2001", screen.storeList.get(1).getCode());
        // The applied distance is saved as a string in the preferences.
        assertEquals("3", OrderingScreens.preferences().getStringValue("locationMaxDistance"));

        // 29 miles (29 / 100 * 100 is 28.99...) takes all four in again.
        screen.findViewById(R.id.locationFilterImageView).performClick();
        filter = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        drag((DiscreteSeekBar) filter.findViewById(R.id.filterAlertMilesSeekBar), 29);
        filter.findViewById(R.id.filterAlertApplyTextView).performClick();
        OrderingScreens.waitFor(() -> screen.storeList.size() == 4);
        assertEquals("29", OrderingScreens.preferences().getStringValue("locationMaxDistance"));

        // Reopened, the popup shows the applied distance, and applying it again keeps it.
        screen.findViewById(R.id.locationFilterImageView).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Both the progress and the label come from the saved 29, not from the bar's default.
        assertEquals(29, ((DiscreteSeekBar) again.findViewById(R.id.filterAlertMilesSeekBar)).getProgress());
        assertEquals("(Selected 1 - 29 miles)", ((TextView) again.findViewById(R.id.filterAlertSelectedMilesTextView)).getText().toString());
        again.findViewById(R.id.filterAlertApplyTextView).performClick();
        // Applying without a change keeps 29.
        assertEquals("29", OrderingScreens.preferences().getStringValue("locationMaxDistance"));
        // Applying again reruns the search, so the test waits for the list to refill and then
        // expects all four stores back.
        OrderingScreens.waitFor(() -> !screen.storeList.isEmpty());
        assertEquals(4, screen.storeList.size());
    }
}
