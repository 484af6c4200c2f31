package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

    /** Signs in with a new unregistered card, fills the pages and taps Register. */
    private SignUpActivityDesign1 register(String email, String password) throws Exception {
        UserFields card = new UserFields();
        card.setEmail(email);
        AppUtil.sPxAPI.createAndRegister(app, card, new AccountFields(), null,
                app.getResources().getStringArray(R.array.card_template_code)[0]); // signed in, no password yet
        AppUtil.saveStringToPrefs(app, "from", "fromLogin"); // the design-one landing's e-mail tile
        SignUpActivityDesign1 signUp = Robolectric.buildActivity(SignUpActivityDesign1.class,
                new Intent(app, SignUpActivityDesign1.class).putExtra("Add card", true)).setup().get();
        waitFor(() -> ((ListView) signUp.findViewById(R.id.perks)).getCount() > 0); // the enrolment config
        ((EditText) signUp.findViewById(R.id.firstName)).setText("Robin");
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        ((EditText) signUp.findViewById(R.id.conformPassword)).setText(password);
        assertFalse(signUp.findViewById(R.id.postalCode).isShown()); // a page-2 field
        tapNext(signUp);
        assertTrue(signUp.findViewById(R.id.postalCode).isShown() && !signUp.findViewById(R.id.firstName).isShown());
        ((EditText) signUp.findViewById(R.id.postalCode)).setText("10001");
        tapNext(signUp);
        assertWorded(signUp.findViewById(R.id.registerTextView));
        signUp.findViewById(R.id.registerTextView).performClick();
        return signUp;
    }

    /** Taps the Next the page shows: in the fields, or below them when the fields scroll. */
    private static void tapNext(SignUpActivityDesign1 signUp) {
        View next = signUp.findViewById(R.id.nextTextView);
        if (!next.isShown()) {
            next = signUp.findViewById(R.id.nextTextView_new);
        }
        assertWorded(next);
        next.performClick();
    }

    @Test
    public void anUnregisteredCardIsRegisteredThroughThePagesAndHomeOpens() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        assertEquals(app.getPackageName() + ".HomeActivity", waitForNext(register(email, MEMBER_PASSWORD)).getAction());
        signInElsewhere(email, MEMBER_PASSWORD);
    }

    @Test
    public void aPasswordTheServerRefusesIsMarkedOnTheFirstPage() throws Exception {
        SignUpActivityDesign1 signUp = register(UUID.randomUUID() + "@example.com", "abc12");
        TextView passwordError = signUp.findViewById(R.id.tv_password);
        waitFor(() -> passwordError.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.page_title_1), ((TextView) signUp.findViewById(R.id.pageTitleTextView)).getText().toString());
        assertEquals(app.getString(R.string.password_too_short), passwordError.getText().toString());
    }
}
