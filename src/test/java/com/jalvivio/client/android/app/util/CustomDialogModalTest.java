/*
 * Drives CustomDialogModal through both of its listener styles and checks the date-order parsing
 * and minimum-date handling behind the date picker. After each newInstance the tests idle the main
 * looper, so the queued work that shows the dialog runs before any view is looked up. The delete
 * test's lambda receives the clicked view id, the dialog and the button label. The confirmation
 * test uses OnDialogClickListener with separate positive and negative callbacks.
 */
package com.jalvivio.client.android.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogModalTest {

    @Test
    public void deleteDialogReportsThePressedButtonAndItsLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        CustomDialogModal modal = CustomDialogModal.newInstance(activity, "", "Delete card", "YES", "NO",
                CustomDialogModal.DialogType.ALERTDELETE, (id, dialog, text) -> {
                    clicks.add(id + ":" + text);
                    dialog.dismiss();
                });
        shadowOf(Looper.getMainLooper()).idle();
        View root = modal.getDialog().findViewById(R.id.modal_container);
        assertEquals("Delete card", ((TextView) root.findViewById(R.id.body)).getText().toString());
        // The ALERTDELETE type hides default_layout while the body and the YES/NO buttons show.
        assertEquals(View.GONE, root.findViewById(R.id.default_layout).getVisibility());
        assertEquals("YES", ((TextView) root.findViewById(R.id.confirm_yes_btn)).getText().toString());

        root.findViewById(R.id.confirm_yes_btn).performClick();
        // The reported id is the button's own R.id, joined here with its label YES.
        assertEquals(R.id.confirm_yes_btn + ":YES", clicks.get(0));
        // The dialog is closed because the listener dismissed it.
        assertTrue(!modal.getDialog().isShowing());
    }

    @Test
    public void agreeOrDeclineListenerHearsNoAsNegative() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        CustomDialogModal modal = CustomDialogModal.newInstance(activity, "Verify email", "Send the email again?", "YES", "NO",
                CustomDialogModal.DialogType.ALERTCONFIRMATION, new CustomDialogModal.OnDialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        answers.add("yes");
                    }

                    @Override
                    public void onNegativeClick() {
                        answers.add("no");
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing NO runs onNegativeClick only. onPositiveClick never fires, so the list holds
        // just "no".
        modal.getDialog().findViewById(R.id.confirm_no_btn).performClick();
        assertEquals("[no]", answers.toString());
        // This listener never calls dismiss, so the modal closes by itself after a negative click.
        assertTrue(!modal.getDialog().isShowing());
    }

    @Test
    public void datePickerOrderFollowsThePattern() {
        // The order in which the month, day and year letters appear in the pattern gives the
        // picker's column order.
        assertArrayEquals(new char[]{'M', 'd', 'y'}, ICU.getDateFormatOrder("MMM dd, yyyy"));
        assertArrayEquals(new char[]{'d', 'M', 'y'}, ICU.getDateFormatOrder("d 'de' MMMM 'de' y"));
        // In y/LL/dd the result is y, M, d, so L is read as a month letter.
        assertArrayEquals(new char[]{'y', 'M', 'd'}, ICU.getDateFormatOrder("y/LL/dd"));
    }

    @Test
    public void datePickerKeepsItsMinimumThroughAConfigurationChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppDatePicker picker = new AppDatePicker(activity);
        Calendar today = Calendar.getInstance();
        picker.setMinDate(today.getTimeInMillis());
        // The minimum is set before the configuration change and must survive it.
        picker.onConfigurationChanged(activity.getResources().getConfiguration());
        // a day a year back is before the minimum and is moved up to it
        picker.updateDate(today.get(Calendar.YEAR) - 1, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // A date a year before the minimum is pulled up to the minimum, so the year reads as the
        // current one.
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
    }
}
