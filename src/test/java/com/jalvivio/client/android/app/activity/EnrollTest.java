package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnrollTest extends AccountScreenTest {

    @Test
    public void theFormEnrolsANewMember() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        Enroll enroll = Robolectric.buildActivity(Enroll.class).setup().get();
        assertTrue(enroll.findViewById(R.id.firstName).isShown() && !enroll.findViewById(R.id.address1).isShown());
        ((EditText) enroll.findViewById(R.id.firstName)).setText("Robin");
        ((EditText) enroll.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) enroll.findViewById(R.id.email)).setText(email);
        ((EditText) enroll.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        // a tapped perk row shows itself checked
        ListView perks = enroll.findViewById(R.id.perks);
        waitFor(() -> perks.getChildCount() > 0);
        perks.performItemClick(perks.getChildAt(0), 0, perks.getItemIdAtPosition(0));
        assertTrue(((Checkable) perks.getChildAt(0)).isChecked());
        assertWorded(enroll.findViewById(R.id.enroll_do_next));
        enroll.findViewById(R.id.enroll_do_next).performClick();
        assertNotNull(waitForNext(enroll));
        signInElsewhere(email, MEMBER_PASSWORD);
    }
}
