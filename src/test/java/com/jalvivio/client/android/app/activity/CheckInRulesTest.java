package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.api.CheckinReply;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How long a timed check-in code holds on the check-in screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckInRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCheckInCodeCountsDownAndThenOffersANewCheckIn() throws Exception {
        // A countdown an earlier screen of this process left running would be picked up instead of this code
        QrCheckinDesign1.isCheckInTimerRunning = false;
        QrCheckinDesign1.stringTimerHashMap = null;
        Member.joinAsNew(new UserFields());
        CheckinReply reply = AppUtil.sPxAPI.checkIn(app, null);
        // as the home screen's check-in opens it: the code, how long it holds, the configured store group
        QrCheckinDesign1 screen = Robolectric.buildActivity(QrCheckinDesign1.class, new Intent(app, QrCheckinDesign1.class)
                .putExtra("checkincode", reply.getShortCardNumber()).putExtra("auto_interval", 2000L)
                .putExtra("GroupCode", AppUtil.getLocationStoreGroupCode(app))).setup().get();
        TextView code = screen.findViewById(R.id.checkincodetext);
        TextView validity = screen.findViewById(R.id.codevalidtext);

        Member.await(() -> validity.getText().toString().startsWith(app.getString(R.string.codevalidtext)));
        assertEquals(app.getString(R.string.checkincodetext) + " " + reply.getShortCardNumber(), code.getText().toString());
        assertEquals(android.graphics.Color.WHITE, code.getCurrentTextColor()); // readable on its panel, though disabled
        // The code image is sized by the screen: three quarters of its smaller side, large enough to scan.
        Point size = new Point();
        screen.getWindowManager().getDefaultDisplay().getSize(size);
        ImageView image = screen.findViewById(R.id.imgqrcode);
        assertEquals(Math.min(size.x, size.y) * 3 / 4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        Member.await(() -> app.getString(R.string.codeexpired).equals(code.getText().toString()));
        assertEquals(app.getString(R.string.taptocheckin), validity.getText().toString());
    }
}
