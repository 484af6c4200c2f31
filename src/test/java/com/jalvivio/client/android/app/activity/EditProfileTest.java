package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditProfileTest extends AccountScreenTest {

    @Test
    public void designOneSavesTheNewName() throws Exception {
        saves(EditAccountActivityDesign1.class, R.id.btn_save);
    }

    @Test
    public void classicSavesTheNewName() throws Exception {
        saves(EditAccount.class, R.id.do_submit);
    }

    /** Opens the screen as the drawer's "editaccount" row does, changes the first name and saves. */
    private void saves(Class<? extends Activity> screenClass, int save) throws Exception {
        newMember();
        Activity screen = Robolectric.buildActivity(screenClass,
                new Intent(app, screenClass).putExtra("title", "Edit profile")).setup().get();
        EditText firstName = screen.findViewById(R.id.firstName);
        waitFor(() -> "Alex".equals(firstName.getText().toString()));
        firstName.setText("Jordan");
        screen.findViewById(save).performClick();
        assertEquals("Changes Saved", waitForToast());
        assertEquals("Jordan", AppUtil.sPxAPI.getUserInformation(app, null).getFields().getFirstName());
    }
}
