/*
 * Drives the item screen and its sub-choice screen together under Robolectric, against the server
 * that OrderingScreens starts. Each test opens the burger item screen and taps the "Side Salad"
 * option row through tapRow. It then builds a SubCategoryActivity from the intent the item screen
 * started for a result. The first test hands the sub-choice screen's result back by hand and reads
 * the server's basket. The other two check the sub-choice list itself: once after LargeDataHandler
 * is cleared, and once after two taps in the same group.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.helper.LargeDataHandler;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * An option with options of its own: tapping it on the item screen opens its sub-choices, the
 * one picked there comes back to the item screen and goes into the basket with the option.
 */
@RunWith(RobolectricTestRunner.class)
public class SubCategoryTest {

    /**
     * Runs before each test, because every test here opens screens through OrderingScreens against
     * that server.
     */
    @Before
    public void setUp() throws Exception {
        OrderingScreens.startServer();
    }

    /** Clicks the row of the list that shows the text. */
    private static void tapRow(ExpandableListView list, String text) {
        // An adapter view creates row views only during layout, so an unattached list has no
        // children until it is measured and laid out. The fixed 1080 by 5000 frame gives room for
        // many rows; any row that falls below 5000 pixels gets no view and cannot be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // Every child whose subtree shows the text is clicked. FIND_VIEWS_WITH_TEXT matches a
        // substring and ignores case, so a text found in several rows clicks each of them. A text
        // found in no row clicks nothing, and the test fails only at a later assert.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void aSaladsDressingPickedOnItsSubChoicesGoesIntoTheBasket() throws Exception {
        final AddItemQuantityActivity screen = OrderingScreens.openBurger();
        PreferencesManager preferences = OrderingScreens.preferences();
        ExpandableListView options = (ExpandableListView) screen.findViewById(R.id.itemQuantityRecyclerView);

        tapRow(options, "Side Salad");
        // Robolectric records the activity the tap started instead of launching it, and this call
        // takes that record.
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SubCategoryActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The sub-choice screen is built from the very intent the item screen sent, so it sees
        // only the extras put there.
        SubCategoryActivity subChoices = Robolectric.buildActivity(SubCategoryActivity.class, opened.intent).setup().get();
        ExpandableListView dressings = (ExpandableListView) subChoices.findViewById(R.id.subCategoryRecyclerView);
        tapRow(dressings, "Ranch");
        ArrayList<View> calories = new ArrayList<>(); // each dressing reads its calories with the separator
        // The match is a substring match, so both dressing rows count when each shows this
        // calories text.
        dressings.findViewsWithText(calories, "Adds 0 - 100Cal", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, calories.size());
        subChoices.findViewById(R.id.addItemButton).performClick();
        // Separately built activities do not pass results to each other, so the sub-choice
        // screen's result code and intent are handed to the item screen by hand. This has to
        // happen before the buy tap, so that the picked dressing is part of the order.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(subChoices).getResultCode(), shadowOf(subChoices).getResultIntent());

        screen.findViewById(R.id.buyNowButtonTextView).performClick();
        // The basket is created and the item added by two answers in turn.
        OrderingScreens.waitFor(() -> !preferences.getStringValue("BasketID").isEmpty() && OrderingScreens.call("GET",
                "/baskets/" + preferences.getStringValue("BasketID"), null).getJSONArray("products").length() > 0);
        JSONArray choices = OrderingScreens.call("GET", "/baskets/" + preferences.getStringValue("BasketID"), null)
                .getJSONArray("products").getJSONObject(0).getJSONArray("choices");
        // The option comes first in the choices and its sub-choice second.
        assertEquals("Side Salad", choices.getJSONObject(0).getString("name"));
        assertEquals("Ranch", choices.getJSONObject(1).getString("name"));
    }

    @Test
    public void subChoicesRestoredInANewProcessOpenEmpty() throws Exception {
        AddItemQuantityActivity screen = OrderingScreens.openBurger();
        tapRow((ExpandableListView) screen.findViewById(R.id.itemQuantityRecyclerView), "Side Salad");
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A new process holds none of the lists the intent's keys name.
        LargeDataHandler.clearObject();
        SubCategoryActivity subChoices = Robolectric.buildActivity(SubCategoryActivity.class, opened).setup().get();
        // Zero groups shows that the screen still opened, with an empty list rather than a crash.
        assertEquals(0, ((ExpandableListView) subChoices.findViewById(R.id.subCategoryRecyclerView)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aPickOneGroupKeepsOnlyTheLastDressingTapped() throws Exception {
        AddItemQuantityActivity screen = OrderingScreens.openBurger();
        tapRow((ExpandableListView) screen.findViewById(R.id.itemQuantityRecyclerView), "Side Salad");
        SubCategoryActivity subChoices = Robolectric.buildActivity(SubCategoryActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        ExpandableListView dressings = (ExpandableListView) subChoices.findViewById(R.id.subCategoryRecyclerView);
        tapRow(dressings, "Ranch");
        // Both dressings belong to one pick-one group, so this second tap should replace the first
        // tap's pick.
        tapRow(dressings, "Vinaigrette");
        // Laying out again makes the row views show the checked state left by the taps.
        dressings.measure(0, 0);
        dressings.layout(0, 0, 1080, 5000);
        ArrayList<String> checked = new ArrayList<>();
        for (int i = 0; i < dressings.getChildCount(); i++) {
            CheckBox box = (CheckBox) dressings.getChildAt(i).findViewById(R.id.checkBox);
            // Rows without a checkbox, such as group headers, are skipped.
            if (box != null && box.isChecked()) {
                checked.add(((TextView) dressings.getChildAt(i).findViewById(R.id.subCategoryNameTextView)).getText().toString());
            }
        }
        // Comparing the string form checks two things at once: that exactly one box is ticked and
        // that it is Vinaigrette.
        assertEquals("[Vinaigrette]", checked.toString());
    }
}
