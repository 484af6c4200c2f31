package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** Paying a restaurant check by phone at a store the member checked in at, then the payment history. */
@RunWith(RobolectricTestRunner.class)
public class PayByMobileTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        Member.saveCard();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void openCheckIsPaidAndListedInThePastPayments() throws Exception {
        Store store = AppUtil.sPxAPI.nearbyLocationsForPostalCode(app, "10001", 10.0, 1L, null).get(0);
        CheckinReply checkIn = AppUtil.sPxAPI.checkIn(app, store);
        PBMOpenCheckActivity check = Robolectric.buildActivity(PBMOpenCheckActivity.class, new Intent(app, PBMOpenCheckActivity.class)
                .putExtra("checkInCode", checkIn.getShortCardNumber()).putExtra("storeCode", store.getCode())
                .putExtra("storeName", store.getName()).putExtra("title", "Pay")).setup().get();
        // The pay button shows the amount once the open check is loaded.
        TextView pay = check.findViewById(R.id.btnPayByCheck);
        Member.await(() -> pay.isClickable() && pay.getText().toString().contains(app.getString(R.string.pbm_currency_sign)));
        check.findViewById(R.id.btnPayByCheck).performClick();

        Member.await(() -> shadowOf(check).peekNextStartedActivity() != null);
        Intent success = shadowOf(check).getNextStartedActivity();
        assertEquals(PBMSuccessActivity.class.getName(), success.getComponent().getClassName());

        PBMTransactionListActivity history = Robolectric.buildActivity(PBMTransactionListActivity.class,
                new Intent(app, PBMTransactionListActivity.class)).setup().get();
        RecyclerView payments = history.findViewById(R.id.recentOrderRecyclerView);
        Member.await(() -> payments.getAdapter() != null && payments.getAdapter().getItemCount() > 0);
    }

    @Test
    public void checkInCodeIsShownAsACode() throws Exception {
        Store store = AppUtil.sPxAPI.nearbyLocationsForPostalCode(app, "10018", 10.0, 1L, null).get(0);
        CheckinReply checkIn = AppUtil.sPxAPI.checkIn(app, store);
        QrCheckinDesign1 screen = Robolectric.buildActivity(QrCheckinDesign1.class, new Intent(app, QrCheckinDesign1.class)
                .putExtra("checkincode", checkIn.getShortCardNumber()).putExtra("auto_interval", 60000L).putExtra("title", "Check in")).setup().get();
        Member.await(() -> ((ImageView) screen.findViewById(R.id.imgqrcode)).getDrawable() != null);
    }
}
