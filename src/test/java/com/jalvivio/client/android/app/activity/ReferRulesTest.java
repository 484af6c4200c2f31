/*
 * Opens the refer-a-friend activity for a signed-in member, shows its add-now bottom sheet and
 * checks how the email field is refused when it is empty, malformed or already added. An accepted
 * address closes the sheet, so the repeat is tried in a second sheet opened from the same
 * activity.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Which addresses the refer-a-friend sheet takes as recipients. */
@RunWith(RobolectricTestRunner.class)
public class ReferRulesTest {

    @Test
    public void anEmptyAMalformedOrARepeatedAddressIsNotAdded() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        // Each call shows a new dialog, and ShadowDialog.getLatestDialog returns the most recent
        // one, so the sheet is fetched right after it is shown.
        activity.showBottomSheetAddNowDialog();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText email = sheet.findViewById(R.id.et_email);

        // With the field still empty, the click gives the add_now_provide toast instead of adding
        // anything.
        sheet.findViewById(R.id.btn_add).performClick();
        assertEquals(app.getString(R.string.add_now_provide), Member.toast());
        // "pal@example" has nothing after the domain name, and the test expects the email
        // validation toast while the sheet stays open.
        email.setText("pal@example");
        sheet.findViewById(R.id.btn_add).performClick();
        assertEquals(app.getString(R.string.email_validation_text), Member.toast());
        assertTrue(sheet.isShowing());

        // A complete address is accepted, and the sheet closes.
        email.setText("pal@example.com");
        sheet.findViewById(R.id.btn_add).performClick();
        assertFalse(sheet.isShowing());
        // The same address is typed into a fresh sheet. This refusal shows the alert layout
        // instead of a toast, and the sheet stays open.
        activity.showBottomSheetAddNowDialog();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_email)).setText("pal@example.com");
        again.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_alert_layout).getVisibility());
        assertTrue(again.isShowing());
    }
}
