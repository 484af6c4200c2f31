/*
 * Drives the navigation drawer of MyAccountActivityDesign1 through its ListView adapter. Rows are
 * built with getView and matched on the text in android.R.id.text1. One test signs out through the
 * drawer and its confirm dialog, then checks the next screen and the saved card. The other checks
 * that a recycled row view does not keep the message badge. clickRow is package-visible and is
 * also used by the edit-profile tests.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawerActivityTest extends AccountScreenTest {

    @Test
    public void signOutFromTheDrawerForgetsTheCard() throws Exception {
        newMember();
        MyAccountActivityDesign1 screen = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        clickRow(screen, "Sign out");
        // the screen's own loads may still open and close progress dialogs after the confirm dialog
        waitFor(() -> confirmYes() != null);
        confirmYes().performClick();
        // The activity started after confirming must be HomeScreen, and the API must no longer
        // report a saved card for the app.
        Intent next = waitForNext(screen);
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertFalse(AppUtil.sPxAPI.hasSavedCard(app));
    }

    @Test
    public void aSectionRowShownInTheInboxRowsReusedViewCarriesNoCount() throws Exception {
        newMember();
        MyAccountActivityDesign1 screen = Robolectric.buildActivity(MyAccountActivityDesign1.class).setup().get();
        ListView drawer = screen.findViewById(R.id.list_slidermenu);
        ListAdapter rows = drawer.getAdapter();
        View inbox = null;
        int section = -1;
        // Each row is built fresh with a null convert view. The Messages row is kept as inbox. The
        // first other row whose text2 heading has text becomes section, and the section < 0 test
        // keeps later headings from replacing it. The test relies on both kinds of row being
        // present.
        for (int position = 0; position < rows.getCount(); position++) {
            View row = rows.getView(position, null, drawer);
            TextView title = row.findViewById(android.R.id.text1), heading = row.findViewById(android.R.id.text2);
            if (title != null && "Messages".equals(title.getText().toString())) {
                inbox = row;
            } else if (heading != null && heading.getText().length() > 0 && section < 0) {
                section = position;
            }
        }
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.tv_batchIcon).getVisibility());
        // the list hands the inbox row's view to a section row as it scrolls
        View reused = rows.getView(section, inbox, drawer);
        assertEquals(View.GONE, reused.findViewById(R.id.tv_batchIcon).getVisibility());
    }

    private static View confirmYes() {
        // getShownDialogs still lists dialogs after they close, so isShowing limits the search to
        // an open one. It returns null when no open dialog has the yes button, and the sign-out
        // test's waitFor keeps asking until one does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.confirm_yes_btn) != null) {
                return dialog.findViewById(R.id.confirm_yes_btn);
            }
        }
        return null;
    }

    /** Clicks the drawer row with the given title. */
    static void clickRow(DrawerActivity screen, String name) {
        ListView drawer = screen.findViewById(R.id.list_slidermenu);
        ListAdapter rows = drawer.getAdapter();
        // Every row whose title equals name exactly is clicked, with its position passed as the id
        // as well. With no match nothing is clicked and no error is raised.
        for (int position = 0; position < rows.getCount(); position++) {
            View row = rows.getView(position, null, drawer);
            TextView title = row.findViewById(android.R.id.text1);
            if (title != null && name.equals(title.getText().toString())) {
                drawer.performItemClick(row, position, position);
            }
        }
    }
}
