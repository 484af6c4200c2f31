/*
 * Each test drives one screen against the server and then checks both what the screen shows and
 * what the server holds for the basket, read back with OrderingScreens.call. The burger test uses
 * the item screen from OrderingScreens.openBurger. The coupon tests go through tapCoupon, which
 * opens the payment options via PaymentOptionActivity.start and taps the coupon row, and
 * applyCoupon, which then types and applies a code. Asynchronous answers are awaited with waitFor,
 * which pumps the main looper.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Rules the ordering screens rest on: a product whose option group is mandatory goes into a
 * basket only once one is chosen; a coupon code lowers the basket's total on the server until it
 * is taken off, one the server does not know is refused with the server's message, and none is
 * taken beside a reward.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingRulesTest {

    @Before
    public void setUp() throws Exception {
        // No member is signed in here, so baskets carry whatever token is saved; only the reward
        // test signs in.
        OrderingScreens.startServer();
    }

    @Test
    public void aBurgerGoesIntoTheBasketOnlyWithItsMandatorySide() throws Exception {
        final AddItemQuantityActivity screen = OrderingScreens.openBurger();
        PreferencesManager preferences = OrderingScreens.preferences();
        ExpandableListView options = (ExpandableListView) screen.findViewById(R.id.itemQuantityRecyclerView);

        screen.findViewById(R.id.buyNowButtonTextView).performClick();
        // The condition holds at once, so the loop is skipped and only the final idle() runs,
        // flushing the click's posted work so the dialog exists.
        OrderingScreens.waitFor(() -> true);

        assertEquals("Please select minimum 1 options for Side", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // openBurger cleared BasketID to an empty string, and it stays so because no basket was
        // made.
        assertEquals("", preferences.getStringValue("BasketID"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // With fries ticked the burger goes in.
        options.measure(0, 0);
        // Laying the list out creates its row views, without which getChildCount is zero; the 5000
        // px height lets rows below the first screenful be laid out too.
        options.layout(0, 0, 1080, 5000);
        for (int i = 0; i < options.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // Any row holding a view with the text is clicked, and if several match, each is
            // clicked.
            options.getChildAt(i).findViewsWithText(found, "Fries", View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                options.getChildAt(i).performClick();
            }
        }
        screen.findViewById(R.id.buyNowButtonTextView).performClick();
        // peek leaves the intent in place, so the test only waits for the screen to move on once
        // the basket exists.
        OrderingScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The saved BasketID now names the basket the screen created; its first product line is
        // read back.
        JSONObject line = OrderingScreens.call("GET", "/baskets/" + preferences.getStringValue("BasketID"), null).getJSONArray("products").getJSONObject(0);
        assertEquals("Fries", line.getJSONArray("choices").getJSONObject(0).getString("name"));
    }

    /** Opens the payment options as the basket's checkout does and taps the coupon option (the last). */
    private PaymentOptionActivity tapCoupon(JSONObject basket) throws Exception {
        // A bare Activity serves as the caller so the intent start() sends can be taken from it.
        Activity basketScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentOptionActivity.start(basketScreen, basket.getString("id"), false, CreateBasketJSON.fromJSON(basket), OrderingScreens.store());
        final PaymentOptionActivity screen = Robolectric.buildActivity(PaymentOptionActivity.class,
                shadowOf(basketScreen).getNextStartedActivity()).setup().get();
        final RecyclerView options = (RecyclerView) screen.findViewById(R.id.paymentOptionRecyclerView);
        // The coupon row is the fourth, index 3, so all four rows must be present before tapping.
        OrderingScreens.waitFor(() -> options.getAdapter().getItemCount() == 4);
        // The rows answer touches rather than clicks, so tap sends a down and an up at the row's
        // centre.
        OrderingScreens.tap(options, 3);
        return screen;
    }

    private PaymentOptionActivity applyCoupon(JSONObject basket, String code) throws Exception {
        final PaymentOptionActivity screen = tapCoupon(basket);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.couponAlertLayout).getVisibility());
        ((EditText) screen.findViewById(R.id.couponAlertEditText)).setText(code);
        screen.findViewById(R.id.couponAlertApplyTextView).performClick();
        // Either outcome ends the wait: a toast when the code is refused, or text in the coupon
        // total when it is taken.
        OrderingScreens.waitFor(() -> ShadowToast.shownToastCount() > 0
                || ((TextView) screen.findViewById(R.id.valueCouponTotalTextView)).length() > 0);
        return screen;
    }

    @Test
    public void aCouponLowersTheBasketsTotalUntilItIsTakenOff() throws Exception {
        // basketWith adds product 100101 with option 100121, since the first test shows that
        // product needs a choice.
        JSONObject basket = OrderingScreens.basketWith(100101);
        final PaymentOptionActivity screen = applyCoupon(basket, "fiveoff");

        JSONObject held = OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null);
        assertEquals(5.0, held.getDouble("coupondiscount"), 0.001);
        // The total drops by 5.0 × 1.08 = 5.40. The 0.011 tolerance allows a cent of rounding, so
        // a 9.18 basket must come back at about 3.78.
        assertEquals(basket.getDouble("total") - 5.0 * 1.08, held.getDouble("total"), 0.011);
        // The label shows the 5.00 discount itself, not the 5.40 taken off the total.
        assertEquals(": $5.00", ((TextView) screen.findViewById(R.id.valueCouponTotalTextView)).getText().toString());

        // The coupon option now offers to take it off.
        OrderingScreens.tap((RecyclerView) screen.findViewById(R.id.paymentOptionRecyclerView), 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deleteCouponAlertLayout).getVisibility());
        screen.findViewById(R.id.deleteCouponAlertDeleteImageView).performClick();
        final View couponRow = screen.findViewById(R.id.couponValueLayout);
        OrderingScreens.waitFor(() -> couponRow.getVisibility() == View.GONE);
        // With the coupon removed, the server's total is back to the basket's first total.
        assertEquals(basket.getDouble("total"), OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null).getDouble("total"), 0.001);
    }

    @Test
    public void anUnknownCouponIsRefusedWithTheServersMessage() throws Exception {
        JSONObject basket = OrderingScreens.basketWith(100101);
        applyCoupon(basket, "NOSUCHCODE");

        assertEquals("The coupon code is not valid", ShadowToast.getTextOfLatestToast());
        // The server sends an explicit JSON null for coupon, which org.json reads as
        // JSONObject.NULL, not Java null.
        assertEquals(JSONObject.NULL, OrderingScreens.call("GET", "/baskets/" + basket.getString("id"), null).get("coupon"));
    }

    @Test
    public void noCouponIsOfferedWhileARewardIsApplied() throws Exception {
        OrderingScreens.signInAsNew();
        JSONObject basket = OrderingScreens.basketWith(100101);
        String basketPath = "/baskets/" + basket.getString("id");
        // The path already holds a query, so call appends its key with "&"; the first scheme's
        // membership supplies the reward used below.
        JSONObject membership = OrderingScreens.call("GET", basketPath + "/loyaltyschemes?authtoken="
                + Utils.getAuthToken(RuntimeEnvironment.getApplication()), null).getJSONArray("schemes").getJSONObject(0).getJSONObject("membership");
        // The PUT's answer replaces the basket, so tapCoupon passes the checkout a basket that
        // already carries the reward.
        basket = OrderingScreens.call("PUT", basketPath + "/loyaltyrewards/byref", new JSONObject().put("membershipid", membership.getLong("id"))
                .put("references", new JSONArray().put(membership.getJSONArray("rewards").getJSONObject(0).getString("reference"))));
        PaymentOptionActivity screen = tapCoupon(basket);

        assertEquals("You can apply either Coupon or Reward", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the coupon entry hidden, unlike applyCoupon, which expects it shown.
        assertEquals(View.GONE, screen.findViewById(R.id.couponAlertLayout).getVisibility());
    }
}
