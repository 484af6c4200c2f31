package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.CreditCardPaymentMethod;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityDesign1Test {

    private Application app;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        app = RuntimeEnvironment.getApplication();
        if (AppUtil.sPxAPI.getSavedCardDetails(app).isEmpty()) {
            CreditCardPaymentMethod card = new CreditCardPaymentMethod();
            card.setCardHolderName("Sam Member");
            card.setCardNumber("4111111111111111");
            card.setCardSecurityCode("123");
            card.setCardType("VISA");
            card.setExpirationMonth(12L);
            card.setExpirationYear(2030L);
            Address2 address = new Address2();
            address.setStreet("1 Main St");
            address.setCity("New York");
            address.setState("NY");
            address.setPostalCode("10001");
            address.setCountry("US");
            AppUtil.sPxAPI.addPaymentDetails(app, "save", null, null, card, address, false, true, "card");
        }
    }

    private BigDecimal storedValue() throws Exception {
        return AppUtil.sPxAPI.getAccountInformation(app).getStoredValueBalance().getBalance();
    }

    @Test
    public void reloadOfTenRaisesTheStoredValue() throws Exception {
        BigDecimal before = storedValue();
        RechargeActivityDesign1 activity = Robolectric.buildActivity(RechargeActivityDesign1.class,
                new Intent(app, RechargeActivityDesign1.class)).setup().get();
        TextView holder = activity.findViewById(R.id.tv_holder_name);
        Member.await(() -> "Sam Member".equals(holder.getText().toString()));

        activity.findViewById(R.id.btnFirst).performClick();
        activity.findViewById(R.id.btn_recharge).performClick();
        Member.await(() -> activity.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Modelpoup");
        confirm.getDialog().findViewById(R.id.confirm_yes_btn).performClick();

        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReferFriendSuccessScreen.class.getName(), success.getComponent().getClassName());
        assertEquals(before.add(BigDecimal.TEN).compareTo(storedValue()), 0);
        TextView balance = activity.findViewById(R.id.tv_amount);
        Member.await(() -> balance.getText().toString().contains(before.add(BigDecimal.TEN).toPlainString()));
    }
}
