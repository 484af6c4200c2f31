/*
 * Drives the store locator screens under Robolectric as a signed-in member. Typing into the search
 * field and firing the keyboard's search action fills the RecyclerView, and the intent a tapped
 * row starts is used to build the details activity. The location cases grant both location
 * permissions, enable the GPS provider on the shadow LocationManager and feed it a simulated fix,
 * either before the list opens or after it, so nearby stores are checked in both orders. Each
 * screen is rebuilt from the intent captured through shadowOf, so one screen's output becomes the
 * next screen's input.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

    private Application app;

    /**
     * Runs before every test, so each activity opens for a signed-in member, and all tests share
     * the one Robolectric application read here.
     */
    @Before
    public void signIn() throws Exception {
        Member.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void postalSearchListsTheStoreAndOpensItsDetails() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        LocationsList list = Robolectric.buildActivity(LocationsList.class, new Intent(app, LocationsList.class)).setup().get();
        // The distance spinner's label says what its number is.
        assertEquals("Miles", ((TextView) list.findViewById(R.id.filetrLabel)).getText().toString());
        EditText search = list.findViewById(R.id.ed_Search);
        search.setText("10001");
        // The search starts from the editor action, the same action the keyboard's search key
        // sends, so the text has to be set before it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView stores = list.findViewById(R.id.recyclerView);
        // Results arrive asynchronously, so the test waits for an adapter with at least one row
        // before it checks the layout or clicks.
        Member.await(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        // The list has the room above the bottom bar, whose buttons sit below it.
        Rect shown = new Rect();
        Rect bar = new Rect();
        // getGlobalVisibleRect returns false for a view wholly off screen, so this check also
        // proves the list is visible and gets a non-empty height.
        assertTrue(stores.getGlobalVisibleRect(shown) && shown.height() > 0);
        // The list's bottom edge must not pass the bar's top edge, so the bar's buttons never
        // cover the last rows.
        assertTrue(list.findViewById(R.id.bottombar).getGlobalVisibleRect(bar) && shown.bottom <= bar.top);
        // An exact 1080x1920 measure and layout makes the RecyclerView create its row views, so
        // getChildAt(0) has a row to click.
        stores.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        stores.layout(0, 0, 1080, 1920);
        stores.getChildAt(0).performClick();

        // The click only records the started intent on the shadow; building LocationsDetails from
        // that intent checks the extras the list hands on.
        LocationsDetails details = Robolectric.buildActivity(LocationsDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView description = details.findViewById(R.id.location_description_textview);
        assertTrue(description.getText().toString(), description.getText().toString().contains("1001 Main St"));
        // Call dials the store's own number.
        details.findViewById(R.id.location_details_call_btn).performClick();
        // The dial intent carries a tel: URI built from the store's phone number as the server
        // returned it.
        assertEquals("tel:555-01001", shadowOf(details).getNextStartedActivity().getDataString());
        // Order online opens the ordering site in the phone's browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // Registering an activity with a browsable, default http filter in the shadow package
        // manager gives the order-online intent a handler to resolve to, as a phone's browser
        // would.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        details.findViewById(R.id.location_details_order_online_btn).performClick();
        // The expected address is the ordering path on the loopback server the tests talk to.
        assertEquals("http://127.0.0.1:18080/loyalty/web/olo/guest", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void stateSearchWithLocationOnListsThatStatesStores() throws Exception {
        // Permissions, the enabled provider and the fix are all in place before the activity is
        // built, so they exist from its first lifecycle callbacks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        LocationsList list = Robolectric.buildActivity(LocationsList.class, new Intent(app, LocationsList.class)).setup().get();
        RecyclerView stores = list.findViewById(R.id.recyclerView);
        // The stores around the member are listed first.
        Member.await(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 1);
        // Pending background work is finished first, so nothing from the location load is still
        // running when the state search starts.
        Member.finishBackgroundTasks();
        EditText search = list.findViewById(R.id.ed_Search);
        search.setText("NJ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching "NJ" must narrow the list to exactly one row, whose name is then read after a
        // layout creates it.
        Member.await(() -> stores.getAdapter().getItemCount() == 1);
        stores.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        stores.layout(0, 0, 1080, 1920);
        assertEquals("Jersey City", ((TextView) stores.getChildAt(0).findViewById(R.id.location_name)).getText().toString());
    }

    @Test
    public void aFixArrivingWhileWaitingListsTheStoresAround() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Here the activity opens with GPS enabled but no fix delivered yet, and its background
        // work is drained before the fix is sent.
        LocationsList list = Robolectric.buildActivity(LocationsList.class, new Intent(app, LocationsList.class)).setup().get();
        Member.finishBackgroundTasks();
        RecyclerView stores = list.findViewById(R.id.recyclerView);
        // No fix yet: the stores around come with the first one.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        here.setTime(System.currentTimeMillis());
        // The fix arrives only after the list has settled, so rows can only come from the list
        // handling a late location.
        shadowOf(locationManager).simulateLocation(here);
        Member.await(() -> stores.getAdapter().getItemCount() > 1);
    }
}
