/*
 * Collects a new card's number, expiry, CVV and zip, checks them on the device, and packs them
 * into a one-element JSON array of billing accounts. onCreate reads the store, billing scheme id,
 * gift card suffix and multiple-payment details from the starting intent, and the balance payable
 * from Utils. continueWithCard validates the input, builds the JSON and the card's last four
 * digits, then starts the phone or contact screen or PlaceOrderActivity. It forwards all of these
 * values unchanged.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * New credit card entry. The card becomes a "creditcard" billing account of the payment option's
 * scheme and is handed on the same way as the other payments: a signed-in user whose store needs a
 * phone number, and every Open Dining user, gives it on the phone screen, a guest on the contact
 * screen, everyone else goes straight to place the order.
 */
public class CardDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The card number as typed. It travels between the checkout screens; its last four digits
     * are shown on the order screen (the rest of the card goes in the billing account).
     */
    public static class CardInfo implements Serializable {
        /**
         * Holds only the digits, because continueWithCard strips spaces and dashes before building
         * it.
         */
        private final String cardNumber;

        public CardInfo(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getCardNumber() {
            return cardNumber;
        }
    }

    TextView slideMenuTitleTextView, payableTotalTextView;
    ImageView slideMenuHomeImageView;
    EditText cardNumberEditText, expiryMonthEditText, expiryYearEditText, cvvEditText, zipEditText;
    CheckBox saveCardCheckBox;
    Button continueButton;
    Store store;
    /**
     * These are set once in onCreate and only read afterwards by continueWithCard.
     */
    String payableTotal, billingSchemeId, giftCardSuffix, multiplePaymentDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        payableTotalTextView = (TextView) findViewById(R.id.payableTotalTextView);
        cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
        expiryMonthEditText = (EditText) findViewById(R.id.expiryMonthEditText);
        expiryYearEditText = (EditText) findViewById(R.id.expiryYearEditText);
        cvvEditText = (EditText) findViewById(R.id.cvvEditText);
        zipEditText = (EditText) findViewById(R.id.zipEditText);
        saveCardCheckBox = (CheckBox) findViewById(R.id.saveCardCheckBox);
        continueButton = (Button) findViewById(R.id.continueButton);
        slideMenuTitleTextView.setText(getString(R.string.card_details_title_text));
        slideMenuHomeImageView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, continueButton);

        Intent intent = getIntent();
        store = (Store) intent.getSerializableExtra(PaymentOptionActivity.STORE_ARG);
        // The balance the payment screen saved as it started this one: the intent's total is the one it opened with,
        // before a coupon or gift card it applied since.
        payableTotal = Utils.getBalancePayable();
        // String.valueOf turns a missing extra into the text "null", so the value is never a null
        // reference.
        billingSchemeId = String.valueOf(intent.getSerializableExtra("Billing Scheme Id"));
        giftCardSuffix = intent.getStringExtra(PaymentOptionActivity.GIFT_CARD_SUFFIX_VALUE);
        // May be null; on the phone or contact path it is only added to the next intent when
        // present.
        multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
        payableTotalTextView.setText(payableTotal);
    }

    /**
     * A card is accepted with 13 to 19 digits passing the Luhn check, a month 1-12 and a year
     * that is not yet over, a 3 or 4 digit CVV and a zip code.
     */
    private String validate(String number, String month, String year, String cvv, String zip) {
        // The number has already been stripped of spaces and dashes, so any other character fails
        // the regex.
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            return getString(R.string.card_number_error_text);
        }
        int expiryMonth = Utils.parseInt(month);
        int expiryYear = Utils.parseInt(year);
        // A two-digit year such as 27 becomes 2027; a four-digit year is kept as typed.
        if (expiryYear < 100) {
            expiryYear += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1, so a card stays valid through its expiry
        // month: month 3 of this year passes in March and fails in April.
        if (expiryMonth < 1 || expiryMonth > 12 || expiryYear < thisYear
                || (expiryYear == thisYear && expiryMonth < now.get(Calendar.MONTH) + 1)) {
            return getString(R.string.card_expiry_error_text);
        }
        if (!cvv.matches("\\d{3,4}")) {
            return getString(R.string.card_cvv_error_text);
        }
        // The zip is only required to be non-empty; no format is checked.
        if (TextUtils.isEmpty(zip)) {
            return getString(R.string.card_zip_error_text);
        }
        return null;
    }

    /**
     * Doubles every second digit from the right and subtracts 9 from results above 9. For
     * 79927398713 the digits contribute 3,2,7,7,9,6,7,4,9,9,7, which sum to 70, and 70 % 10 == 0,
     * so it passes.
     */
    private static boolean luhn(String number) {
        int sum = 0;
        boolean alternate = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (alternate) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            alternate = !alternate;
        }
        return sum % 10 == 0;
    }

    private void continueWithCard() {
        // Grouped input such as "1234 5678" becomes "12345678"; the other fields are only trimmed.
        String number = cardNumberEditText.getText().toString().replaceAll("[\\s-]", "");
        String month = expiryMonthEditText.getText().toString().trim();
        String year = expiryYearEditText.getText().toString().trim();
        String cvv = cvvEditText.getText().toString().trim();
        String zip = zipEditText.getText().toString().trim();
        // validate returns the first failing check's message, or null when all pass.
        String error = validate(number, month, year, cvv, zip);
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        CardInfo cardInfo = new CardInfo(number);
        String newBillingAccounts;
        try {
            JSONObject account = new JSONObject();
            account.put("billingmethod", "creditcard");
            account.put("billingschemeid", billingSchemeId);
            // The card is charged the whole balance payable with no tip portion.
            account.put("amount", payableTotal);
            account.put("tipportion", "0");
            account.put("cardnumber", number);
            // Month and year go in as typed, so a two-digit year stays two digits here even though
            // validation widened it.
            account.put("expirymonth", month);
            account.put("expiryyear", year);
            account.put("cvv", cvv);
            account.put("zip", zip);
            account.put("saveonfile", saveCardCheckBox.isChecked());
            // The account is wrapped in an array so it has the same shape as a list of billing
            // accounts.
            newBillingAccounts = new JSONArray().put(account).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // This cannot go out of range, because validation guarantees at least 13 digits.
        String cardSuffix = number.substring(number.length() - 4);
        boolean signedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        Restaurant restaurant = getRestaurantObject();
        // A null requires-phone flag counts as false.
        boolean requiresPhoneNumber = restaurant != null && restaurant.getRequiresPhoneNumber() != null && restaurant.getRequiresPhoneNumber();
        boolean openDining = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // Example: a guest without Open Dining goes to ContactInfoActivity. A signed-in user, or
        // any Open Dining user, goes to PhoneNumberActivity. A signed-in user whose store needs no
        // phone, with Open Dining off, skips straight to PlaceOrderActivity.
        if ((requiresPhoneNumber && signedIn) || openDining || !signedIn) {
            Intent intent = new Intent(this, (signedIn || openDining) ? PhoneNumberActivity.class : ContactInfoActivity.class);
            intent.putExtra(PhoneNumberActivity.STORE_ARG, store);
            intent.putExtra(PhoneNumberActivity.IS_CREDIT_CARD, true);
            intent.putExtra(PhoneNumberActivity.IS_NEW_CARD_ARG, true);
            intent.putExtra(PhoneNumberActivity.CARD_INFO_ARG, cardInfo);
            intent.putExtra("NewCreditCardDetails", newBillingAccounts);
            intent.putExtra(PhoneNumberActivity.GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
            intent.putExtra(PhoneNumberActivity.CREDIT_CARD_SUFFIX_VALUE, cardSuffix);
            if (multiplePaymentDetails != null) {
                intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
            }
            startActivity(intent);
        } else {
            // The last two arguments are passed as null on this direct path.
            PlaceOrderActivity.startFromCreditCardScreen(this, store, cardInfo, true, giftCardSuffix, cardSuffix,
                    newBillingAccounts, multiplePaymentDetails, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        } else if (id == R.id.continueButton) {
            continueWithCard();
        }
    }
}
