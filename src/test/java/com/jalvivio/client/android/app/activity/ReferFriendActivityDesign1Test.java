package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReferFriendActivityDesign1Test {

    @Test
    public void anAddedRecipientIsReferredAndRecorded() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        int before = referralCount(app);
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();

        activity.showBottomSheetAddNowDialog();
        Dialog addNow = ShadowDialog.getLatestDialog();
        ((EditText) addNow.findViewById(R.id.et_email)).setText("friend@example.com");
        addNow.findViewById(R.id.btn_add).performClick();
        activity.showOptionsSheet();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        options.measure(0, 0);
        options.layout(0, 0, 1080, 1920);
        options.findViewHolderForAdapterPosition(1).itemView.performClick();

        Member.await(() -> activity.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        assertEquals(before + 2, referralCount(app));
    }

    @Test
    public void aReferralByTextCarriesTheLink() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        // Taps "Text a friend", the first action.
        RecyclerView actions = activity.findViewById(R.id.actionsControlRecyclerView);
        actions.measure(0, 0);
        actions.layout(0, 0, 1080, 1920);
        View text = actions.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        actions.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, text.getLeft() + 5, text.getTop() + 5, 0));
        actions.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, text.getLeft() + 5, text.getTop() + 5, 0));

        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("\nhttp://127.0.0.1:18080/loyalty/web/refer/REF003000"));
    }

    /** The stand-in's count of the member's referrals, after one more sent directly. */
    private static int referralCount(Application app) throws Exception {
        return AppUtil.sPxAPI.addreferral(app, "member@example.com", Collections.singletonList("other@example.com"), "", null)
                .getInt("referralCount");
    }
}
