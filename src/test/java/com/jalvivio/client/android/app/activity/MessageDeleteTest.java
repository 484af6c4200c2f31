/*
 * Checks that a newly joined member's one server message can be deleted from the design1 inbox
 * with a long press, the delete button and a confirming dialog. heldMessages counts the messages
 * on the server, and the recycler's adapter gives the rows on screen; the test waits on both
 * before and after. The recycler must be measured and laid out before its view holders can be
 * looked up and their children compared by position.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The design1 inbox deletes the message the member holds down, once confirmed. */
@RunWith(RobolectricTestRunner.class)
public class MessageDeleteTest {

    /**
     * Asks the API for the signed-in member's messages by username and returns the length of the
     * "messages" array; any exception is rethrown unchecked, so the helper can be called inside
     * the await lambdas without a catch.
     */
    private static int heldMessages(Application app) {
        try {
            return AppUtil.sPxAPI.getMyMessages(app, AppUtil.sPxAPI.getTokenInfo().getUsername()).getJSONArray("messages").length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aLongPressedMessageIsDeletedAfterConfirming() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Member.joinAsNew(new UserFields());
        // A freshly joined member starts with exactly one message on the server.
        assertEquals(1, heldMessages(app));
        MyMessageActivityDesign1 inbox = Robolectric.buildActivity(MyMessageActivityDesign1.class,
                new Intent(app, MyMessageActivityDesign1.class).putExtra("title", "Inbox")).setup().get();
        RecyclerView rows = inbox.findViewById(R.id.recycler_view);
        // The adapter counts two rows while the server holds one message; the end of the test
        // expects both counts to fall to zero.
        Member.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // Lays out at a fixed 1080 by 1920 so the rows get real sizes; without it,
        // findViewHolderForAdapterPosition finds no holder and every width is zero.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // A message's text stands beside its picture, within the row.
        ViewGroup row = (ViewGroup) rows.findViewHolderForAdapterPosition(1).itemView;
        View message = row.findViewById(R.id.tv_my_meaasge);
        Rect text = new Rect(0, 0, message.getWidth(), message.getHeight());
        // Moves the text's bounds into the row's coordinates, so they can be compared with the
        // picture's right edge and the row's width.
        row.offsetDescendantRectToMyCoords(message, text);
        assertTrue(text.left >= row.findViewById(R.id.imgMessageItems).getRight() && text.right <= row.getWidth());

        // The long press is what makes btn_delete visible, so it must come before the visibility
        // check.
        rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        View delete = inbox.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The confirmation is a DialogFragment added under the tag "Modelpoup"; the test waits
        // until it is attached before tapping its yes button.
        Member.await(() -> inbox.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        ((DialogFragment) inbox.getFragmentManager().findFragmentByTag("Modelpoup")).getDialog().findViewById(R.id.confirm_yes_btn).performClick();

        // Deletion must reach both the server and the list, so the wait ends only when each
        // reports zero.
        Member.await(() -> heldMessages(app) == 0 && rows.getAdapter().getItemCount() == 0);
    }
}
