/*
 * Shows an open check for a store check-in, lets the user add, change or delete a tip, open
 * rewards or card settings, and pays the check with the default saved card. onResume calls
 * navigateToSignIn, which queues LoadOpenCheckTask to parse the check and its rewards into
 * checkWithRewards, then LoadSavedCardsTask, whose onPostExecute stores the cards and calls
 * displayCheck. displayCheck fills the item list and totals and reads the tip through
 * updateTipState. From hasSavedCard and the totals it then switches the controls with
 * enablePaymentState or disablePaymentState, updatePaymentState and refreshCardSection. The tip
 * lives in the TIP_VALUE preference and is mirrored in tipAmount, while the static tvTipSendValue,
 * isPaychecked and mTask outlive the instance. The pay button runs PayCheckTask, which posts the
 * rounded totals and then opens the success screen or shows an error.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.AvailableRewards;
import com.jalvivio.client.android.api.CheckWithRewards;
import com.jalvivio.client.android.api.HeaderInfo;
import com.jalvivio.client.android.api.SavedCreditCardPaymentMethod;
import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.TotalAmount;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.adapters.PBMOpenCheckAdapter;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.CustomDialogModal.DialogType;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.jalvivio.client.android.json.CheckWithRewardsJSON;
import com.jalvivio.client.android.json.JSONUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PBMOpenCheckActivity extends DrawerActivity implements OnClickListener {

    /**
     * tipAmount mirrors the tip stored under TIP_VALUE as a decimal string. It starts at "0.00",
     * and updateTipState resets it to "0.00" when nothing is stored, because displayCheck and both
     * payment-state methods pass it straight to Double.parseDouble.
     */
    String storeCode, checkinCode, tipText, tipAmount = "0.00",
            storeName;
    SavedCreditCardPaymentMethod paymentMethod;
    /**
     * Preference key under which the chosen tip is read and cleared; writing null here means no
     * tip, which updateTipState turns into "0.00".
     */
    public static final String TIP_VALUE = "tip_final_value";
    /**
     * Static, so it outlives this instance. updateTipState sets it to the base tip amount minus
     * the tax total; it goes to the tip screen as "subTotal" and is compared with the tip before
     * paying.
     */
    public static String tvTipSendValue;
    public static boolean isPaychecked = false;
    /**
     * payAmount is recomputed by displayCheck, enablePaymentState and disablePaymentState, each
     * with its own mix of totals, and only feeds the pay button text. rewardsCount holds the
     * number of available rewards from the last successful check load.
     */
    Double payAmount, rewardsCount = 0.0;
    List<AvailableRewards> availableRewards;
    /**
     * hasSavedCard is set by the saved-card load and by refreshCardSection, and decides in
     * displayCheck whether payment can be enabled. tipSaved lets the stored tip be cleared at most
     * once per instance on the nonzero-tender path.
     */
    boolean defaultCardFound, hasSavedCard = false, tipSaved = false,
            deleteCardRequested = false, noDefaultCardShown = false;
    private TextView checkTitleView, locationNameView, checkinCodeView,
            paymentMethodView, selectedTextView, manageCardView,
            applyRewardsView, noDefaultCardText, subTotalValue, taxValue,
            subTotalLabel, taxLabel, tipLabel, cardNumberView,
            rewardsCountView;
    TextView tipValue, paymentCardText;
    /**
     * Static handle to a load task. navigateToSignIn overwrites it with each task it starts, and
     * the open-check task sets it to null when it finishes or is cancelled.
     */
    public static AsyncTask<?, ?, ?> mTask;
    private Button payButton;
    ImageView paymentCardImage, googlePayImage;
    private ImageView cardTypeImage, refreshImage, applyRewardsImage, deleteImage;
    private RecyclerView itemsRecyclerView;
    private LinearLayout rewardsLayout, applyRewardsLayout, paymentTypeLayout,
            paymentCardContainer;
    LinearLayout paymentCardLayout, googlePayLayout;
    private RelativeLayout paymentActionsLayout, cardSectionLayout,
            applyRewardsContainer;
    private TextView addTipButton;
    private ProgressDialog progressDialog;
    private boolean googlePayEnabled;
    private int horizontalMarginUnit, verticalMarginUnit;
    int iconWidth, iconHeight, itemMargin, itemMarginAlt, cardIconWidth,
            cardIconHeight, deleteIconWidth, deleteIconHeight;
    TotalAmount totals;
    HeaderInfo headerInfo;
    PBMOpenCheckAdapter checkAdapter;
    /**
     * Null until a saved-card load returns a list; refreshCardSection treats null and empty alike
     * as having no card.
     */
    List<SavedCreditCardResponsePaymentMethod> savedCards = null;
    /**
     * Replaced by each successful open-check load. onCreate gives it an empty instance, so
     * displayCheck and updatePaymentState have an object before that.
     */
    CheckWithRewards checkWithRewards;
    String savedCardCode, cardType, subTotalText, taxText, lastFour;

    /**
     * Starts the two loads that feed the screen. The open check loads only when the shared API
     * object exists and a check-in code is stored for this store; the saved cards load in every
     * case. AsyncTask.execute runs tasks one at a time on its default serial executor. The
     * open-check request therefore ends, and its onPostExecute is posted, before the card request
     * starts, so checkWithRewards is already updated when the card task calls displayCheck.
     */
    private void navigateToSignIn() {

        try {
            if (AppUtil.sPxAPI != null) {
                if (AppUtil.sPxAPI.getOneCheckinCode(this, storeCode) != null) {
                    mTask = new LoadOpenCheckTask().execute();
                } else {
                    // Without a stored check-in code the user gets the pay-by-mobile alert instead
                    // of a check request; the saved cards still load below.
                    AppUtil.payByMobileAlertDialog(PBMOpenCheckActivity.this,
                            true);
                }

            }
        } catch (Exception e) {
        }
        // Runs even when the open-check branch was skipped or threw. displayCheck then renders
        // whatever checkWithRewards and totals hold, which on a first load are the empty objects
        // from onCreate.
        mTask = new LoadSavedCardsTask().execute();

    }

    // Shows the loaded check items and totals, then updates the payment controls.
    private void displayCheck(CheckWithRewards check) {
        // A new adapter is built on every call, so a reload replaces the item list rather than
        // adding to it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        itemsRecyclerView.setLayoutManager(layoutManager);
        checkAdapter = new PBMOpenCheckAdapter(this, check.getCheck().getItems(),
                primaryTypeface, secondaryTypeface, width, height);
        itemsRecyclerView.setAdapter(checkAdapter);
        checkAdapter.notifyDataSetChanged();
        totals = check.getCheck().getTotals();
        headerInfo = check.getCheck().getHeaderInfo();

        // When the subtotal is empty, subTotalText keeps its previous value. Example:
        // "12.5" becomes "12.50".
        if (!totals.getSubTotal().equals("")) {
            subTotalText = String.format("%.02f", Double.parseDouble(totals.getSubTotal()));
        }
        // The tax total has no empty-string guard: "3.2" becomes "3.20". An empty string raises
        // NumberFormatException, which ends in the saved-card task's catch.
        taxText = String.format("%.02f", Double.parseDouble(totals.getTaxTotal()));

        subTotalValue.setText(getResources().getString(R.string.pbm_currency_sign)
                + subTotalText);
        taxValue.setText(getResources().getString(R.string.pbm_currency_sign)
                + taxText);
        AppUtil.ellipsizeText(subTotalValue, 9);
        AppUtil.ellipsizeText(taxValue, 9);

        // Called before the pay amount is summed because it sets tipAmount to the stored tip or
        // "0.00", which the sum below parses; it also sets tipText and tvTipSendValue.
        updateTipState();

        // Example: check 20.00, tip total 0.00, stored tip 3.00 and tender 0.00 give 23.00 on the
        // button. The branches below may rewrite this text with a different sum.
        payAmount = Double.parseDouble(totals.getCheckTotal())
                + Double.parseDouble(totals.getTipTotal())
                + Double.parseDouble(tipAmount)
                + Double.parseDouble(totals.getTenderTotal());
        SpannableString content1 = new SpannableString(getResources()
                .getString(R.string.btn_pay_check_text));
        payButton.setText(content1
                + " "
                + getResources().getString(R.string.pbm_currency_sign)
                + String.format("%.2f", payAmount));
        AppUtil.ellipsizeText(payButton, 40);

        // Payment is enabled only with a saved card; the tender total then picks the branch.
        if (hasSavedCard) {
            // Both tests must hold. A tender total of "0" parses to zero but fails the string
            // test, so it goes to the else branch.
            if (totals.getTenderTotal().equalsIgnoreCase("0.00")
                    && Double.parseDouble(totals.getTenderTotal()) == 0.0) {
                // enablePaymentState recomputes payAmount without the tip total and rewrites the
                // button, so on this path the text shows check + stored tip + tender.
                enablePaymentState();
                updatePaymentState(true);
            } else {
                payAmount = 0.0;
                // This sum leaves out the stored tip: check 18.00, tip total 2.00 and tender -5.00
                // give 15.00.
                payAmount = Double.parseDouble(totals.getCheckTotal())
                        + Double.parseDouble(totals.getTipTotal())
                        + Double.parseDouble(totals.getTenderTotal());

                // A zero sum disables paying, greys out rewards and makes card management
                // unclickable.
                if (payAmount.doubleValue() == 0.0) {
                    disablePaymentState();
                    updatePaymentState(false);
                    manageCardView.setClickable(false);
                } else if (Double.compare(payAmount, 0.0) >= 0) {
                    enablePaymentState();
                    updatePaymentState(true);

                    // On the first pass through this branch the stored tip is cleared and
                    // updateTipState redraws the tip row as empty; the button text below does not
                    // include a tip in any case.
                    if (!tipSaved) {
                        AppUtil.saveStringToPrefs(this, TIP_VALUE, null);
                        updateTipState();
                        tipSaved = true;
                    }

                    SpannableString content2 = new SpannableString(getResources()
                            .getString(R.string.btn_pay_check_text));
                    payButton.setText(content2
                            + " "
                            + getResources().getString(R.string.pbm_currency_sign)
                            + String.format("%.2f", payAmount));
                    AppUtil.ellipsizeText(payButton, 40);
                } else {
                    // A negative sum, for example check 10.00 with tender -12.00, disables paying
                    // and shows 0.00 instead of the negative amount.
                    disablePaymentState();
                    updatePaymentState(false);

                    SpannableString content2 = new SpannableString(getResources()
                            .getString(R.string.btn_pay_check_text));
                    payButton.setText(content2
                            + " "
                            + getResources().getString(R.string.pbm_currency_sign)
                            + "0.00");
                    manageCardView.setClickable(false);
                }
            }
        } else {
            // Without a saved card the controls stay disabled, and the button shows check total
            // plus stored tip.
            disablePaymentState();
            updatePaymentState(false);
        }

        // Runs after the payment state is chosen, so the card row matches savedCards; when
        // enablePaymentState ran it has already called this once.
        refreshCardSection();

        // While the shared progress dialog is up on a visible screen, only that dialog is
        // dismissed. progressDialog is left as it is.
        if (isActivityVisible && isProgressShowing) {
            validSelectionDialog.dismiss();
            return;
        }

        // Reached only when the shared dialog was not dismissed above; setting progressDialog to
        // null means a later call skips this block.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Rewards are enabled only when payment is enabled, a check object exists, it lists available
     * rewards and the count is not "0"; every other combination greys them out. The low-contrast
     * background set first stays only if rewards end up disabled.
     */
    private void updatePaymentState(boolean paymentEnabled) {
        if (paymentEnabled) {

            applyRewardsLayout.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.pbm_apply_rewards_squared_dotted_line_lowcontrast));

            if (checkWithRewards != null) {

                if (checkWithRewards.getAvailableRewards().size() > 0) {
                    // enableRewards writes rewardsCount into the count view first, so the "0" test
                    // reads the count from the last check load. For example, 3 available rewards
                    // give "3" and rewards stay enabled.
                    enableRewards();

                    if (rewardsCountView.getText().toString().equals("0")) {
                        disableRewards();
                    } else {
                        enableRewards();
                    }

                } else {
                    disableRewards();
                }
            } else {
                disableRewards();
            }
        } else {
            disableRewards();
        }
    }

    /**
     * Finds the saved card flagged as default, copies its last four digits and card code into
     * paymentMethod, and shows its icon and masked number. Without one, it shows the
     * no-default-card text and keeps card management clickable. The no-default-card alert appears
     * only for a null or empty list, and only while the "isShowDeleteCard" preference is true.
     */
    @SuppressLint("SetTextI18n")
    private void refreshCardSection() {

        if (savedCards != null) {

            // Reset on each pass, so a list that has lost its default card reads as having none.
            defaultCardFound = false;
            if (savedCards.size() > 0) {
                // The first default card ends the scan through the return below. Cards scanned
                // before it set the no-card state, which that card then overwrites. A non-empty
                // list with no default leaves the no-card state but shows no alert.
                for (int i = 0; i < savedCards.size(); i++) {
                    if (savedCards.get(i).getPayByMobileDefault()) {
                        paymentMethod = new SavedCreditCardPaymentMethod();
                        paymentMethod.setLastFour(savedCards.get(i).getLastFour());
                        paymentMethod.setSavedCardCode(savedCards.get(i)
                                .getSavedCardCode());

                        cardType = savedCards.get(i).getCardType();
                        lastFour = savedCards.get(i).getLastFour();
                        savedCardCode = savedCards.get(i).getSavedCardCode();

                        // Each known type string picks its icon; any other value leaves whatever
                        // icon was set before.
                        if (cardType.equals("VISA")) {
                            cardTypeImage
                                    .setBackgroundResource(R.drawable.visa_img);
                        }
                        if (cardType.equals("MASTERCARD")) {
                            cardTypeImage
                                    .setBackgroundResource(R.drawable.master_card);
                        }
                        if (cardType.equals("AMEX")) {
                            cardTypeImage
                                    .setBackgroundResource(R.drawable.american);
                        }
                        if (cardType.equals("DISCOVER")) {
                            cardTypeImage
                                    .setBackgroundResource(R.drawable.discover_card);
                        }
                        if (cardType.equals("DINERS_CLUB")) {
                            cardTypeImage
                                    .setBackgroundResource(R.drawable.diner_card);
                        }
                        if (cardType.equals("JCB")) {
                            cardTypeImage
                                    .setBackgroundResource(R.drawable.jcb_card);
                        }
                        hasSavedCard = true;

                        noDefaultCardText.setVisibility(View.GONE);
                        cardSectionLayout.setVisibility(View.VISIBLE);
                        // The masked number is the recharge_star string followed by the last four
                        // digits.
                        cardNumberView.setText(getResources().getString(
                                R.string.recharge_star)
                                + lastFour);
                        cardNumberView.setVisibility(View.VISIBLE);
                        AppUtil.ellipsizeText(cardNumberView, 26);

                        defaultCardFound = true;
                        return;
                    } else {
                        hasSavedCard = false;
                        noDefaultCardText.setVisibility(View.VISIBLE);
                        cardSectionLayout.setVisibility(View.GONE);
                        manageCardView.setClickable(true);
                    }
                }
            } else {
                hasSavedCard = false;
                noDefaultCardText.setVisibility(View.VISIBLE);
                cardSectionLayout.setVisibility(View.GONE);
                manageCardView.setClickable(true);

                // onCreate sets this preference true and a refresh tap sets it false, so a reload
                // the user asked for does not pop the alert again.
                if (AppUtil
                        .getBoolToPrefs(PBMOpenCheckActivity.this,
                                "isShowDeleteCard")) {
                    AppUtil.noDefaultCardAlertDialog(PBMOpenCheckActivity.this);
                    noDefaultCardShown = true;
                }
            }
        } else {
            // A null list, meaning no successful card load yet, is handled exactly like an empty
            // one.
            hasSavedCard = false;
            noDefaultCardText.setVisibility(View.VISIBLE);
            cardSectionLayout.setVisibility(View.GONE);
            manageCardView.setClickable(true);

            if (AppUtil.getBoolToPrefs(PBMOpenCheckActivity.this,
                    "isShowDeleteCard")) {
                AppUtil.noDefaultCardAlertDialog(PBMOpenCheckActivity.this);
                noDefaultCardShown = true;
            }
        }
    }

    /**
     * Makes the card, rewards, payment-action, manage and Google Pay controls clickable. It
     * switches icons and the pay button to their active colours and rewrites the button amount. It
     * also calls refreshCardSection, so a displayCheck that enables payment refreshes the card row
     * twice.
     */
    private void enablePaymentState() {
        cardSectionLayout.setClickable(true);
        applyRewardsLayout.setClickable(true);
        paymentActionsLayout.setClickable(true);
        manageCardView.setClickable(true);
        googlePayLayout.setClickable(true);

        // A shown tip becomes clickable for editing; otherwise the add-tip button gets the
        // selected shape and takes clicks.
        if (tipValue.getVisibility() == View.VISIBLE) {
            tipValue.setClickable(true);
        } else {
            addTipButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.pbm_button_shape_selected));
            addTipButton.setClickable(true);
        }

        paymentCardLayout.setBackground(ContextCompat.getDrawable(this,
                R.drawable.pbm_button_shape_selected));
        paymentCardText.setTextColor(getResources().getColor(
                R.color.high_contrast_color));
        paymentCardImage.setImageDrawable(getDrawable(R.drawable.card_selected));

        applyRewardsImage.setImageResource(R.drawable.home_reward_icon);
        rewardsCountView.setBackgroundResource(R.drawable.notification_textview);
        rewardsCountView.setTextColor(getResources().getColor(
                R.color.high_contrast_color));

        payButton.setBackgroundColor(getResources().getColor(R.color.primary_color));
        payButton.setTextColor(getResources().getColor(
                R.color.high_contrast_color));
        // This sum omits the tip total: check 20.00, stored tip 3.00 and tender 0.00 show 23.00 on
        // the button.
        payAmount = Double.parseDouble(totals.getCheckTotal())
                + Double.parseDouble(tipAmount)
                + Double.parseDouble(totals.getTenderTotal());
        SpannableString content1 = new SpannableString(getResources()
                .getString(R.string.btn_pay_check_text));

        payButton.setText(content1
                + " "
                + getResources().getString(R.string.pbm_currency_sign)
                + String.format("%.2f", payAmount));
        payButton.setClickable(true);

        // In displayCheck, updatePaymentState runs right after this and sets the final rewards
        // background.
        applyRewardsLayout
                .setBackground(ContextCompat
                        .getDrawable(this,
                                R.drawable.pbm_apply_rewards_squared_dotted_line));

        refreshCardSection();
    }

    /**
     * Greys out the rewards icon, count badge and box and blocks clicks, but still writes the
     * current count so the number stays visible.
     */
    private void disableRewards() {
        applyRewardsImage
                .setImageResource(R.drawable.home_reward_icon_disable);
        rewardsCountView
                .setBackgroundResource(R.drawable.notification_textview_grey);
        rewardsCountView.setText(String.valueOf(rewardsCount.intValue()));
        applyRewardsLayout
                .setBackground(ContextCompat
                        .getDrawable(
                                this,
                                R.drawable.pbm_apply_rewards_squared_dotted_line_lowcontrast));
        applyRewardsLayout.setClickable(false);
    }

    /**
     * Counterpart of disableRewards; the count is written as a whole number, e.g. 2.0 becomes "2".
     */
    private void enableRewards() {
        applyRewardsLayout.setClickable(true);
        applyRewardsImage.setImageResource(R.drawable.home_reward_icon);
        rewardsCountView.setBackgroundResource(R.drawable.notification_textview);
        rewardsCountView.setText(String.valueOf(rewardsCount.intValue()));
        rewardsCountView.setTextColor(getResources().getColor(
                R.color.high_contrast_color));
        AppUtil.ellipsizeText(rewardsCountView, 2);
        applyRewardsLayout.setBackground(ContextCompat
                .getDrawable(this, R.drawable.pbm_apply_rewards_squared_dotted_line));
    }

    /**
     * Reads the stored tip, recomputes tvTipSendValue and switches between the add-tip button and
     * the tip value with its delete icon. It needs checkWithRewards and totals to hold parseable
     * base-tip and tax strings.
     */
    private void updateTipState() {
        tipAmount = AppUtil.getStringToPrefs(PBMOpenCheckActivity.this, TIP_VALUE);

        // Example: base tip amount "25.00" and tax "2.00" give "23.0"; the value is not formatted
        // to two decimals.
        tvTipSendValue = String.valueOf(Double.valueOf((Double.parseDouble(checkWithRewards
                .getbaseTipAmount()) - Double.parseDouble(totals.getTaxTotal()))));

        // TextUtils.isEmpty is true for null, so a missing tip and "0.00" both show the add-tip
        // button. A tip stored as "0" does not equal "0.00", so it is shown as 0.00 with a delete
        // icon.
        if (TextUtils.isEmpty(tipAmount)
                || tipAmount.equalsIgnoreCase("0.00")) {
            addTipButton.setVisibility(View.VISIBLE);
            tipValue.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
        } else {

            Double tipAmountD = Double.parseDouble(tipAmount);

            // Example: a stored "4.5" becomes tipText "4.50"; disablePaymentState later shows this
            // same tipText.
            tipText = String.format("%.02f", tipAmountD);

            tipValue.setText(getResources().getString(R.string.pbm_currency_sign)
                    + tipText);
            tipValue.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.VISIBLE);
            addTipButton.setVisibility(View.GONE);

        }

        // Sets tipAmount to the stored string, or to "0.00" when the preference is null or empty,
        // so callers can parse it.
        tipAmount = AppUtil.getStringToPrefs(this, TIP_VALUE) != null
                && !TextUtils.isEmpty(AppUtil
                .getStringToPrefs(PBMOpenCheckActivity.this,
                        TIP_VALUE))
                && !AppUtil
                .getStringToPrefs(PBMOpenCheckActivity.this,
                        TIP_VALUE).equalsIgnoreCase("") ? AppUtil
                .getStringToPrefs(PBMOpenCheckActivity.this,
                        TIP_VALUE) : "0.00";
    }

    /**
     * Greys out and blocks the payment controls and shows check total plus tip on the button. It
     * then sets the tip row for the locked state: a read-only tip value, a 0.00 placeholder after
     * a completed payment, or a disabled add-tip button.
     */
    @SuppressLint("SetTextI18n")
    private void disablePaymentState() {
        cardSectionLayout.setClickable(false);
        paymentActionsLayout.setClickable(false);
        payButton.setClickable(false);
        googlePayLayout.setClickable(false);
        applyRewardsImage
                .setImageResource(R.drawable.home_reward_icon_disable);
        rewardsCountView
                .setBackgroundResource(R.drawable.notification_textview_grey);
        rewardsCountView.setText(String.valueOf(rewardsCount.intValue()));
        paymentCardLayout.setBackground(ContextCompat.getDrawable(this,
                R.drawable.pbm_button_payment_shape_lowcontrast));
        payButton.setBackgroundColor(getResources().getColor(R.color.low_contrast_color));
        payButton.setTextColor(getResources().getColor(
                R.color.high_contrast_color));
        // Example: check 20.00 and tip 3.00 give 23.00; tender and tip totals are not included on
        // this path.
        payAmount = Double.parseDouble(totals.getCheckTotal())
                + Double.parseDouble(tipAmount);
        SpannableString content1 = new SpannableString(getResources()
                .getString(R.string.btn_pay_check_text));
        payButton.setText(content1
                + " "
                + getResources().getString(R.string.pbm_currency_sign)
                + String.format("%.2f", payAmount));
        applyRewardsLayout
                .setBackground(ContextCompat
                        .getDrawable(
                                this,
                                R.drawable.pbm_apply_rewards_squared_dotted_line_lowcontrast));
        // Unlike updateTipState, this reads the raw preference, so tipAmount can be null or empty
        // after this call until updateTipState runs again.
        tipAmount = AppUtil.getStringToPrefs(this, TIP_VALUE);

        if (TextUtils.isEmpty(tipAmount)
                || tipAmount.equalsIgnoreCase("0.00") || tipAmount == null) {

            // isPaychecked is static, set after a successful payment and cleared when a new
            // instance is created.
            if (isPaychecked) {

                tipValue.setVisibility(View.VISIBLE);
                tipValue.setText(getResources().getString(
                        R.string.pbm_currency_sign)
                        + "0.00");
                tipValue.setTextColor(getResources().getColor(
                        R.color.primary_color));
                tipValue.setClickable(false);
                manageCardView.setClickable(false);
                addTipButton.setVisibility(View.GONE);
                deleteImage.setVisibility(View.INVISIBLE);

            } else {
                tipValue.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
                addTipButton.setVisibility(View.VISIBLE);
                addTipButton.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.pbm_button_payment_shape_lowcontrast));
                addTipButton.setClickable(false);
            }

        } else {

            // With a tip stored, the value shown comes from tipText as set by the last
            // updateTipState. The delete icon is INVISIBLE rather than GONE, so the row keeps its
            // layout.
            tipValue.setTextColor(getResources().getColor(
                    R.color.primary_color));
            tipValue.setVisibility(View.VISIBLE);
            tipValue.setText(getResources().getString(R.string.pbm_currency_sign)
                    + tipText);
            tipValue.setClickable(false);
            deleteImage.setVisibility(View.INVISIBLE);
            addTipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends payment for the current check with the default card on a background thread.
     * onPreExecute shows the shared dialog and copies rounded totals into fields, doInBackground
     * posts them, and onPostExecute closes the dialog and either opens the success screen or shows
     * an alert.
     */
    private final class PayCheckTask extends
            AsyncTask<Void, Void, Object> {
        /**
         * Holds the API response or the error object built in payCheck; onPostExecute reads this
         * field rather than its parameter, which refers to the same object.
         */
        JSONObject result = null;
        PayCheckTask() {
        }

        private Object payCheck() {
            try {
                // The amount sent is check + tender + tip totals as rounded in onPreExecute, with
                // the stored tip passed separately. For example, check 20.00, tender 0.00, tip
                // total 1.50 and tip 3.00 send 21.50 and 3.00.
                result = AppUtil.sPxAPI.payCheck(PBMOpenCheckActivity.this,
                        checkinCode, headerInfo.getNumber(), storeCode, paymentMethod,
                        checkTotal + tenderTotal + tipTotal, tipAmountValue);

            } catch (Exception e) {
                // Any exception becomes a result carrying its message, which onPostExecute then
                // shows in an alert.
                new StringBuilder("exception").append(e);
                result = new JSONObject(Collections.singletonMap("errorMessage",
                        e.getMessage() != null ? e.getMessage() : e.toString()));
            }

            return result;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return payCheck();
        }

        @Override
        protected final void onCancelled() {
            // Runs instead of onPostExecute when onPreExecute cancels for lack of a connection; it
            // clears mTask and dismisses the shared dialog.
            super.onCancelled();
            mTask = null;
            validSelectionDialog.dismiss();
        }

        @Override
        protected final void onPostExecute(Object result2) {

            super.onPostExecute(result2);

            validSelectionDialog.dismiss();

            if (result != null) {
                // On success the success screen starts with the payment code from the response,
                // and the static isPaychecked is set; disablePaymentState reads it to show a 0.00
                // tip.
                if ("success".equals(JSONUtil.optString(result, "result"))) {

                    Intent successIntent = new Intent(PBMOpenCheckActivity.this,
                            PBMSuccessActivity.class);
                    successIntent.putExtra("mobilePaymentCode",
                            JSONUtil.optString(result, "mobilePaymentCode"));
                    startActivity(successIntent);
                    isPaychecked = true;

                } else if (JSONUtil.optString(result,
                        "errorMessage").toString()
                        .equals("CC auth failed")) {

                    // A card authorisation failure is recognised only by this exact message text.
                    // The pay button is greyed and a fixed localized message replaces the server
                    // text.
                    payButton.setBackgroundColor(getResources().getColor(
                            R.color.low_contrast_color));
                    payButton.setTextColor(getResources().getColor(
                            R.color.high_contrast_color));

                    CustomDialogModal.newInstance(PBMOpenCheckActivity.this,
                            "",
                            getString(R.string.cc_auth_failed_error_text),
                            "OK", DialogType.ALERT,
                            new DialogClickListner() {
                                @Override
                                public void onClick(int chosenValue,
                                                    Dialog dialog, String value) {
                                    if (chosenValue == R.id.okButton) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                } else {
                    // Any other outcome shows the response's errorMessage, which for a thrown
                    // exception is the text payCheck stored there.
                    CustomDialogModal.newInstance(PBMOpenCheckActivity.this,
                            "", result.optString("errorMessage"), "OK",
                            DialogType.ALERT, new DialogClickListner() {
                                @Override
                                public void onClick(int chosenValue,
                                                    Dialog dialog, String value) {
                                    if (chosenValue == R.id.okButton) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
            }

        }

        /**
         * When offline, the task cancels itself before the request, so onCancelled runs instead of
         * onPostExecute. When online, each total is copied into a field rounded to two decimals.
         * Locale.ENGLISH keeps a dot as the decimal separator so parseDouble can read the
         * formatted text back; for example, "7.129" becomes 7.13.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(PBMOpenCheckActivity.this)) {
                AppUtil.showToast(
                        PBMOpenCheckActivity.this,
                        getResources().getString(R.string.not_connected),
                        true);
                refreshImage.setClickable(true);
                cancel(true);
            } else {
                validSelectionDialog.show();

                // An empty total leaves its field at the null it was declared with.
                if (!totals.getCheckTotal().equals("")) {
                    checkTotal = Double.parseDouble(String.format(Locale.ENGLISH, "%.02f",
                            Double.parseDouble(totals.getCheckTotal())));
                }

                if (!totals.getTenderTotal().equals("")) {
                    tenderTotal = Double
                            .parseDouble(String.format(Locale.ENGLISH,
                                    "%.02f",
                                    Double.parseDouble(totals
                                            .getTenderTotal())));
                }
                if (!totals.getTipTotal().equals("")) {
                    tipTotal = Double.parseDouble(String.format(Locale.ENGLISH, "%.02f",
                            Double.parseDouble(totals.getTipTotal())));
                }

                // A null or empty tip is sent as 0.00.
                if (tipAmount != null && !TextUtils.isEmpty(tipAmount)) {
                    tipAmountValue = Double.parseDouble(String.format(Locale.ENGLISH, "%.02f",
                            Double.parseDouble(tipAmount)));

                } else {
                    tipAmountValue = 0.00;
                }

                payButton.setBackgroundColor(getResources().getColor(
                        R.color.primary_color));
                payButton.setTextColor(getResources().getColor(
                        R.color.high_contrast_color));
            }

        }

        /**
         * Written on the UI thread in onPreExecute and read in doInBackground, which AsyncTask
         * runs only after onPreExecute returns.
         */
        Double checkTotal = null,
                tenderTotal = null,
                tipTotal = null,
                tipAmountValue = null;
    }

    /**
     * Loads the user's saved cards into savedCards and then draws the whole check through
     * displayCheck, so this task, not the open-check task, triggers rendering. Failures come back
     * as the exception object instead of a list.
     */
    private final class LoadSavedCardsTask extends
            AsyncTask<Void, Void, Object> {

        private LoadSavedCardsTask() {
        }

        private Object fetchSavedCards() {
            try {
                // A cancelled task skips the request and returns whatever savedCards already held.
                if (!isCancelled()) {
                    savedCards = AppUtil.sPxAPI
                            .getSavedCardDetails(PBMOpenCheckActivity.this);
                }

            } catch (IOException e1) {
                // Returning the exception lets onPostExecute handle it on the UI thread. This
                // catch order compiles only because PxException is no subclass of IOException, and
                // PxInvalidTokenException is no subclass of either.
                return e1;
            } catch (PxException e1) {
                return e1;
            } catch (PxInvalidTokenException e1) {
                return e1;
            }

            return savedCards;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return fetchSavedCards();
        }

        @Override
        protected final void onPostExecute(Object v1) {
            super.onPostExecute(v1);

            // All UI work is skipped when the activity was destroyed while the request ran.
            if (PBMOpenCheckActivity.this.isDestroyed())
                return;

            validSelectionDialog.dismiss();

            // Only the PxException branch stops here; a PxInvalidInputsException result falls
            // through to the code below.
            if (v1 instanceof PxInvalidInputsException) {
                ((PxInvalidInputsException) v1).getMessage();

            } else if (v1 instanceof PxException) {
                validSelectionDialog.dismiss();
                return;

            } else if (v1 instanceof NumberFormatException) {
                validSelectionDialog.dismiss();
                ((NumberFormatException) v1).getMessage();
                return;
            }

            try {
                if (!AppUtil
                        .isConnected(PBMOpenCheckActivity.this.getApplicationContext())) {
                    AppUtil.notConnectedToast(PBMOpenCheckActivity.this
                            .getApplicationContext());
                } else {
                    // A null result skips displayCheck entirely; an empty list still renders the
                    // check, with payment disabled.
                    if (v1 != null) {
                        // An IOException or PxInvalidTokenException result is not a PxException,
                        // so it passes the checks above and reaches this cast; a failing cast
                        // lands in the catch below.
                        savedCards = (List<SavedCreditCardResponsePaymentMethod>) v1;

                        if (savedCards != null) {
                            defaultCardFound = false;
                            if (savedCards.size() > 0) {
                                // Here hasSavedCard only means the list is non-empty;
                                // refreshCardSection narrows it to having a default card.
                                hasSavedCard = true;

                            } else {
                                hasSavedCard = false;
                            }
                        } else {
                            hasSavedCard = false;
                        }

                        // Renders the check most recently stored by LoadOpenCheckTask together
                        // with the card state just loaded.
                        displayCheck(checkWithRewards);
                    }

                }
            } catch (Exception e) {
                // Any failure while rendering, such as an unparseable total, only re-enables the
                // refresh icon so the user can retry.
                refreshImage.setClickable(true);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // When offline, the task cancels itself before the request, so onPostExecute, and with
            // it displayCheck, does not run.
            if (!AppUtil.isConnected(PBMOpenCheckActivity.this)) {
                AppUtil.showToast(
                        PBMOpenCheckActivity.this,
                        getResources().getString(R.string.not_connected),
                        true);
                cancel(true);
            } else {
                validSelectionDialog.show();
            }

        }

    }

    /**
     * Requests the open check for the check-in and store codes along with its available rewards,
     * and parses the result into checkWithRewards and rewardsCount. It does not render; the
     * saved-card task queued after it calls displayCheck.
     */
    private final class LoadOpenCheckTask extends
            AsyncTask<Void, Void, Object> {
        JSONObject response = null;

        private LoadOpenCheckTask() {
        }

        private Object fetchOpenCheck() {
            try {

                // When offline, or when the request throws, response stays null, and onPostExecute
                // then only dismisses the dialog and clears mTask.
                if (!AppUtil
                        .isConnected(PBMOpenCheckActivity.this.getApplicationContext())) {
                    AppUtil.notConnectedToast(PBMOpenCheckActivity.this
                            .getApplicationContext());

                    refreshImage.setClickable(true);

                } else {
                    response = AppUtil.sPxAPI
                            .getOpenCheckWithAvailableRewardsBranded(
                                    PBMOpenCheckActivity.this, checkinCode,
                                    storeCode);
                }

            } catch (Exception e) {
                refreshImage.setClickable(true);
                applyRewardsLayout.setClickable(true);
            }

            return response;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return fetchOpenCheck();
        }

        @Override
        protected final void onCancelled() {
            // Reached when onPreExecute cancels for lack of a connection; it clears mTask and
            // re-enables refresh so the user can retry.
            super.onCancelled();
            refreshImage.setClickable(true);
            mTask = null;
        }

        @Override
        protected final void onPostExecute(Object result1) {
            super.onPostExecute(result1);

            if (PBMOpenCheckActivity.this.isDestroyed())
                return;

            validSelectionDialog.dismiss();
            mTask = null;
            // Without a check-in code from the intent, the pay-by-mobile alert is shown instead of
            // reading the response.
            if (checkinCode != null) {
                response = (JSONObject) result1;

                if (response != null) {
                    if (response.optString("result").equals("success")) {
                        try {
                            // A JSON parse failure is only printed and leaves checkWithRewards at
                            // its previous value.
                            checkWithRewards = CheckWithRewardsJSON
                                    .fromJSON(response);
                            if (checkWithRewards != null) {
                                availableRewards = new ArrayList<>();

                                availableRewards = checkWithRewards
                                        .getAvailableRewards();

                                // Each pass stores the list size, so 3 rewards give 3.0. An empty
                                // list never enters the loop and keeps the earlier rewardsCount,
                                // which is 0.0 on a first load.
                                for (int r = 0; r < availableRewards.size(); r++) {
                                    rewardsCount = (double) availableRewards
                                            .size();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A non-success response shows its errorMessage in an alert and leaves
                        // checkWithRewards unchanged.
                        CustomDialogModal.newInstance(
                                PBMOpenCheckActivity.this,
                                "",
                                response.optString("errorMessage"),
                                "OK",
                                DialogType.ALERT, new DialogClickListner() {
                                    @Override
                                    public void onClick(int chosenValue,
                                                        Dialog dialog, String value) {
                                        if (chosenValue == R.id.okButton) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }
                }

            } else {
                AppUtil.payByMobileAlertDialog(PBMOpenCheckActivity.this, true);

            }

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            if (!AppUtil.isConnected(PBMOpenCheckActivity.this)) {
                AppUtil.showToast(
                        PBMOpenCheckActivity.this,
                        getResources().getString(R.string.not_connected),
                        true);
                refreshImage.setClickable(true);
                cancel(true);
            } else {
                validSelectionDialog.show();
            }

        }

    }

    /**
     * Builds the screen inside the drawer frame with the drawer locked closed. It reads the
     * check-in code, store code and store name from the intent, sizes views from the screen
     * dimensions and wires the click listeners. Loading starts later, in onResume.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPaychecked = false;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;

        View contentView = inflater.inflate(R.layout.activity_pbm_open_check,
                null, false);
        frameLayout.addView(contentView, 0);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        Intent intent = getIntent();

        // The intent's title is used when present; otherwise the pay-by-mobile title string is
        // shown.
        if (intent.getStringExtra("title") != null) {

            titleTextView.setText(intent.getStringExtra("title"));
        } else {
            titleTextView.setText(getResources().getString(
                    R.string.pay_by_mobile_title_text));
        }

        AppUtil.ellipsizeText(titleTextView, 26);

        btn_drawerIcon.setVisibility(View.GONE);

        homeButton.setVisibility(View.VISIBLE);

        if (getActionBar() != null) {

            getActionBar().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(
                            R.color.transparent_color)));
        }


        // Any of these extras can be null. A null checkinCode makes the tip, pay and rewards taps
        // show the pay-by-mobile alert instead.
        if (getIntent().getExtras() != null) {
            checkinCode = intent.getStringExtra("checkInCode");
            storeCode = intent.getStringExtra("storeCode");
            storeName = intent.getStringExtra("storeName");
        }

        // Re-arms the no-default-card alert for this screen; a refresh tap turns it off again.
        AppUtil.saveBoolToPrefs(PBMOpenCheckActivity.this, "isShowDeleteCard",
                true);

        checkTitleView = (TextView) findViewById(R.id.tvYourCheckTitle);
        locationNameView = (TextView) findViewById(R.id.tvLocationName);
        checkinCodeView = (TextView) findViewById(R.id.tvCheckinCode);
        paymentMethodView = (TextView) findViewById(R.id.tvPaymentMethod);
        paymentActionsLayout = (RelativeLayout) findViewById(R.id.rlPaymentActions);

        refreshImage = (ImageView) findViewById(R.id.imgRefresh);

        itemsRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewItems);

        selectedTextView = (TextView) findViewById(R.id.tvSelectedText);
        manageCardView = (TextView) findViewById(R.id.tvManageCard);
        applyRewardsView = (TextView) findViewById(R.id.tvApplyRewards);
        rewardsLayout = (LinearLayout) findViewById(R.id.llRewardsLay);
        subTotalLabel = (TextView) findViewById(R.id.tvSubTotal);
        taxLabel = (TextView) findViewById(R.id.tvTax);
        tipLabel = (TextView) findViewById(R.id.tvTip);
        subTotalValue = (TextView) findViewById(R.id.tvSubTotalValue);
        taxValue = (TextView) findViewById(R.id.tvTaxValue);
        noDefaultCardText = (TextView) findViewById(R.id.tvNoDefaultCardText);
        addTipButton = (TextView) findViewById(R.id.tvAddTip);
        tipValue = (TextView) findViewById(R.id.tvTipValue);
        cardNumberView = (TextView) findViewById(R.id.tvCardNumber);
        rewardsCountView = (TextView) findViewById(R.id.tvRewardsCount);
        applyRewardsImage = (ImageView) findViewById(R.id.imgApplyRewards);
        deleteImage = (ImageView) findViewById(R.id.imgDelete);
        cardTypeImage = (ImageView) findViewById(R.id.imgCardType);
        payButton = (Button) findViewById(R.id.btnPayByCheck);
        paymentCardContainer = (LinearLayout) findViewById(R.id.ll_paymentCard);

        cardSectionLayout = (RelativeLayout) findViewById(R.id.rlCardSection);
        applyRewardsLayout = (LinearLayout) findViewById(R.id.llApplyRewardsLayout);
        paymentTypeLayout = (LinearLayout) findViewById(R.id.llPaymentType);
        applyRewardsContainer = (RelativeLayout) findViewById(R.id.rlApplyRewardsLayout);

        paymentCardImage = (ImageView) findViewById(R.id.imgPaymentCard);
        paymentCardText = (TextView) findViewById(R.id.tvPaymentCard);
        paymentCardLayout = (LinearLayout) findViewById(R.id.llPaymentCard);

        googlePayImage = (ImageView) findViewById(R.id.imgGooglePay);
        googlePayLayout = (LinearLayout) findViewById(R.id.llPaymentGooglePay);

        // Margins and icon sizes scale with the screen, and the casts truncate. Example: 1080 ×
        // 1920 gives horizontalMarginUnit (int) 16.524 = 16, verticalMarginUnit (int) 17.088 = 17
        // and iconWidth (int) 48.6 = 48.
        horizontalMarginUnit = (int) (this.screenWidth * 0.0153);
        verticalMarginUnit = (int) (this.screenHeight * 0.0089);
        iconWidth = (int) (this.screenWidth * 0.045);
        iconHeight = (int) (this.screenWidth * 0.045);
        itemMargin = (int) (this.width * 0.1111);
        itemMarginAlt = itemMargin;
        cardIconWidth = (int) (this.screenWidth * 0.075);
        cardIconHeight = (int) (this.screenWidth * 0.075);
        deleteIconWidth = (int) (this.screenWidth * 0.035);
        deleteIconHeight = (int) (this.screenWidth * 0.035);

        RelativeLayout.LayoutParams refreshImageParams = (RelativeLayout.LayoutParams) refreshImage
                .getLayoutParams();
        // The refresh icon gets six horizontal units on its right, 96 pixels on a 1080-wide
        // screen.
        refreshImageParams.setMargins(horizontalMarginUnit, 0,
                horizontalMarginUnit * 6, 0);

        refreshImageParams.height = iconHeight;
        refreshImageParams.width = iconWidth;

        refreshImage.setLayoutParams(refreshImageParams);

        RelativeLayout.LayoutParams paymentCardContainerParams = (RelativeLayout.LayoutParams) paymentCardContainer
                .getLayoutParams();
        paymentCardContainerParams.setMargins(0, verticalMarginUnit * 2, 0,
                verticalMarginUnit);

        paymentCardContainer.setLayoutParams(paymentCardContainerParams);

        LinearLayout.LayoutParams manageCardViewParams = (LinearLayout.LayoutParams) manageCardView
                .getLayoutParams();
        manageCardViewParams.setMargins(horizontalMarginUnit * 3, 0,
                horizontalMarginUnit * 3, 0);

        manageCardView.setLayoutParams(manageCardViewParams);

        LinearLayout.LayoutParams paymentActionsLayoutParams = (LinearLayout.LayoutParams) paymentActionsLayout
                .getLayoutParams();
        paymentActionsLayoutParams.setMargins(horizontalMarginUnit * 2,
                verticalMarginUnit / 2, horizontalMarginUnit * 2, 0);

        paymentActionsLayout.setLayoutParams(paymentActionsLayoutParams);

        LinearLayout.LayoutParams applyRewardsImageParams = (LinearLayout.LayoutParams) applyRewardsImage
                .getLayoutParams();
        applyRewardsImageParams.setMargins(0, verticalMarginUnit * 2, 0,
                verticalMarginUnit);

        applyRewardsImageParams.height = verticalMarginUnit * 5;
        applyRewardsImageParams.width = verticalMarginUnit * 5;

        applyRewardsImage.setLayoutParams(applyRewardsImageParams);

        RelativeLayout.LayoutParams applyRewardsLayoutParams = (RelativeLayout.LayoutParams) applyRewardsLayout
                .getLayoutParams();
        applyRewardsLayoutParams.setMargins(0, verticalMarginUnit, 0,
                verticalMarginUnit);

        // The rewards icon is five vertical units square and its box fifteen, 85 and 255 pixels on
        // a 1920-tall screen.
        applyRewardsLayoutParams.height = verticalMarginUnit * 15;
        applyRewardsLayoutParams.width = verticalMarginUnit * 15;

        applyRewardsLayout.setLayoutParams(applyRewardsLayoutParams);

        LinearLayout.LayoutParams subTotalLabelParams = (LinearLayout.LayoutParams) subTotalLabel
                .getLayoutParams();
        subTotalLabelParams.setMargins(0, verticalMarginUnit, 0, 0);

        subTotalLabel.setLayoutParams(subTotalLabelParams);

        LinearLayout.LayoutParams subTotalValueParams = (LinearLayout.LayoutParams) subTotalValue
                .getLayoutParams();
        subTotalValueParams.setMargins(0, verticalMarginUnit, 0, 0);
        subTotalValue.setLayoutParams(subTotalValueParams);

        LinearLayout.LayoutParams taxLabelParams = (LinearLayout.LayoutParams) taxLabel
                .getLayoutParams();
        taxLabelParams.setMargins(0, verticalMarginUnit, 0, 0);
        taxLabel.setLayoutParams(taxLabelParams);

        LinearLayout.LayoutParams taxValueParams = (LinearLayout.LayoutParams) taxValue
                .getLayoutParams();
        taxValueParams.setMargins(0, verticalMarginUnit, 0, verticalMarginUnit);
        taxValue.setLayoutParams(taxValueParams);

        LinearLayout.LayoutParams tipLabelParams = (LinearLayout.LayoutParams) tipLabel
                .getLayoutParams();
        tipLabelParams.setMargins(0, verticalMarginUnit, 0, 0);
        tipLabel.setLayoutParams(tipLabelParams);

        LinearLayout.LayoutParams tipValueParams = (LinearLayout.LayoutParams) tipValue
                .getLayoutParams();
        tipValueParams.setMargins(0, 0, 0, verticalMarginUnit);

        tipValue.setLayoutParams(tipValueParams);

        LinearLayout.LayoutParams deleteImageParams = (LinearLayout.LayoutParams) deleteImage
                .getLayoutParams();

        deleteImageParams.setMargins(horizontalMarginUnit * 2,
                verticalMarginUnit / 2, 0, verticalMarginUnit);

        deleteImageParams.height = deleteIconHeight;
        deleteImageParams.width = deleteIconWidth;

        deleteImage.setLayoutParams(deleteImageParams);

        RelativeLayout.LayoutParams itemsRecyclerViewParams = (RelativeLayout.LayoutParams) itemsRecyclerView
                .getLayoutParams();
        itemsRecyclerViewParams.setMargins(horizontalMarginUnit * 3,
                verticalMarginUnit * 2, horizontalMarginUnit * 3, 0);
        itemsRecyclerView.setLayoutParams(itemsRecyclerViewParams);

        RelativeLayout.LayoutParams cardTypeImageParams = (RelativeLayout.LayoutParams) cardTypeImage
                .getLayoutParams();
        cardTypeImageParams.height = cardIconHeight;
        cardTypeImageParams.width = cardIconWidth;

        cardTypeImage.setLayoutParams(cardTypeImageParams);

        LinearLayout.LayoutParams paymentCardImageParams = (LinearLayout.LayoutParams) paymentCardImage
                .getLayoutParams();

        paymentCardImageParams.setMargins(horizontalMarginUnit * 4, 0,
                horizontalMarginUnit, 0);
        // The payment-card and Google Pay icons are twice the delete icon size: (int)(1080 ×
        // 0.035) = 37, so 74 pixels square.
        paymentCardImageParams.height = deleteIconHeight * 2;
        paymentCardImageParams.width = deleteIconWidth * 2;

        paymentCardImage.setLayoutParams(paymentCardImageParams);

        LinearLayout.LayoutParams paymentCardTextParams = (LinearLayout.LayoutParams) paymentCardText
                .getLayoutParams();
        paymentCardTextParams.setMargins(horizontalMarginUnit, 0,
                horizontalMarginUnit * 4, 0);

        paymentCardText.setLayoutParams(paymentCardTextParams);

        LinearLayout.LayoutParams googlePayImagePayParams = (LinearLayout.LayoutParams) googlePayImage
                .getLayoutParams();
        googlePayImagePayParams.setMargins(horizontalMarginUnit * 4, 0,
                horizontalMarginUnit * 4, 0);

        googlePayImagePayParams.height = deleteIconHeight * 2;
        googlePayImagePayParams.width = deleteIconWidth * 2;
        googlePayImagePayParams.gravity = Gravity.CENTER;

        googlePayImage.setLayoutParams(googlePayImagePayParams);

        LinearLayout.LayoutParams googlePayLayoutParams = (LinearLayout.LayoutParams) googlePayLayout
                .getLayoutParams();
        googlePayLayoutParams.setMargins(0, 0, 0, 0);

        googlePayLayoutParams.height = iconHeight * 2;
        // The Google Pay box is six icon widths by two icon heights, 288 by 96 pixels on a
        // 1080-wide screen.
        googlePayLayoutParams.width = iconWidth * 6;

        googlePayLayout.setLayoutParams(googlePayLayoutParams);

        // The next call replaces this typeface, so the title ends up with primaryTypeface whatever
        // isOloEnabled holds.
        titleTextView
                .setTypeface(isOloEnabled ? headerTypeFace : primaryTypeface);
        titleTextView.setTypeface(primaryTypeface);
        checkTitleView.setTypeface(primaryTypeface);
        checkinCodeView.setTypeface(primaryTypeface);
        paymentMethodView.setTypeface(primaryTypeface);
        applyRewardsView.setTypeface(primaryTypeface);
        subTotalLabel.setTypeface(primaryTypeface);
        taxLabel.setTypeface(primaryTypeface);
        tipLabel.setTypeface(primaryTypeface);
        addTipButton.setTypeface(primaryTypeface);
        payButton.setTypeface(primaryTypeface);
        rewardsCountView.setTypeface(primaryTypeface);
        paymentCardText.setTypeface(primaryTypeface);

        locationNameView.setTypeface(secondaryTypeface);
        cardNumberView.setTypeface(secondaryTypeface);
        selectedTextView.setTypeface(secondaryTypeface);
        manageCardView.setTypeface(secondaryTypeface);
        subTotalValue.setTypeface(secondaryTypeface);
        taxValue.setTypeface(secondaryTypeface);
        noDefaultCardText.setTypeface(secondaryTypeface);
        tipValue.setTypeface(secondaryTypeface);

        AppUtil.ellipsizeText(checkTitleView, 42);
        AppUtil.ellipsizeText(paymentCardText, 8);
        AppUtil.ellipsizeText(manageCardView, 13);

        // Each control registered here is handled in this activity's onClick; tipValue and
        // googlePayLayout get their own listeners further down.
        applyRewardsLayout.setClickable(true);
        refreshImage.setOnClickListener(this);
        applyRewardsContainer.setOnClickListener(this);
        payButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        addTipButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        manageCardView.setOnClickListener(this);
        applyRewardsLayout.setOnClickListener(this);

        // A resource flag decides whether the payment-type row is shown; when it is hidden, the
        // rewards row gets its own top and bottom margins.
        googlePayEnabled = getResources().getBoolean(R.bool.is_google_pay_feature_enabled);

        if (googlePayEnabled) {
            googlePayLayout.setVisibility(View.VISIBLE);
            paymentTypeLayout.setVisibility(View.VISIBLE);
            paymentMethodView.setVisibility(View.VISIBLE);
            paymentCardLayout.setVisibility(View.VISIBLE);
        } else {
            googlePayLayout.setVisibility(View.GONE);
            paymentTypeLayout.setVisibility(View.GONE);
            paymentMethodView.setVisibility(View.GONE);
            paymentCardLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams rewardsLayoutParams = (RelativeLayout.LayoutParams) rewardsLayout
                    .getLayoutParams();
            rewardsLayoutParams.setMargins(0, verticalMarginUnit * 2, 0,
                    verticalMarginUnit);

            rewardsLayout.setLayoutParams(rewardsLayoutParams);
        }

        // Empty objects keep these fields non-null until a successful open-check load replaces
        // checkWithRewards and displayCheck replaces totals.
        checkWithRewards = new CheckWithRewards();
        totals = new TotalAmount();

        if (storeName != null) {
            locationNameView.setText(getResources().getString(
                    R.string.pbm_store_name_prefix_text)
                    + storeName.toUpperCase().trim()
                    + getResources().getString(R.string.pbm_exclamatory_sign));
            AppUtil.ellipsizeText(locationNameView, 65);
        }

        if (checkinCode != null) {
            checkinCodeView.setText(getResources().getString(
                    R.string.checkin_code_text)
                    + checkinCode);

            AppUtil.ellipsizeText(checkinCodeView, 40);
        }

        // Tapping a shown tip opens the tip screen. It passes tvTipSendValue as "subTotal", a
        // one-element list with the default card's last four digits, the card type, and the
        // displayed tip text including its currency sign.
        tipValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (checkinCode != null) {

                    List<String> savedCardList = new ArrayList<>();
                    savedCardList.add(paymentMethod.getLastFour());

                    Intent tipIntent = new Intent(PBMOpenCheckActivity.this,
                            PBMTipActivity.class);
                    tipIntent.putExtra("subTotal", tvTipSendValue);
                    tipIntent.putExtra("savedCardList", (Serializable) savedCardList);
                    tipIntent.putExtra("paymentType", "creditcard");

                    tipIntent.putExtra("cardType", cardType);
                    tipIntent.putExtra("tipValue", tipValue.getText().toString());
                    startActivity(tipIntent);

                } else {
                    AppUtil.payByMobileAlertDialog(PBMOpenCheckActivity.this, true);
                }
            }
        });

        // Google Pay is selected only visually: a tap highlights it and shows an alert, and the
        // alert's OK button moves the highlight back to the card.
        googlePayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CustomDialogModal.newInstance(PBMOpenCheckActivity.this, getResources().getString(R.string.this_feature_text), getResources().getString(R.string.pbm_alert_ok_text), DialogType.ALERTTITLE, new DialogClickListner() {
                    @Override
                    public void onClick(int chosenValue, Dialog dialog, String value) {
                        if (chosenValue == R.id.okButton) {
                            paymentCardLayout.setBackground(ContextCompat.getDrawable(PBMOpenCheckActivity.this, R.drawable.pbm_button_shape_selected));
                            paymentCardText.setTextColor(getResources().getColor(R.color.high_contrast_color));
                            paymentCardImage.setImageDrawable(getDrawable(R.drawable.card_selected));

                            googlePayLayout.setBackground(ContextCompat.getDrawable(PBMOpenCheckActivity.this, R.drawable.pbm_button_shape_unselected));
                            googlePayImage.setImageDrawable(getDrawable(R.drawable.gpay));

                            dialog.dismiss();
                        }

                    }
                });

                googlePayLayout.setBackground(ContextCompat.getDrawable(PBMOpenCheckActivity.this, R.drawable.pbm_button_shape_selected));
                googlePayImage.setImageDrawable(getDrawable(R.drawable.gpay_highcontrast));

                paymentCardLayout.setBackground(ContextCompat.getDrawable(PBMOpenCheckActivity.this, R.drawable.pbm_button_shape_unselected));
                paymentCardImage.setImageDrawable(getDrawable(R.drawable.card_unselected));
                paymentCardText.setTextColor(getResources().getColor(R.color.secondary_color));

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the check and the cards each time the screen comes to the front, so a tip or
        // card change made on another screen is picked up on the next displayCheck.
        navigateToSignIn();

    }

   /**
    * Handles the shared listener for refresh, pay, delete-tip, add-tip, home, card-settings and
    * rewards controls; branches that need a check-in test checkinCode and fall back to the
    * pay-by-mobile alert.
    */
   @Override
    public void onClick(View v) {

        if (v == refreshImage) {
            navigateToSignIn();

            // Written after the tasks start but before their onPostExecute can run on this same UI
            // thread, so this reload does not show the no-default-card alert.
            AppUtil.saveBoolToPrefs(PBMOpenCheckActivity.this, "isShowDeleteCard", false);
            deleteCardRequested = true;
        }  else if (v == payButton) {

            if (tipValue.getVisibility() == View.VISIBLE) {
                if (tipAmount != null || tvTipSendValue != null || !TextUtils.isEmpty(tvTipSendValue)) {
                    Double tipValueInput = Double.parseDouble(tipAmount);
                    Double tipCalculated = Double.parseDouble(tvTipSendValue);

                    // A tip equal to or above tvTipSendValue shows the exceeds alert instead of
                    // paying when the resource flag is on. For example, a tip of 25.00 against
                    // "23.0" alerts, while 5.00 pays at once.
                    if (tipValueInput >= tipCalculated) {

                        if (getResources().getBoolean(R.bool.show_tip_exceeds_alert)) {
                            CustomDialogModal.newInstance(PBMOpenCheckActivity.this, "",
                                    getResources().getString(R.string.tip_exceeds_alert_text), "OK",
                                    DialogType.ALERT, new DialogClickListner() {
                                        @Override
                                        public void onClick(int chosenValue, Dialog dialog, String value) {
                                            if (chosenValue == R.id.okButton) {
                                                dialog.dismiss();

                                            }

                                        }
                                    });
                        } else {
                            new PayCheckTask().execute();
                        }

                    } else {
                        new PayCheckTask().execute();
                    }
                }
            } else {
                // With no tip shown, the check is paid directly when a check-in code exists.
                if (checkinCode != null) {
                    new PayCheckTask().execute();
                } else {
                    AppUtil.payByMobileAlertDialog(PBMOpenCheckActivity.this, true);
                }
            }
        } else if (v == deleteImage) {

            CustomDialogModal.newInstance(PBMOpenCheckActivity.this, "",
                    getString(R.string.delete_tip_confirm_label), "YES",
                    "NO", DialogType.ALERTDELETE, new DialogClickListner() {

                        @Override
                        public void onClick(int confirmValue, Dialog dialog,
                                            String value) {
                            if (confirmValue == R.id.confirm_yes_btn) {
                                // The stored tip, tipAmount and the tip views are cleared. The
                                // pay button amount is updated on the next displayCheck.
                                AppUtil.saveStringToPrefs(PBMOpenCheckActivity.this, TIP_VALUE, null);
                                tipAmount = "0.00";

                                addTipButton.setVisibility(View.VISIBLE);
                                deleteImage.setVisibility(View.GONE);
                                tipValue.setVisibility(View.GONE);
                                dialog.dismiss();
                            } else if (confirmValue == R.id.confirm_no_btn) {
                                dialog.dismiss();
                            }
                        }
                    });
        } else if (v == addTipButton) {

            if (checkinCode != null) {
                // The tip screen needs the default card's last four digits, so the tap does
                // nothing until refreshCardSection has found a default card and set paymentMethod.
                if (paymentMethod == null) {
                    return;
                }
                List<String> savedCardList = new ArrayList<>();
                savedCardList.add(paymentMethod.getLastFour());

                Intent tipIntent = new Intent(PBMOpenCheckActivity.this,
                        PBMTipActivity.class);
                tipIntent.putExtra("subTotal", tvTipSendValue);
                tipIntent.putExtra("savedCardList", (Serializable) savedCardList);
                tipIntent.putExtra("paymentType", "creditcard");

                tipIntent.putExtra("cardType", cardType);
                // Unlike the tipValue listener, which passes the displayed tip text, this sends an
                // empty tipValue.
                tipIntent.putExtra("tipValue", "");
                startActivity(tipIntent);

            } else {
                AppUtil.payByMobileAlertDialog(PBMOpenCheckActivity.this, true);
            }
        } else if (v == homeButton) {
            currentPosition = -1;
            AppUtil.navigateHomeScreen(PBMOpenCheckActivity.this);
            finish();
        } else if (v == manageCardView) {
            currentPosition = -1;
            Intent intent = new Intent(PBMOpenCheckActivity.this,
                    CardSettingActivityDesign1.class);
            intent.putExtra("from", "PBM");
            // Opens card settings with request code 1 and "from" set to "PBM"; when this screen
            // resumes, onResume reloads the cards.
            startActivityForResult(intent, 1);
        } else if (v == applyRewardsLayout) {
            try {
                if (!AppUtil.isConnected(getApplicationContext())) {
                    AppUtil.notConnectedToast(getApplicationContext());
                } else {
                    if (checkinCode != null) {

                        if (checkWithRewards != null) {

                            // Rewards open only with a check-in code, a loaded check that lists
                            // rewards and a count view not showing "0". The whole check object
                            // goes to the rewards screen together with the check-in and store
                            // codes.
                            if (checkWithRewards.getAvailableRewards().size() > 0) {
                                if (rewardsCountView.getText().toString().equals("0")) {
                                    // do nothing
                                } else {
                                    Intent rewardsIntent = new Intent(
                                            PBMOpenCheckActivity.this,
                                            PBMRewardsActivity.class);
                                    rewardsIntent.putExtra("availableRewards",
                                            checkWithRewards);
                                    rewardsIntent.putExtra("checkinStoreCode",
                                            checkinCode);
                                    rewardsIntent.putExtra("store", storeCode);
                                    startActivity(rewardsIntent);
                                }
                            }
                        }
                    } else {
                        AppUtil.payByMobileAlertDialog(PBMOpenCheckActivity.this, true);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

}
