/*
 * Builds two wallet groups in memory, a points wallet with one expiring child and a stored-value
 * wallet with none, and checks the views CustomExpandableListAdapter makes for them. No server or
 * activity is used; the application context and a FrameLayout parent are enough to inflate the
 * group and child rows.
 */
package com.jalvivio.client.android.app.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MyAccountModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomExpandableListAdapterTest {

    @Test
    public void walletGroupsShowBalanceAndExpirations() {
        Context context = RuntimeEnvironment.getApplication();
        MyAccountModel points = new MyAccountModel();
        points.setName("Points");
        points.setBalance("120");
        points.setWalletCode("7");
        MyAccountModel.MyAccountChildModel expiring = new MyAccountModel.MyAccountChildModel();
        // The adapter splits this text at the colon: "5" goes to the amount view and the words
        // after the colon and space go to the expiration view.
        expiring.setExpiration("5: Expire on 01-Jan-2027");
        points.setMyAccountChildModels(Collections.singletonList(expiring));
        MyAccountModel stored = new MyAccountModel();
        stored.setName("Stored Value");
        stored.setBalance("12.75");
        stored.setWalletCode("2");
        stored.setMyAccountChildModels(Collections.<MyAccountModel.MyAccountChildModel>emptyList());

        CustomExpandableListAdapter adapter = new CustomExpandableListAdapter(context, Arrays.asList(points, stored));
        FrameLayout parent = new FrameLayout(context);
        // A group with children shows its down arrow, so img_downarrow is VISIBLE for group 0.
        View group = adapter.getGroupView(0, true, null, parent);
        assertEquals("Points", ((TextView) group.findViewById(R.id.points_name)).getText().toString());
        assertEquals(View.VISIBLE, group.findViewById(R.id.img_downarrow).getVisibility());
        // Child 0 of group 0 is the single expiring entry set above.
        View child = adapter.getChildView(0, 0, true, null, parent);
        assertEquals("5", ((TextView) child.findViewById(R.id.tv_amount_expiration)).getText().toString());
        assertEquals("Expire on 01-Jan-2027", ((TextView) child.findViewById(R.id.expiration)).getText().toString());
        // stored value keeps its decimals (is_card_balance_decimal_enable) and has no children
        View storedGroup = adapter.getGroupView(1, false, null, parent);
        // The stored-value balance keeps both decimals, "12.75".
        assertEquals("12.75", ((TextView) storedGroup.findViewById(R.id.points_balance)).getText().toString());
        // An empty child list gives a count of 0.
        assertEquals(0, adapter.getChildrenCount(1));
    }
}
