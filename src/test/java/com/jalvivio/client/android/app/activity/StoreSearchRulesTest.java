/*
 * Checks how the store search treats two inputs: a city name, which must list stores with the
 * first row named after that city, and a postal code the server rejects, which must raise an error
 * dialog. Each test opens a fresh LocationsList as a signed-in member, searches through the search
 * helper and then waits for the asynchronous answer.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the store search reads what the member types: a city name, or a postal code the server does not know. */
@RunWith(RobolectricTestRunner.class)
public class StoreSearchRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocationsList list;

    @Before
    public void open() throws Exception {
        Member.signIn();
        list = Robolectric.buildActivity(LocationsList.class, new Intent(app, LocationsList.class)).setup().get();
    }

    /**
     * Mirrors a member typing and pressing search: the text is set first so the editor action
     * reads the new text.
     */
    private void search(String text) {
        EditText search = list.findViewById(R.id.ed_Search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aCityNameListsTheStoresAroundIt() throws Exception {
        search("Brooklyn");
        RecyclerView stores = list.findViewById(R.id.recyclerView);
        Member.await(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        stores.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 1080x1920 makes the RecyclerView create row views, so
        // getChildAt(0) is not null.
        stores.layout(0, 0, 1080, 1920);
        assertEquals("Brooklyn", ((TextView) stores.getChildAt(0).findViewById(R.id.location_name)).getText().toString());
    }

    @Test
    public void anUnknownPostalCodeIsRefused() throws Exception {
        search("99999");
        // The refusal comes as a DialogFragment added under the tag "Modelpoup"; the test waits
        // because the server answers asynchronously.
        Member.await(() -> list.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        DialogFragment dialog = (DialogFragment) list.getFragmentManager().findFragmentByTag("Modelpoup");
        // The whole body text is compared, including the "Error:" prefix with no space after it.
        assertEquals("Error:Invalid zipcode or unrecognized postal code",
                ((TextView) dialog.getDialog().findViewById(R.id.body)).getText().toString());
    }
}
