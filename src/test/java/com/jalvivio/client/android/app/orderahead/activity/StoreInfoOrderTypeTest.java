/*
 * Seeds NewOrderActivity.storeLocalResponseList with one entry for store 1001 that holds two
 * responses: the ordering server's restaurant, marked OlO, and a catering store fetched through
 * CateringTest, marked MM. It then opens store info for that store. Tapping the third store action
 * opens the shared GridBottomSheet, whose tiles are laid out and checked. Tapping catering should
 * start the catering details screen, save the chosen order type and switch the current API
 * provider to MM.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.StoreResponseDatabase;
import com.jalvivio.client.android.app.orderahead.helper.GridBottomSheet;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Ordering from store info at a store the locator kept with both back ends (catering on): the
 * order-type sheet opens, and the catering tile saves the chosen type and opens the catering details
 * of the catering restaurant.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoOrderTypeTest {

    @Test
    public void theCateringTileSavesTheTypeAndOpensCateringDetails() throws Exception {
        OrderingScreens.startServer();
        // An access token from the catering back end, needed to fetch the catering store.
        JSONObject token = CateringTest.get("monkeytoken?client_id=app&client_secret=secret");
        JSONObject cateringStore = new JSONObject().put("apiProviderType", "MM").put("restaurants",
                new JSONArray().put(CateringTest.get("stores/EXT1001?access_token=" + token.getString("access_token"))));
        // The list is static, so it is cleared first to drop entries left by other tests.
        NewOrderActivity.storeLocalResponseList.clear();
        // The ordering response comes before the catering one, the same order the tiles are
        // expected in.
        NewOrderActivity.storeLocalResponseList.add(new StoreResponseDatabase("1001", true, new JSONArray()
                .put(OrderingScreens.call("GET", "/restaurants/byref/1001", null).put("apiProviderType", "OlO")).put(cateringStore)));
        Activity locator = Robolectric.buildActivity(Activity.class).setup().get();
        StoreInfoActivity.start(locator, OrderingScreens.store(), "1001", "1001", true, false);
        StoreInfoActivity screen = Robolectric.buildActivity(StoreInfoActivity.class, shadowOf(locator).getNextStartedActivity()).setup().get();

        // The order action, after call and directions, all three side by side on screen.
        RecyclerView actions = (RecyclerView) screen.findViewById(R.id.storeActionsRecyclerView);
        OrderingScreens.tap(actions, 2);
        // The sheet's dialog is read from a static field on GridBottomSheet once the sheet is
        // open.
        RecyclerView tiles = (RecyclerView) GridBottomSheet.bottomSheetDialog.findViewById(R.id.orderServiceTypeGridView);
        // Exact 1080x1920 specs, so the grid creates view holders for both tiles.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        assertEquals(2, tiles.getAdapter().getItemCount());
        // Takeout, then catering, each shown by its own placeholder with its word.
        ImageView takeout = (ImageView) tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentImageView);
        ImageView catering = (ImageView) tiles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contentImageView);
        // getCreatedFromResId confirms which drawable resource each tile loaded.
        assertEquals(R.drawable.ordertype_takeout, shadowOf(takeout.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ordertype_catering, shadowOf(catering.getDrawable()).getCreatedFromResId());
        catering.performClick();

        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(CateringDetailsScreenActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the catering store's own id, not the code 1001.
        assertEquals("mm-store-1", details.getStringExtra("storeId"));
        assertEquals("1001", ((Store) details.getSerializableExtra("store")).getCode());
        assertEquals("mm-store-1", Utils.getOrderServiceTypeObject(screen).getRestaurant().getId());
        // Choosing catering also switches the process-wide provider to MM.
        assertEquals(ApiProvider.Provider.MM, ApiProvider.getApiCurrentProvider());
    }
}
