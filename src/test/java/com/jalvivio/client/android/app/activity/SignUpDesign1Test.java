package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** The design-one multi-page sign-up, as AddCard starts it for a card that is not registered yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpDesign1Test extends AccountScreenTest {

    @Test
    public void anUnregisteredCardIsRegisteredThroughThePagesAndHomeOpens() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        UserFields card = new UserFields();
        card.setEmail(email);
        AppUtil.sPxAPI.createAndRegister(app, card, new AccountFields(), null, app.getResources().getStringArray(R.array.card_template_code)[0]); // signed in, no password yet
        AppUtil.saveStringToPrefs(app, "from", "fromLogin"); // the design-one landing's e-mail tile
        SignUpActivityDesign1 signUp = Robolectric.buildActivity(SignUpActivityDesign1.class,
                new Intent(app, SignUpActivityDesign1.class).putExtra("Add card", true)).setup().get();
        waitFor(() -> ((ListView) signUp.findViewById(R.id.perks)).getCount() > 0); // the enrolment config
        ((EditText) signUp.findViewById(R.id.firstName)).setText("Robin");
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(MEMBER_PASSWORD);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(MEMBER_PASSWORD);
        signUp.findViewById(R.id.nextTextView_new).performClick();
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        signUp.findViewById(R.id.nextTextView_new).performClick();
        signUp.findViewById(R.id.registerTextView).performClick();
        assertEquals(app.getPackageName() + ".HomeActivity", waitForNext(signUp).getAction());
        signInElsewhere(email, MEMBER_PASSWORD);
    }
}
