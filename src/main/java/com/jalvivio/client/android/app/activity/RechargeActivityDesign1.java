/*
 * Runs the recharge screen: it shows the stored-value balance, the default saved card and the last
 * transaction, lets the user recharge with a preset or typed amount, and opens two bottom sheets,
 * one to set automatic reloads and one to move value from another card by card number and PIN.
 * Each onResume starts a chain of AsyncTasks: account information, then saved cards, then auto
 * recharge status when the auto recharge flag is on, then recharge history, each started from the
 * previous one's onPostExecute. The amount strings, savedCardPayment, billingAddress,
 * hasDefaultCard and autoRechargeStatus are shared state: tasks and text watchers write them, and
 * the button-enabling checks and later tasks read them. Most clicks go through the single onClick,
 * which dispatches by view id, and most tasks show either the shared validSelectionDialog or their
 * own ProgressDialog while they run.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvivio.client.android.api.AccountInformation;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.AutoRechargeStatus;
import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.SavedCreditCardPaymentMethod;
import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity built on DrawerActivity, from which it takes the fields it uses without declaring them
 * here (titleTextView, frameLayout, btn_drawerIcon, mDrawerLayout, homeButton, screenWidth,
 * screenHeight, width, height, strRechargeTitle). The activity is itself the click listener for
 * the amount buttons, card rows and auto reload sheet controls, so a new clickable view only works
 * once it gets setOnClickListener(this) and a matching id branch in onClick.
 */
public class RechargeActivityDesign1 extends DrawerActivity implements View.OnClickListener {

    /**
     * Set to true in the static block, so every check of the form assertionsDisabled || x != null
     * passes and the AssertionError branches after such checks are never reached.
     */
    static final boolean assertionsDisabled;

    static {
        assertionsDisabled = true;
    }

    /**
     * Holds the last AccountInformation read by AccountInformationTask on its success path; it is
     * replaced on every refresh, including with null when the task returns null.
     */
    AccountInformation accountInformation;
    RelativeLayout manageCardLayout, autoRechargeLayout, transferValueLayout;
    LinearLayout cardDetailsLayout, mainLayout, autoTransferLayout, paymentLayout, rechargeButtonsLayout;
    /**
     * Null until SavedCardsTask first finishes; after that it always holds an object, filled with
     * the default card's last four and saved card code, or left blank when there is no default
     * card. navigateToSignIn and hasValidAutoReloadInputs dereference it, so their callers must
     * check it or run only after a card fetch.
     */
    SavedCreditCardPaymentMethod savedCardPayment;
    /**
     * Written by AutoRechargeStatusTask on its background thread and read on the UI thread by the
     * auto reload sheet and the switch handler. It stays null until the first successful fetch,
     * and a failed fetch leaves the previous value in place.
     */
    AutoRechargeStatus autoRechargeStatus;
    /**
     * Read by every task's onPreExecute, onCancelled and onPostExecute to pick the loading
     * indicator; both must be true for the shared validSelectionDialog to be used.
     */
    boolean gifAvailable, design1Enabled;
    /**
     * Set by SavedCardsTask: true only when a card flagged as the pay-by-mobile default was found.
     * The auto recharge row refuses to open its sheet while this is false.
     */
    boolean hasDefaultCard;
    /**
     * One dialog created in onCreate and shown and dismissed by all tasks; because it is shared,
     * whichever task finishes first hides it for any task still running.
     */
    Dialog validSelectionDialog;
    private Address2 billingAddress;
    /**
     * Filled on the background thread by SavedCardsTask and then read on the UI thread in
     * savedCards(); a failed or cancelled fetch leaves the previous list in place.
     */
    List<SavedCreditCardResponsePaymentMethod> savedCards;
    /**
     * Static flag bridging the switch's touch listener and its change listener: a touch sets it,
     * the change handler clears it and acts only when it was set. Changes made by setChecked in
     * code, with no touch first, are therefore ignored by the handler.
     */
    static Boolean switchTouched = false;

    // auto recharge
    BottomSheetDialog autoReloadSheet;
    /**
     * The sheet and its inflated view are rebuilt on every showAutoReloadBottomSheet call, and all
     * the sheet view fields below are rebound to the new views each time; the highlight helpers
     * look views up inside this view, so they need the sheet to have been shown at least once.
     */
    View autoReloadSheetView;
    RelativeLayout autoReloadSheetLayout, autoReloadSwitchHeaderLayout;
    LinearLayout autoReloadContentLayout, autoReloadAmountLayout, balanceBelowLayout;
    TextView headerText, autoRechargeSwitchHeaderText, automaticallyText, autoReloadOfferText,
            balanceBelowText, autoReloadBottomText;
    SwitchCompat autoReloadSwitch;
    ScrollView autoReloadScrollView;
    FrameLayout amountButton1, amountButton2, amountButton3, amountButton4,
            belowButton1, belowButton2, belowButton3, belowButton4;
    ImageView sheetCloseImage;
    TextView amountText1, amountText2, amountText3, amountText4,
            belowText1, belowText2, belowText3, belowText4;
    Button reloadConfirmButton;
    EditText autoReloadAmountInput, balanceBelowInput;

    // transfer value
    static BottomSheetDialog transferSheet;
    /**
     * The static transferSheet above and this view are replaced by each showBottomSheetDialog
     * call; TransferValueTask dismisses transferSheet after a successful transfer.
     */
    View transferSheetView;
    TextView transferTitleText, transferMainText, transferSubMainText, transferSubText;
    Button transferConfirmButton;
    ImageView transferCrossImage, transferCardImage;
    EditText cardNumberInput, pinInput;
    RelativeLayout transferTextLayout;

    /**
     * Views of the main recharge layout, bound once in onCreate; cardNumberText3 shows the masked
     * default card number and lastTransactionText the text from RechargeHistoryTask.
     */
    TextView balanceAmountText, balanceText, yourCardText, manageCardText, holderNameText, cardNumberText3,
            autoRechargeCardText, transferCardText, paymentText, lastTransactionText;
    ImageView manageCardImage, cardTypeImage, autoRechargeImage, transferImage;
    FrameLayout firstAmountButton, secondAmountButton, thirdAmountButton, fourthAmountButton;
    EditText amountInput;
    Button rechargeButton;
    TextView firstAmountText, secondAmountText, thirdAmountText, fourthAmountText;
    Typeface primaryTypeface;
    Typeface secondaryTypeface;
    /**
     * Current amounts as text. They usually carry a leading "$" because the watchers rewrite the
     * fields that way, and the tasks strip it before parsing: a field showing "$25" gives
     * rechargeAmount "$25", which RechargeTask turns into 25.0. An empty string means no amount
     * chosen.
     */
    String autoRechargeAmount, autoRechargeBelowAmount, rechargeAmount;
    /**
     * Type, last four and code of the default saved card, set by savedCards(); savedCardType picks
     * the card brand image.
     */
    String savedCardType, savedCardLastFour, savedCardCode;
    /**
     * Keeps amountInput in the form "$" plus the typed value and records it in rechargeAmount. In
     * the non-decimal mode, typing 5 into an empty field gives "5", which fails the pattern, keeps
     * the digits and becomes "$5"; typing 0 then gives "$50", which matches and is left alone.
     */
    protected TextWatcher amountTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Deleting back to the bare "$" empties the field and greys out the recharge button.
            // The clear fires this watcher again with empty text, which skips the rewrite and sets
            // rechargeAmount to "".
            if (editable.toString().equals("$")) {
                amountInput.getText().clear();
                rechargeButton.setBackgroundResource(R.color.low_contrast_color);
                rechargeButton.setClickable(false);
                rechargeButton.setEnabled(false);
                return;
            }
            // With decimals allowed, every non-empty edit is rebuilt as "$" plus the text with all
            // dollar signs removed, so "$12.5" stays "$12.5" and no second sign is added.
            // setAmountText detaches this watcher while it rewrites, so the rewrite does not
            // re-enter here.
            if (getResources().getBoolean(R.bool.is_card_balance_decimal_enable)) {
                if (!amountInput.getText().toString().trim().equals("")) {
                    setAmountText(this, editable.toString().replaceAll("\\$", ""));
                }
            } else {
                // The pattern accepts "$" followed by either comma groups of three digits or a
                // plain digit run, with an optional two-digit cents part: "$1,000" and "$25.50"
                // pass unchanged. Anything else is rebuilt from its digits only, so "$2,5" becomes
                // "$25" and "$2.5" becomes "$25".
                if (!editable.toString().matches("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
                    if (!amountInput.getText().toString().trim().equals("")) {
                        setAmountText(this, editable.toString().replaceAll("[^\\d]", ""));
                    }
                }
            }
            // Read after any rewrite, so rechargeAmount matches what the field finally shows, sign
            // included.
            rechargeAmount = amountInput.getText().toString().trim();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Any edit, including the setText done by a preset amount button, clears the preset
            // highlights; the preset handlers therefore reapply their highlight after setting the
            // text.
            highlightAmountButton("");
            highlightAmountText("");
        }
    };

    /**
     * Same formatting rules as amountTextWatcher, applied to the auto reload amount field; the
     * result goes to autoRechargeAmount and the confirm button is the one greyed out.
     */
    protected TextWatcher autoRechAmountTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // A bare "$" empties the field and greys out the reload confirm button; the nested
            // watcher call on the cleared text sets autoRechargeAmount to "".
            if (editable.toString().equals("$")) {
                autoReloadAmountInput.getText().clear();
                reloadConfirmButton.setBackgroundResource(R.color.low_contrast_color);
                reloadConfirmButton.setClickable(false);
                reloadConfirmButton.setEnabled(false);
                return;
            }
            // Decimal mode strips every "$" and re-prefixes one; setAutoRechargeAmountText
            // detaches this watcher during its own setText calls.
            if (getResources().getBoolean(R.bool.is_card_balance_decimal_enable)) {
                if (!autoReloadAmountInput.getText().toString().trim().equals("")) {
                    setAutoRechargeAmountText(this, editable.toString().replaceAll("\\$", ""));
                }
            } else {
                // Only text failing the "$"-prefixed amount pattern is rebuilt from its digits,
                // e.g. "40" becomes "$40".
                if (!editable.toString().matches("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
                    if (!autoReloadAmountInput.getText().toString().trim().equals("")) {
                        setAutoRechargeAmountText(this, editable.toString().replaceAll("[^\\d]", ""));
                    }
                }
            }
            // Records the final field text, so a preset chosen by button ends up stored in its
            // "$"-prefixed form.
            autoRechargeAmount = autoReloadAmountInput.getText().toString().trim();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Typing by hand drops the preset highlight for the auto reload amount;
            // setAutoRechargeAmount reapplies it after its setText.
            highlightAutoRechargeAmount("");
            highlightAutoRechargeAmountText("");
        }
    };

    /**
     * Same formatting rules for the balance threshold field, storing the result in
     * autoRechargeBelowAmount.
     */
    protected TextWatcher belowAmountTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // A bare "$" clears the threshold field and greys out the shared reload confirm
            // button.
            if (editable.toString().equals("$")) {
                balanceBelowInput.getText().clear();
                reloadConfirmButton.setBackgroundResource(R.color.low_contrast_color);
                reloadConfirmButton.setClickable(false);
                reloadConfirmButton.setEnabled(false);
                return;
            }
            if (getResources().getBoolean(R.bool.is_card_balance_decimal_enable)) {
                if (!balanceBelowInput.getText().toString().trim().equals("")) {
                    setBelowAmountText(this, editable.toString().replaceAll("\\$", ""));
                }
            } else {
                if (!editable.toString().matches("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
                    if (!balanceBelowInput.getText().toString().trim().equals("")) {
                        setBelowAmountText(this, editable.toString().replaceAll("[^\\d]", ""));
                    }
                }
            }
            // The threshold string ends up "$"-prefixed; AutoRechargeTask strips the sign before
            // parsing.
            autoRechargeBelowAmount = balanceBelowInput.getText().toString().trim();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Manual edits remove the threshold preset highlight; setBelowAmount restores it after
            // its setText.
            highlightBelowAmountButton("");
            highlightBelowAmountText("");
        }
    };

    /**
     * Puts a preset reload amount in the field, then highlights the given button and text view by
     * their id names. Setting the text runs autoRechAmountTextWatcher, which clears highlights and
     * may rewrite the field and autoRechargeAmount, which is why the highlight calls come last.
     */
    private void setAutoRechargeAmount(String amount, String button, String text) {
        // Callers assign autoRechargeAmount before calling, but the watcher fired here overwrites
        // it with the field's final text.
        autoReloadAmountInput.setText(amount);
        autoReloadAmountInput.setSelection(autoReloadAmountInput.getText().toString().length());

        // Only turns the confirm button on; when the threshold or card is still missing the button
        // keeps its current state.
        if (hasValidAutoReloadInputs()) {
            reloadConfirmButton.setBackgroundResource(R.color.primary_color);
            reloadConfirmButton.setClickable(true);
            reloadConfirmButton.setEnabled(true);
        }

        // Example: setAutoRechargeAmount(value, "autoRechargeAmountButton2",
        // "autoRechargeAmountTextView2") gives button 2 the enabled circle and high contrast text,
        // and the other three the disabled look.
        highlightAutoRechargeAmount(button);
        highlightAutoRechargeAmountText(text);
    }


    /**
     * Sets the selected and clickable state of all eight preset circles of the sheet at once. Ids
     * are resolved from names with getIdentifier and searched inside autoReloadSheetView, so the
     * names must match the sheet layout's ids.
     */
    private void setAutoReloadButtonsEnabled(boolean enable) {
        String buName[] = new String[]{"autoRechargeAmountButton1", "autoRechargeAmountButton2", "autoRechargeAmountButton3", "autoRechargeAmountButton4"};
        for (String a : buName) {
            int autoId = getResources().getIdentifier(a, "id", getPackageName());
            FrameLayout actualAutoButton = (FrameLayout) autoReloadSheetView.findViewById(autoId);
            // Every circle gets the disabled background whatever enable is; a chosen preset
            // regains the enabled look only through the highlight helpers.
            actualAutoButton.setBackgroundResource(R.drawable.auto_reload_circle_disable);
            actualAutoButton.setSelected(enable);
            actualAutoButton.setClickable(enable);
        }
        String balBuName[] = new String[]{"autoRechargeBalanceBelowAmountButton1", "autoRechargeBalanceBelowAmountButton2", "autoRechargeBalanceBelowAmountButton3", "autoRechargeBalanceBelowAmountButton4"};
        for (String b : balBuName) {
            int autoId = getResources().getIdentifier(b, "id", getPackageName());
            FrameLayout actualAutoButton = (FrameLayout) autoReloadSheetView.findViewById(autoId);
            actualAutoButton.setBackgroundResource(R.drawable.auto_reload_circle_disable);
            actualAutoButton.setSelected(enable);
            actualAutoButton.setClickable(enable);
        }
    }

    /**
     * Despite its name this only checks readiness for a recharge: true when the saved card string
     * and rechargeAmount are both non-null and non-empty. It dereferences savedCardPayment, so
     * callers test that for null first.
     */
    private boolean navigateToSignIn() {
        String savedCardNumber = savedCardPayment.getSavedCard();
        String rechargeAmount = this.rechargeAmount;
        // Example: a saved card present with rechargeAmount "" gives false, so the recharge button
        // stays grey until an amount is entered.
        return !(savedCardNumber == null || savedCardNumber.equals("")) && !(rechargeAmount == null || rechargeAmount.equals(""));
    }

    /**
     * Threshold counterpart of setAutoRechargeAmount: sets balanceBelowInput, which runs
     * belowAmountTextWatcher, then enables the confirm button when all inputs are present and
     * reapplies the highlight.
     */
    private void setBelowAmount(String amount, String button, String text) {
        balanceBelowInput.setText(amount);
        balanceBelowInput.setSelection(balanceBelowInput.getText().toString().length());

        if (hasValidAutoReloadInputs()) {
            reloadConfirmButton.setBackgroundResource(R.color.primary_color);
            reloadConfirmButton.setClickable(true);
            reloadConfirmButton.setEnabled(true);
        }

        highlightBelowAmountButton(button);
        highlightBelowAmountText(text);
    }

    /**
     * True only when the saved card string, the reload amount and the threshold are all non-empty;
     * values are not parsed here, so a non-numeric amount passes and fails only when
     * AutoRechargeTask parses it.
     */
    private boolean hasValidAutoReloadInputs() {
        String savedCardNumber = savedCardPayment.getSavedCard();
        String autoReloadAmount = this.autoRechargeAmount;
        String autoReloadBelowAmount = this.autoRechargeBelowAmount;
        return !(savedCardNumber == null || savedCardNumber.equals(""))
                && !(autoReloadAmount == null || autoReloadAmount.equals(""))
                && !(autoReloadBelowAmount == null || autoReloadBelowAmount.equals(""));
    }

    /**
     * With a button id name, gives that circle the enabled background and the other three the
     * disabled one; a name matching none leaves all four disabled. With an empty name, all four
     * are reset and deselected, which is what the watcher uses.
     */
    private void highlightAutoRechargeAmount(String text) {
        if (!text.equals("")) {
            String buttonName[] = new String[]{"autoRechargeAmountButton1", "autoRechargeAmountButton2", "autoRechargeAmountButton3", "autoRechargeAmountButton4"};
            for (String name : buttonName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                FrameLayout actualAutoButton = (FrameLayout) autoReloadSheetView.findViewById(autoId);
                // Matching is by exact id name, so callers must pass names like
                // "autoRechargeAmountButton3", not view ids.
                actualAutoButton.setBackgroundResource(name.equals(text) ? R.drawable.auto_reload_circle_enable : R.drawable.auto_reload_circle_disable);
            }
        } else {
            // Empty input is the reset path: backgrounds go to disabled and selection is cleared.
            String buttonName[] = new String[]{"autoRechargeAmountButton1", "autoRechargeAmountButton2", "autoRechargeAmountButton3", "autoRechargeAmountButton4"};
            for (String name : buttonName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                FrameLayout actualAutoButton = (FrameLayout) autoReloadSheetView.findViewById(autoId);
                actualAutoButton.setBackgroundResource(R.drawable.auto_reload_circle_disable);
                actualAutoButton.setSelected(false);
            }
        }
    }

    /**
     * Colors the matching amount label with the high contrast color and the rest with the
     * secondary color; an empty name recolors all four to secondary and clears their selection.
     */
    private void highlightAutoRechargeAmountText(String text) {
        if (!text.equals("")) {
            String textName[] = new String[]{"autoRechargeAmountTextView1", "autoRechargeAmountTextView2", "autoRechargeAmountTextView3", "autoRechargeAmountTextView4"};
            for (String name : textName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                TextView actualAutoText = (TextView) autoReloadSheetView.findViewById(autoId);
                actualAutoText.setTextColor(name.equals(text) ?
                        getResources().getColor(R.color.high_contrast_color) :
                        getResources().getColor(R.color.secondary_color)
                );
            }
        } else {
            String buttonName[] = new String[]{"autoRechargeAmountTextView1", "autoRechargeAmountTextView2", "autoRechargeAmountTextView3", "autoRechargeAmountTextView4"};
            for (String name : buttonName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                TextView actualAutoText = (TextView) autoReloadSheetView.findViewById(autoId);
                actualAutoText.setTextColor(getResources().getColor(R.color.secondary_color));
                actualAutoText.setSelected(false);
            }
        }
    }

    /**
     * Same highlight rule as highlightAutoRechargeAmount, for the four balance-below preset
     * circles.
     */
    private void highlightBelowAmountButton(String text) {
        if (!text.equals("")) {
            String buttonName[] = new String[]{"autoRechargeBalanceBelowAmountButton1", "autoRechargeBalanceBelowAmountButton2", "autoRechargeBalanceBelowAmountButton3", "autoRechargeBalanceBelowAmountButton4"};
            for (String name : buttonName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                FrameLayout actualAutoButton = (FrameLayout) autoReloadSheetView.findViewById(autoId);
                actualAutoButton.setBackgroundResource(name.equals(text) ? R.drawable.auto_reload_circle_enable : R.drawable.auto_reload_circle_disable);
            }
        } else {
            String buttonName[] = new String[]{"autoRechargeBalanceBelowAmountButton1", "autoRechargeBalanceBelowAmountButton2", "autoRechargeBalanceBelowAmountButton3", "autoRechargeBalanceBelowAmountButton4"};
            for (String name : buttonName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                FrameLayout actualAutoButton = (FrameLayout) autoReloadSheetView.findViewById(autoId);
                actualAutoButton.setBackgroundResource(R.drawable.auto_reload_circle_disable);
                actualAutoButton.setSelected(false);
            }
        }
    }

    /**
     * Same text coloring rule as highlightAutoRechargeAmountText, for the four balance-below
     * preset labels.
     */
    private void highlightBelowAmountText(String text) {
        if (!text.equals("")) {
            String buttonName[] = new String[]{"autoRechargeBalanceBelowAmountTextView1", "autoRechargeBalanceBelowAmountTextView2", "autoRechargeBalanceBelowAmountTextView3", "autoRechargeBalanceBelowAmountTextView4"};
            for (String name : buttonName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                TextView actualAutoText = (TextView) autoReloadSheetView.findViewById(autoId);
                actualAutoText.setTextColor(name.equals(text) ?
                        getResources().getColor(R.color.high_contrast_color) :
                        getResources().getColor(R.color.secondary_color)
                );
            }
        } else {
            String buttonName[] = new String[]{"autoRechargeBalanceBelowAmountTextView1", "autoRechargeBalanceBelowAmountTextView2", "autoRechargeBalanceBelowAmountTextView3", "autoRechargeBalanceBelowAmountTextView4"};
            for (String name : buttonName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                TextView actualAutoText = (TextView) autoReloadSheetView.findViewById(autoId);
                actualAutoText.setTextColor(getResources().getColor(R.color.secondary_color));
                actualAutoText.setSelected(false);
            }
        }
    }


    /**
     * Single dispatcher for every view registered with setOnClickListener(this) in onCreate and
     * showAutoReloadBottomSheet; each branch compares the clicked view's id with one layout id,
     * and an unmatched id does nothing.
     */
    @Override
    @SuppressLint({"ResourceType"})
    public void onClick(View v) {
        // The card details row is clickable only while no default card exists; savedCards()
        // disables it once one is found.
        if (v.getId() == R.id.ll_card_details) {
            Intent cardIntent = new Intent(RechargeActivityDesign1.this, CardSettingActivityDesign1.class);
            cardIntent.putExtra("from", "addCardLayout");
            startActivity(cardIntent);
        } else if (v.getId() == R.id.btn_recharge) {
            // Quietly ignores taps before the saved cards have loaded or before any amount has
            // been set.
            if (savedCardPayment == null || rechargeAmount == null) {
                return;
            }
            // Re-checks readiness at tap time and greys the button if card or amount went empty
            // since it was enabled.
            if (!navigateToSignIn()) {
                rechargeButton.setBackgroundResource(R.color.low_contrast_color);
                rechargeButton.setClickable(false);
                rechargeButton.setEnabled(false);
                return;
            }
            // The confirmation text ends with rechargeAmount as it stands, sign included;
            // RechargeTask starts only on YES.
            CustomDialogModal.newInstance(this, getResources().getString(R.string.txt_confirmation),
                    getResources().getString(R.string.txt_conform_recharge) + " " + rechargeAmount, "YES", "NO",
                    CustomDialogModal.DialogType.ALERTCONFIRMATION, new CustomDialogModal.OnCloseListener() {
                        @Override
                        public void onClick(boolean status) {
                            if (status) {
                                new RechargeTask().execute();
                            }
                        }
                    });
        } else if (v.getId() == R.id.btnFirst) {
            // Preset amounts come from string resources. setText then runs amountTextWatcher,
            // which may reformat the field and overwrite rechargeAmount with the field's final
            // text.
            rechargeAmount = getResources().getString(R.string.amount_10_txt);
            amountInput.setText(rechargeAmount);
            amountInput.setSelection(amountInput.getText().toString().length());
            // Enables the recharge button only when a card is loaded; without one the preset is
            // shown but the button stays as it was.
            if (savedCardPayment != null && rechargeAmount != null && navigateToSignIn()) {
                rechargeButton.setBackgroundResource(R.color.primary_color);
                rechargeButton.setClickable(true);
                rechargeButton.setEnabled(true);
            }
            // Applied after setText because the watcher's onTextChanged clears all preset
            // highlights.
            highlightAmountButton("btnFirst");
            highlightAmountText("tv_first");
        } else if (v.getId() == R.id.btnSecond) {
            rechargeAmount = getResources().getString(R.string.amount_20_txt);
            amountInput.setText(rechargeAmount);
            amountInput.setSelection(amountInput.getText().toString().length());
            if (savedCardPayment != null && rechargeAmount != null && navigateToSignIn()) {
                rechargeButton.setBackgroundResource(R.color.primary_color);
                rechargeButton.setClickable(true);
                rechargeButton.setEnabled(true);
            }

            highlightAmountButton("btnSecond");
            highlightAmountText("tv_second");
        } else if (v.getId() == R.id.btnThird) {
            rechargeAmount = getResources().getString(R.string.amount_25_txt);
            amountInput.setText(rechargeAmount);
            amountInput.setSelection(amountInput.getText().toString().length());
            if (savedCardPayment != null && rechargeAmount != null && navigateToSignIn()) {
                rechargeButton.setBackgroundResource(R.color.primary_color);
                rechargeButton.setClickable(true);
                rechargeButton.setEnabled(true);
            }
            highlightAmountButton("btnThird");
            highlightAmountText("tv_third");
        } else if (v.getId() == R.id.btnFourth) {
            rechargeAmount = getResources().getString(R.string.amount_50_txt);
            amountInput.setText(rechargeAmount);
            amountInput.setSelection(amountInput.getText().toString().length());
            if (savedCardPayment != null && rechargeAmount != null && navigateToSignIn()) {
                rechargeButton.setBackgroundResource(R.color.primary_color);
                rechargeButton.setClickable(true);
                rechargeButton.setEnabled(true);
            }
            highlightAmountButton("btnFourth");
            highlightAmountText("tv_fourth");
        } else if (v.getId() == R.id.rl_auto_recharge) {

            // Without a default card the sheet is not opened, only an informational alert.
            if (!hasDefaultCard) {
                CustomDialogModal.newInstance(RechargeActivityDesign1.this, "", getString(R.string.no_card_auto_reload_text), "OK", CustomDialogModal.DialogType.ALERT, new CustomDialogModal.OnCloseListener() {
                    @Override
                    public void onClick(boolean status) {
                    }
                });
            } else {
                // On completion the status task only updates the row's auto recharge icon and
                // starts RechargeHistoryTask; it does not refill an already open sheet.
                new AutoRechargeStatusTask().execute(); // fetch auto reload data
                showAutoReloadBottomSheet();
            }
        } else if (v.getId() == R.id.sheetCloseImageView) {
            // The reference is dropped so a closed sheet is not kept; each
            // showAutoReloadBottomSheet builds a new one.
            autoReloadSheet.dismiss();
            autoReloadSheet = null;

        } else if (v.getId() == R.id.autoRechargeAmountButton1) {
            // The stored value is the raw resource string; setAutoRechargeAmount's setText makes
            // the watcher replace it with the field's formatted text.
            autoRechargeAmount = getResources().getString(R.string.auto_recharge_amount_text_1);
            setAutoRechargeAmount(autoRechargeAmount, "autoRechargeAmountButton1", "autoRechargeAmountTextView1");
        } else if (v.getId() == R.id.autoRechargeAmountButton2) {
            autoRechargeAmount = getResources().getString(R.string.auto_recharge_amount_text_2);
            setAutoRechargeAmount(autoRechargeAmount, "autoRechargeAmountButton2", "autoRechargeAmountTextView2");
        } else if (v.getId() == R.id.autoRechargeAmountButton3) {
            autoRechargeAmount = getResources().getString(R.string.auto_recharge_amount_text_3);
            setAutoRechargeAmount(autoRechargeAmount, "autoRechargeAmountButton3", "autoRechargeAmountTextView3");
        } else if (v.getId() == R.id.autoRechargeAmountButton4) {
            autoRechargeAmount = getResources().getString(R.string.auto_recharge_amount_text_4);
            setAutoRechargeAmount(autoRechargeAmount, "autoRechargeAmountButton4", "autoRechargeAmountTextView4");
        } else if (v.getId() == R.id.autoRechargeBalanceBelowAmountButton1) {
            // Threshold presets follow the same path through setBelowAmount and
            // belowAmountTextWatcher.
            autoRechargeBelowAmount = getResources().getString(R.string.auto_recharge_balance_below_amount_text_1);
            setBelowAmount(autoRechargeBelowAmount, "autoRechargeBalanceBelowAmountButton1", "autoRechargeBalanceBelowAmountTextView1");
        } else if (v.getId() == R.id.autoRechargeBalanceBelowAmountButton2) {
            autoRechargeBelowAmount = getResources().getString(R.string.auto_recharge_balance_below_amount_text_2);
            setBelowAmount(autoRechargeBelowAmount, "autoRechargeBalanceBelowAmountButton2", "autoRechargeBalanceBelowAmountTextView2");
        } else if (v.getId() == R.id.autoRechargeBalanceBelowAmountButton3) {
            autoRechargeBelowAmount = getResources().getString(R.string.auto_recharge_balance_below_amount_text_3);
            setBelowAmount(autoRechargeBelowAmount, "autoRechargeBalanceBelowAmountButton3", "autoRechargeBalanceBelowAmountTextView3");
        } else if (v.getId() == R.id.autoRechargeBalanceBelowAmountButton4) {
            autoRechargeBelowAmount = getResources().getString(R.string.auto_recharge_balance_below_amount_text_4);
            setBelowAmount(autoRechargeBelowAmount, "autoRechargeBalanceBelowAmountButton4", "autoRechargeBalanceBelowAmountTextView4");
        } else if (v.getId() == R.id.reloadConfirmButton) {
            // Re-validates at tap time because the fields may have been cleared after the button
            // was enabled.
            if (!hasValidAutoReloadInputs()) {
                reloadConfirmButton.setBackgroundResource(R.color.low_contrast_color);
                reloadConfirmButton.setClickable(false);
                reloadConfirmButton.setEnabled(false);
                return;
            }
            // true means enable with the current amount and threshold; the disable request is sent
            // only from the switch handler.
            new AutoRechargeTask(true).execute();

        } else if (v.getId() == R.id.tv_transfer_card) {
            // Either the transfer text or its icon opens a new transfer sheet.
            showBottomSheetDialog();
        } else if (v.getId() == R.id.img_transfer) {
            showBottomSheetDialog();
        } else if (v.getId() == R.id.tv_manage_card) {
            // The extra "from" tells CardSettingActivityDesign1 which entry point was used; the
            // card row sends "addCardLayout" instead.
            Intent intent = new Intent(RechargeActivityDesign1.this, CardSettingActivityDesign1.class);
            intent.putExtra("from", "manageCard");
            startActivity(intent);
        } else if (v.getId() == R.id.img_manage_card) {
            Intent intent = new Intent(RechargeActivityDesign1.this, CardSettingActivityDesign1.class);
            intent.putExtra("from", "manageCard");
            startActivity(intent);
        }


    }

    /**
     * Rewrites amountInput as "$" plus the given value without re-entering the watcher, then
     * re-evaluates the recharge button. The watcher passed in is detached for both setText calls
     * and attached again afterwards; without that each setText would call afterTextChanged again.
     */
    final void setAmountText(TextWatcher amountTextWatcher, String trim) {

        final StringBuilder builder = new StringBuilder(trim);
        // The watcher passed here is the one making the call, so the detach matches the listener
        // actually attached.
        amountInput.removeTextChangedListener(amountTextWatcher);
        amountInput.setText(builder.toString());
        // setTextKeepState keeps the field's scroll and selection state while replacing the text
        // with the prefixed value.
        amountInput.setTextKeepState("$" + builder.toString());
        // Example: value "50" gives text "$50" and a cursor at index 3, right after the last
        // digit.
        Selection.setSelection(amountInput.getText(), builder.toString().length() + 1);
        amountInput.addTextChangedListener(amountTextWatcher);
        // Runs after the watcher is back, but moving the cursor does not change the text, so no
        // watcher call follows.
        amountInput.setSelection(amountInput.getText().toString().length());
        // Stored with its sign, e.g. "$50"; RechargeTask removes the "$" before parsing.
        rechargeAmount = amountInput.getText().toString().trim();
        if (savedCardPayment != null) {
            if (rechargeAmount != null) {
                if (navigateToSignIn()) {
                    rechargeButton.setBackgroundResource(R.color.primary_color);
                    rechargeButton.setClickable(true);
                    rechargeButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Main-screen counterpart of highlightAutoRechargeAmount: ids are resolved by name and found
     * in the activity's view, with a matching name getting the enabled circle and an empty name
     * resetting all four and clearing selection.
     */
    final void highlightAmountButton(String s) {
        if (!s.equals("")) {
            String buttonName[] = new String[]{"btnFirst", "btnSecond", "btnThird", "btnFourth"};
            for (String name : buttonName) {
                int buttonId = getResources().getIdentifier(name, "id", getPackageName());
                FrameLayout actualButton = (FrameLayout) findViewById(buttonId);
                actualButton.setBackgroundResource(name.equals(s) ? R.drawable.circle_recharge_button_enable : R.drawable.circle_recharge_button);
            }
        } else {
            String buttonName[] = new String[]{"btnFirst", "btnSecond", "btnThird", "btnFourth"};
            for (String name : buttonName) {
                int buttonId = getResources().getIdentifier(name, "id", getPackageName());
                FrameLayout actualButton = (FrameLayout) findViewById(buttonId);
                actualButton.setBackgroundResource(R.drawable.circle_recharge_button);
                actualButton.setSelected(false);
            }
        }
    }

    /**
     * Same detach, rewrite and reattach sequence as setAmountText, applied to the auto reload
     * amount; the savedCardPayment null check guards hasValidAutoReloadInputs, which dereferences
     * it.
     */
    final void setAutoRechargeAmountText(TextWatcher amountTextWatcher, String trim) {

        final StringBuilder builder = new StringBuilder(trim);
        autoReloadAmountInput.removeTextChangedListener(amountTextWatcher);
        autoReloadAmountInput.setText(builder.toString());
        autoReloadAmountInput.setTextKeepState("$" + builder.toString());
        Selection.setSelection(autoReloadAmountInput.getText(), builder.toString().length() + 1);
        autoReloadAmountInput.addTextChangedListener(amountTextWatcher);
        autoReloadAmountInput.setSelection(autoReloadAmountInput.getText().toString().length());
        autoRechargeAmount = autoReloadAmountInput.getText().toString().trim();
        // Example: card loaded, threshold "$10" and new amount "$25" make the confirm button
        // primary colored and clickable; with an empty threshold nothing changes.
        if (savedCardPayment != null) {
            if (hasValidAutoReloadInputs()) {
                reloadConfirmButton.setBackgroundResource(R.color.primary_color);
                reloadConfirmButton.setClickable(true);
                reloadConfirmButton.setEnabled(true);
            }
        }
    }

    /**
     * Colors the chosen main preset label high contrast and the others secondary; an empty name
     * recolors all four to secondary and clears their selection.
     */
    final void highlightAmountText(String s) {
        if (!s.equals("")) {
            String textName[] = new String[]{"tv_first", "tv_second", "tv_third", "tv_fourth"};
            for (String name : textName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                TextView actualAutoText = (TextView) findViewById(autoId);
                actualAutoText.setTextColor(name.equals(s) ?
                        getResources().getColor(R.color.high_contrast_color) :
                        getResources().getColor(R.color.secondary_color)
                );
            }
        } else {
            String buttonName[] = new String[]{"tv_first", "tv_second", "tv_third", "tv_fourth"};
            for (String name : buttonName) {
                int autoId = getResources().getIdentifier(name, "id", getPackageName());
                TextView actualAutoText = (TextView) findViewById(autoId);
                actualAutoText.setTextColor(getResources().getColor(R.color.secondary_color));
                actualAutoText.setSelected(false);
            }
        }
    }

    /**
     * Same detach, rewrite and reattach sequence for the balance threshold field, storing the
     * result in autoRechargeBelowAmount.
     */
    final void setBelowAmountText(TextWatcher amountTextWatcher, String trim) {
        final StringBuilder builder = new StringBuilder(trim);
        balanceBelowInput.removeTextChangedListener(amountTextWatcher);
        balanceBelowInput.setText(builder.toString());
        balanceBelowInput.setTextKeepState("$" + builder.toString());
        Selection.setSelection(balanceBelowInput.getText(), builder.toString().length() + 1);
        balanceBelowInput.addTextChangedListener(amountTextWatcher);
        balanceBelowInput.setSelection(balanceBelowInput.getText().toString().length());
        autoRechargeBelowAmount = balanceBelowInput.getText().toString().trim();
        if (savedCardPayment != null) {
            if (hasValidAutoReloadInputs()) {
                reloadConfirmButton.setBackgroundResource(R.color.primary_color);
                reloadConfirmButton.setClickable(true);
                reloadConfirmButton.setEnabled(true);
            }
        }
    }


    /**
     * Builds the screen: inflates the recharge layout into the drawer's frame, sets the title,
     * locks the drawer, binds views, shows optional rows by feature flag, applies fonts and
     * screen-relative sizes, and registers click listeners. Data is not loaded here; onResume
     * starts that.
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The inflater comes from the system service; the null check that follows is always passed
        // because assertionsDisabled is true.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        if (RechargeActivityDesign1.assertionsDisabled || layoutInflater != null) {
            // Inflated without a parent and added to frameLayout at index 0, placing it below the
            // drawer's other children.
            View rechargeView = layoutInflater.inflate(R.layout.activity_recharge_desgin1, null, false);
            // strRechargeTitle overrides the default title resource when it is set.
            this.titleTextView.setText(strRechargeTitle != null ? strRechargeTitle : getResources().getString(R.string.recharge_title));
            frameLayout.addView(rechargeView, 0);
            btn_drawerIcon.setVisibility(View.GONE);

            // Together with is_design1_enabled this picks the loading indicator for every task.
            // Both true means the shared validSelectionDialog; otherwise each task uses its own
            // ProgressDialog.
            gifAvailable = AppUtil.isGifAvaialble(this);
            design1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
            // Created once and shared by every task when the GIF indicator is in use; onDestroy
            // dismisses it when the activity finishes.
            validSelectionDialog = AppUtil.showValidSelectionDialog(this);

            balanceAmountText = rechargeView.findViewById(R.id.tv_amount);
            balanceText = rechargeView.findViewById(R.id.tv_balance_txt);
            yourCardText = rechargeView.findViewById(R.id.tv_your_card);
            manageCardText = rechargeView.findViewById(R.id.tv_manage_card);
            manageCardImage = rechargeView.findViewById(R.id.img_manage_card);
            cardTypeImage = rechargeView.findViewById(R.id.img_card_type);
            holderNameText = rechargeView.findViewById(R.id.tv_holder_name);
            cardNumberText3 = rechargeView.findViewById(R.id.tv_card_number);
            autoRechargeImage = rechargeView.findViewById(R.id.img_auto_recharge);
            autoRechargeCardText = rechargeView.findViewById(R.id.tv_auto_recharge_card);
            transferCardText = rechargeView.findViewById(R.id.tv_transfer_card);
            transferImage = rechargeView.findViewById(R.id.img_transfer);
            paymentText = rechargeView.findViewById(R.id.tv_payment);
            firstAmountButton = rechargeView.findViewById(R.id.btnFirst);
            secondAmountButton = rechargeView.findViewById(R.id.btnSecond);
            thirdAmountButton = rechargeView.findViewById(R.id.btnThird);
            fourthAmountButton = rechargeView.findViewById(R.id.btnFourth);
            amountInput = rechargeView.findViewById(R.id.et_amount);
            lastTransactionText = rechargeView.findViewById(R.id.tv_lasttrans);
            rechargeButton = rechargeView.findViewById(R.id.btn_recharge);
            manageCardLayout = rechargeView.findViewById(R.id.rl_manage_card);
            autoRechargeLayout = rechargeView.findViewById(R.id.rl_auto_recharge);
            transferValueLayout = rechargeView.findViewById(R.id.rl_transfer_value);
            cardDetailsLayout = rechargeView.findViewById(R.id.ll_card_details);
            mainLayout = rechargeView.findViewById(R.id.ll_main);
            autoTransferLayout = rechargeView.findViewById(R.id.ll_auto_transfer);
            paymentLayout = rechargeView.findViewById(R.id.ll_payment);
            rechargeButtonsLayout = rechargeView.findViewById(R.id.llRechargeButtons);
            firstAmountText = rechargeView.findViewById(R.id.tv_first);
            secondAmountText = rechargeView.findViewById(R.id.tv_second);
            thirdAmountText = rechargeView.findViewById(R.id.tv_third);
            fourthAmountText = rechargeView.findViewById(R.id.tv_fourth);

            // The drawer is locked closed and its icon hidden, so the home button's finish is the
            // screen's own way out.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // Home finishes with no transition animation, returning straight to the previous
            // screen.
            homeButton.setVisibility(View.VISIBLE);

            // Auto recharge, manage card and transfer rows are made visible only when their theme
            // flags are true; otherwise they keep the layout's visibility.
            if (getResources().getBoolean(R.bool.theme_one_auto_recharge_enable)) {
                autoRechargeLayout.setVisibility(View.VISIBLE);
            }

            if (getResources().getBoolean(R.bool.theme_one_manage_card_enable)) {
                manageCardLayout.setVisibility(View.VISIBLE);
            }

            if (getResources().getBoolean(R.bool.theme_one_transfer_balance_enable)) {
                transferValueLayout.setVisibility(View.VISIBLE);
            }

            if (getActionBar() != null) {
                getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));
            }
            // overridePendingTransition(0, 0) right after finish suppresses the exit animation.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    RechargeActivityDesign1.this.overridePendingTransition(0, 0);
                }
            });

            // Decimal entry follows the same flag the watcher uses, so the keyboard and the
            // formatting rules agree.
            if (getResources().getBoolean(R.bool.is_card_balance_decimal_enable)) {
                amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            amountInput.setTextColor(getResources().getColor(R.color.secondary_color));
            // Attached after setup so that only user edits and later setText calls are formatted.
            amountInput.addTextChangedListener(amountTextWatcher);

            // Fonts are optional assets: a blank name or a missing file leaves primaryTypeface and
            // secondaryTypeface null, and showAutoReloadBottomSheet passes those fields on as they
            // are.
            String primaryFont = getResources().getString(R.string.primary_font);
            String secondaryFont = getResources().getString(R.string.secondary_font);
            final AssetManager assets = getResources().getAssets();
            // Failures while loading the font are printed and skipped, leaving the layout's
            // default fonts in place.
            if (!TextUtils.isEmpty(primaryFont)) {
                try {
                    if (AppUtil.assetExists(assets, primaryFont)) {
                        primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                        titleTextView.setTypeface(primaryTypeface);
                        balanceAmountText.setTypeface(primaryTypeface);
                        balanceText.setTypeface(primaryTypeface);
                        yourCardText.setTypeface(primaryTypeface);
                        manageCardText.setTypeface(primaryTypeface);
                        transferCardText.setTypeface(primaryTypeface);
                        paymentText.setTypeface(primaryTypeface);
                        rechargeButton.setTypeface(primaryTypeface);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Secondary font goes to the card details, amount labels, amount input and last
            // transaction text.
            if (!TextUtils.isEmpty(secondaryFont)) {
                try {
                    if (AppUtil.assetExists(assets, secondaryFont)) {
                        secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                        holderNameText.setTypeface(secondaryTypeface);
                        cardNumberText3.setTypeface(secondaryTypeface);
                        autoRechargeCardText.setTypeface(secondaryTypeface);
                        firstAmountText.setTypeface(secondaryTypeface);
                        secondAmountText.setTypeface(secondaryTypeface);
                        thirdAmountText.setTypeface(secondaryTypeface);
                        fourthAmountText.setTypeface(secondaryTypeface);
                        amountInput.setTypeface(secondaryTypeface);
                        lastTransactionText.setTypeface(secondaryTypeface);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Sizes scale with screenWidth. Example at 1080 px: manage and transfer icons 59 px
            // square, auto recharge icon 48 px, mainLayoutSpace 81 px and buttonsLeftSpace 43 px.
            int manageImageWidth = (int) (screenWidth * 0.055);
            int manageImageHeight = (int) (screenWidth * 0.055);
            int autoRechargeImgWidth = (int) (screenWidth * 0.045);
            int autoRechargeImgHeight = (int) (screenWidth * 0.045);
            // Card brand image starts at 1080 × 0.205 = 221 px wide and 145 px high; savedCards()
            // resizes it later to 205 by 145 for a card, or 113 square for the add card image.
            int cardTypeImgWidth = (int) (screenWidth * 0.205);
            int cardTypeImgHeight = (int) (screenWidth * 0.135);
            int mainLayoutSpace = (int) (screenWidth * 0.075);
            int autoRechargeSpace = (int) (screenWidth * 0.058);
            int buttonsLeftSpace = (int) (screenWidth * 0.04);
            int amountLeftSpace = (int) (screenWidth * 0.03);
            int buttonsLayout = (int) (screenWidth * 0.048);
            int layoutAmount = (int) (screenWidth * 0.085);

            RelativeLayout.LayoutParams manageImageParam = (RelativeLayout.LayoutParams) manageCardImage.getLayoutParams();

            manageImageParam.width = manageImageWidth;
            manageImageParam.height = manageImageHeight;
            manageCardImage.setLayoutParams(manageImageParam);

            RelativeLayout.LayoutParams transferImageParam = (RelativeLayout.LayoutParams) transferImage.getLayoutParams();

            transferImageParam.width = manageImageWidth;
            transferImageParam.height = manageImageHeight;
            transferImage.setLayoutParams(transferImageParam);

            RelativeLayout.LayoutParams autoRechargeImageParam = (RelativeLayout.LayoutParams) autoRechargeImage.getLayoutParams();

            autoRechargeImageParam.width = autoRechargeImgWidth;
            autoRechargeImageParam.height = autoRechargeImgHeight;
            autoRechargeImage.setLayoutParams(autoRechargeImageParam);

            LinearLayout.LayoutParams cardTypeImageParams = (LinearLayout.LayoutParams) cardTypeImage.getLayoutParams();
            cardTypeImageParams.width = cardTypeImgWidth;
            cardTypeImageParams.height = cardTypeImgHeight;
            cardTypeImage.setLayoutParams(cardTypeImageParams);

            // Only the top margin of the preset button row is set; each button then gets the same
            // left gap.
            LinearLayout.LayoutParams firstButton = (LinearLayout.LayoutParams) rechargeButtonsLayout.getLayoutParams();

            firstButton.setMargins(0, buttonsLayout, 0, 0);
            rechargeButtonsLayout.setLayoutParams(firstButton);

            LinearLayout.LayoutParams firstButtonLayout = (LinearLayout.LayoutParams) firstAmountButton.getLayoutParams();

            firstButtonLayout.setMargins(buttonsLeftSpace, 0, 0, 0);
            firstAmountButton.setLayoutParams(firstButtonLayout);

            LinearLayout.LayoutParams secondButtonLayout = (LinearLayout.LayoutParams) secondAmountButton.getLayoutParams();

            secondButtonLayout.setMargins(buttonsLeftSpace, 0, 0, 0);
            secondAmountButton.setLayoutParams(secondButtonLayout);

            LinearLayout.LayoutParams thirdButtonLayout = (LinearLayout.LayoutParams) thirdAmountButton.getLayoutParams();


            thirdButtonLayout.setMargins(buttonsLeftSpace, 0, 0, 0);
            thirdAmountButton.setLayoutParams(thirdButtonLayout);

            LinearLayout.LayoutParams fourthButtonLayout = (LinearLayout.LayoutParams) fourthAmountButton.getLayoutParams();

            fourthButtonLayout.setMargins(buttonsLeftSpace, 0, 0, 0);
            fourthAmountButton.setLayoutParams(fourthButtonLayout);

            LinearLayout.LayoutParams amountLayout = (LinearLayout.LayoutParams) amountInput.getLayoutParams();

            // The right margin is three times mainLayoutSpace, e.g. 243 px at 1080 px width, which
            // narrows the amount field.
            amountLayout.setMargins(amountLeftSpace, layoutAmount, mainLayoutSpace * 3, 0);
            amountInput.setLayoutParams(amountLayout);

            LinearLayout.LayoutParams mainLayouts = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();

            // The main block and the auto/transfer block share side margins, so their content
            // lines up on both edges.
            mainLayouts.setMargins(mainLayoutSpace, 0, autoRechargeSpace, 0);
            mainLayout.setLayoutParams(mainLayouts);


            LinearLayout.LayoutParams autoTransferLayouts = (LinearLayout.LayoutParams) autoTransferLayout.getLayoutParams();

            autoTransferLayouts.setMargins(mainLayoutSpace, 0, autoRechargeSpace, 0);
            autoTransferLayout.setLayoutParams(autoTransferLayouts);

            LinearLayout.LayoutParams paymentLayouts = (LinearLayout.LayoutParams) paymentLayout.getLayoutParams();
            paymentLayouts.setMargins(mainLayoutSpace, 0, mainLayoutSpace, 0);
            paymentLayout.setLayoutParams(paymentLayouts);

            // These views route to onClick; the sheet controls register themselves when a sheet is
            // built.
            firstAmountButton.setOnClickListener(this);
            secondAmountButton.setOnClickListener(this);
            thirdAmountButton.setOnClickListener(this);
            fourthAmountButton.setOnClickListener(this);
            rechargeButton.setOnClickListener(this);
            cardDetailsLayout.setOnClickListener(this);
            autoRechargeLayout.setOnClickListener(this);
            transferImage.setOnClickListener(this);
            transferCardText.setOnClickListener(this);
            manageCardImage.setOnClickListener(this);
            manageCardText.setOnClickListener(this);

        } else {
            // Not reached while assertionsDisabled is true.
            throw new AssertionError();
        }
    }


    /**
     * Dismisses the shared loading dialog only when the activity is really finishing, not on a
     * configuration-driven destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (validSelectionDialog != null && isFinishing()) {
            validSelectionDialog.dismiss();
        }
    }

    /**
     * Refreshes on every resume, so returning from card settings reloads the balance, the default
     * card and the rest of the chain.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new AccountInformationTask().execute();
    }

    /**
     * Builds and shows a fresh auto reload sheet, fills it from the current autoRechargeStatus and
     * wires the switch that turns the fields on and off. Its inputs, buttons and listeners exist
     * only from here on, so onClick's sheet branches and the highlight helpers rely on this having
     * run.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams", "SetTextI18n"})
    public void showAutoReloadBottomSheet() {
        // A new view each call means the text watchers are attached to new EditTexts, not added
        // twice to old ones.
        autoReloadSheetView = getLayoutInflater().inflate(R.layout.auto_reload_bottom_sheet_design1, null);
        autoReloadSheet = new BottomSheetDialog(RechargeActivityDesign1.this);
        // setContentView must come before BottomSheetBehavior.from, which reads the parent the
        // dialog gives this view.
        autoReloadSheet.setContentView(autoReloadSheetView);

        autoReloadSheetLayout = autoReloadSheetView.findViewById(R.id.autoReloadSheetMainRelativeLayout);

        headerText = autoReloadSheetView.findViewById(R.id.headerTextView);
        sheetCloseImage = autoReloadSheetView.findViewById(R.id.sheetCloseImageView);

        autoReloadSwitchHeaderLayout = autoReloadSheetView.findViewById(R.id.autoReloadSwitchHeaderRelativeLayout);
        autoRechargeSwitchHeaderText = autoReloadSheetView.findViewById(R.id.autoRechargeSwitchHeaderTextView);
        autoReloadSwitch = autoReloadSheetView.findViewById(R.id.autoReloadEnableDisableSwitchCompat);

        autoReloadScrollView = autoReloadSheetView.findViewById(R.id.autoReloadContentScrollView);
        autoReloadContentLayout = autoReloadSheetView.findViewById(R.id.autoReloadContentLinearLayout);

        automaticallyText = autoReloadSheetView.findViewById(R.id.automaticallyTextView);

        autoReloadAmountLayout = autoReloadSheetView.findViewById(R.id.autoReloadAmountLinearLayout);

        amountButton1 = autoReloadSheetView.findViewById(R.id.autoRechargeAmountButton1);
        amountButton2 = autoReloadSheetView.findViewById(R.id.autoRechargeAmountButton2);
        amountButton3 = autoReloadSheetView.findViewById(R.id.autoRechargeAmountButton3);
        amountButton4 = autoReloadSheetView.findViewById(R.id.autoRechargeAmountButton4);

        amountText1 = autoReloadSheetView.findViewById(R.id.autoRechargeAmountTextView1);
        amountText2 = autoReloadSheetView.findViewById(R.id.autoRechargeAmountTextView2);
        amountText3 = autoReloadSheetView.findViewById(R.id.autoRechargeAmountTextView3);
        amountText4 = autoReloadSheetView.findViewById(R.id.autoRechargeAmountTextView4);

        autoReloadAmountInput = autoReloadSheetView.findViewById(R.id.autoReloadAmountEditText);

        autoReloadOfferText = autoReloadSheetView.findViewById(R.id.autoReloadOfferTextView);

        balanceBelowText = autoReloadSheetView.findViewById(R.id.balanceBelowTextView);

        balanceBelowLayout = autoReloadSheetView.findViewById(R.id.balanceBelowLinearLayout);

        belowButton1 = autoReloadSheetView.findViewById(R.id.autoRechargeBalanceBelowAmountButton1);
        belowButton2 = autoReloadSheetView.findViewById(R.id.autoRechargeBalanceBelowAmountButton2);
        belowButton3 = autoReloadSheetView.findViewById(R.id.autoRechargeBalanceBelowAmountButton3);
        belowButton4 = autoReloadSheetView.findViewById(R.id.autoRechargeBalanceBelowAmountButton4);

        belowText1 = autoReloadSheetView.findViewById(R.id.autoRechargeBalanceBelowAmountTextView1);
        belowText2 = autoReloadSheetView.findViewById(R.id.autoRechargeBalanceBelowAmountTextView2);
        belowText3 = autoReloadSheetView.findViewById(R.id.autoRechargeBalanceBelowAmountTextView3);
        belowText4 = autoReloadSheetView.findViewById(R.id.autoRechargeBalanceBelowAmountTextView4);

        balanceBelowInput = autoReloadSheetView.findViewById(R.id.balanceBelowEditText);

        autoReloadBottomText = autoReloadSheetView.findViewById(R.id.autoReloadBottomTextView);

        reloadConfirmButton = autoReloadSheetView.findViewById(R.id.reloadConfirmButton);

        // Typefaces loaded in onCreate are reused here rather than reloaded from assets.
        headerText.setTypeface(primaryTypeface);
        automaticallyText.setTypeface(primaryTypeface);
        balanceBelowText.setTypeface(primaryTypeface);
        reloadConfirmButton.setTypeface(primaryTypeface);

        amountText1.setTypeface(secondaryTypeface);
        amountText2.setTypeface(secondaryTypeface);
        amountText3.setTypeface(secondaryTypeface);
        amountText4.setTypeface(secondaryTypeface);

        belowText1.setTypeface(secondaryTypeface);
        belowText2.setTypeface(secondaryTypeface);
        belowText3.setTypeface(secondaryTypeface);
        belowText4.setTypeface(secondaryTypeface);

        autoReloadAmountInput.setTypeface(secondaryTypeface);
        autoReloadOfferText.setTypeface(secondaryTypeface);
        balanceBelowInput.setTypeface(secondaryTypeface);
        autoReloadBottomText.setTypeface(secondaryTypeface);
        autoRechargeSwitchHeaderText.setTypeface(secondaryTypeface);

        // Labels show "$" plus the preset resource text, while the field and stored amount get
        // their sign through the watcher.
        amountText1.setText("$" + getResources().getString(R.string.auto_recharge_amount_text_1));
        amountText2.setText("$" + getResources().getString(R.string.auto_recharge_amount_text_2));
        amountText3.setText("$" + getResources().getString(R.string.auto_recharge_amount_text_3));
        amountText4.setText("$" + getResources().getString(R.string.auto_recharge_amount_text_4));

        belowText1.setText("$" + getResources().getString(R.string.auto_recharge_balance_below_amount_text_1));
        belowText2.setText("$" + getResources().getString(R.string.auto_recharge_balance_below_amount_text_2));
        belowText3.setText("$" + getResources().getString(R.string.auto_recharge_balance_below_amount_text_3));
        belowText4.setText("$" + getResources().getString(R.string.auto_recharge_balance_below_amount_text_4));

        autoReloadAmountInput.setTextColor(getResources().getColor(R.color.secondary_color));

        // The watcher is attached before the status fill below, so the preset setText calls there
        // are formatted too.
        autoReloadAmountInput.addTextChangedListener(autoRechAmountTextWatcher);
        if (getResources().getBoolean(R.bool.is_card_balance_decimal_enable)) {
            autoReloadAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            autoReloadAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        balanceBelowInput.setTextColor(getResources().getColor(R.color.secondary_color));
        balanceBelowInput.addTextChangedListener(belowAmountTextWatcher);
        if (getResources().getBoolean(R.bool.is_card_balance_decimal_enable)) {
            balanceBelowInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            balanceBelowInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Spacing derives from the width and height fields. Example: width 1080 and height 1920
        // give 16 and 17 px, so the close image is 48 px square and the sheet 17 × 85 = 1445 px
        // high.
        int sheetCloseImgWidth = (int) (width * 0.0153);
        int sheetCloseImgHeight = (int) (height * 0.0089);

        RelativeLayout.LayoutParams sheetCloseImgParams = (RelativeLayout.LayoutParams) sheetCloseImage.getLayoutParams();
        // The close image's height also uses sheetCloseImgWidth, keeping it square.
        sheetCloseImgParams.setMargins(0, sheetCloseImgHeight * 3, sheetCloseImgWidth * 3, 0);
        sheetCloseImgParams.width = sheetCloseImgWidth * 3;
        sheetCloseImgParams.height = sheetCloseImgWidth * 3;
        sheetCloseImage.setLayoutParams(sheetCloseImgParams);

        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        headerParams.setMargins(0, sheetCloseImgHeight * 2, 0, 0);
        headerText.setLayoutParams(headerParams);

        LinearLayout.LayoutParams autoReloadHeaderParams = (LinearLayout.LayoutParams) autoReloadSwitchHeaderLayout.getLayoutParams();
        autoReloadHeaderParams.height = sheetCloseImgHeight * 8;
        autoReloadHeaderParams.setMargins(0, sheetCloseImgHeight * 2, 0, sheetCloseImgHeight * 2);
        autoReloadSwitchHeaderLayout.setLayoutParams(autoReloadHeaderParams);

        RelativeLayout.LayoutParams autoRechargeHeaderParams = (RelativeLayout.LayoutParams) autoRechargeSwitchHeaderText.getLayoutParams();
        autoRechargeHeaderParams.setMargins(sheetCloseImgWidth * 3, 0, 0, 0);
        autoRechargeSwitchHeaderText.setLayoutParams(autoRechargeHeaderParams);

        RelativeLayout.LayoutParams autoReloadSwitchParams = (RelativeLayout.LayoutParams) autoReloadSwitch.getLayoutParams();
        autoReloadSwitchParams.setMargins(0, 0, sheetCloseImgWidth * 3, 0);
        autoReloadSwitch.setLayoutParams(autoReloadSwitchParams);

        LinearLayout.LayoutParams automaticallyTextParams = (LinearLayout.LayoutParams) automaticallyText.getLayoutParams();
        automaticallyTextParams.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight, 0, 0);
        automaticallyText.setLayoutParams(automaticallyTextParams);

        LinearLayout.LayoutParams autoReloadOfferTextParams = (LinearLayout.LayoutParams) autoReloadOfferText.getLayoutParams();
        autoReloadOfferTextParams.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight * 2, sheetCloseImgWidth * 3, 0);
        autoReloadOfferText.setLayoutParams(autoReloadOfferTextParams);

        LinearLayout.LayoutParams balanceBelowTextParams = (LinearLayout.LayoutParams) balanceBelowText.getLayoutParams();
        balanceBelowTextParams.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight * 3, 0, 0);
        balanceBelowText.setLayoutParams(balanceBelowTextParams);

        LinearLayout.LayoutParams autoReloadBottomTextParams = (LinearLayout.LayoutParams) autoReloadBottomText.getLayoutParams();
        autoReloadBottomTextParams.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight * 2, sheetCloseImgWidth * 3, 0);
        autoReloadBottomText.setLayoutParams(autoReloadBottomTextParams);

        LinearLayout.LayoutParams autoRechargeAmountParams = (LinearLayout.LayoutParams) autoReloadAmountInput.getLayoutParams();
        autoRechargeAmountParams.setMargins(sheetCloseImgWidth * 6, sheetCloseImgHeight * 2, sheetCloseImgWidth * 22, 0);
        autoReloadAmountInput.setLayoutParams(autoRechargeAmountParams);

        LinearLayout.LayoutParams belowAmountParams = (LinearLayout.LayoutParams) balanceBelowInput.getLayoutParams();
        belowAmountParams.setMargins(sheetCloseImgWidth * 6, sheetCloseImgHeight * 2, sheetCloseImgWidth * 22, 0);
        balanceBelowInput.setLayoutParams(belowAmountParams);

        RelativeLayout.LayoutParams reloadConfirmButtonParams = (RelativeLayout.LayoutParams) reloadConfirmButton.getLayoutParams();
        reloadConfirmButtonParams.height = sheetCloseImgHeight * 9;
        reloadConfirmButtonParams.setMargins(0, sheetCloseImgHeight, 0, 0);
        reloadConfirmButton.setLayoutParams(reloadConfirmButtonParams);

        LinearLayout.LayoutParams autoRechargeAmount1Params = (LinearLayout.LayoutParams) amountButton1.getLayoutParams();
        autoRechargeAmount1Params.setMargins(sheetCloseImgWidth * 5, sheetCloseImgHeight, 0, 0);
        amountButton1.setLayoutParams(autoRechargeAmount1Params);

        LinearLayout.LayoutParams autoRechargeAmount2Params = (LinearLayout.LayoutParams) amountButton2.getLayoutParams();
        autoRechargeAmount2Params.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight, 0, 0);
        amountButton2.setLayoutParams(autoRechargeAmount2Params);

        LinearLayout.LayoutParams autoRechargeAmount3Params = (LinearLayout.LayoutParams) amountButton3.getLayoutParams();
        autoRechargeAmount3Params.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight, 0, 0);
        amountButton3.setLayoutParams(autoRechargeAmount3Params);

        LinearLayout.LayoutParams autoRechargeAmount4Params = (LinearLayout.LayoutParams) amountButton4.getLayoutParams();
        autoRechargeAmount4Params.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight, 0, 0);
        amountButton4.setLayoutParams(autoRechargeAmount4Params);

        LinearLayout.LayoutParams balanceBelowAmount1Params = (LinearLayout.LayoutParams) belowButton1.getLayoutParams();
        balanceBelowAmount1Params.setMargins(sheetCloseImgWidth * 5, sheetCloseImgHeight, 0, 0);
        belowButton1.setLayoutParams(balanceBelowAmount1Params);

        LinearLayout.LayoutParams balanceBelowAmount2Params = (LinearLayout.LayoutParams) belowButton2.getLayoutParams();
        balanceBelowAmount2Params.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight, 0, 0);
        belowButton2.setLayoutParams(balanceBelowAmount2Params);

        LinearLayout.LayoutParams balanceBelowAmount3Params = (LinearLayout.LayoutParams) belowButton3.getLayoutParams();
        balanceBelowAmount3Params.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight, 0, 0);
        belowButton3.setLayoutParams(balanceBelowAmount3Params);

        LinearLayout.LayoutParams balanceBelowAmount4Params = (LinearLayout.LayoutParams) belowButton4.getLayoutParams();
        balanceBelowAmount4Params.setMargins(sheetCloseImgWidth * 3, sheetCloseImgHeight, 0, 0);
        belowButton4.setLayoutParams(balanceBelowAmount4Params);

        // The peek height equals the sheet height, so the sheet opens at full size without a
        // half-open step.
        LinearLayout.LayoutParams sheetLayoutParams = (LinearLayout.LayoutParams) autoReloadSheetLayout.getLayoutParams();
        sheetLayoutParams.height = sheetCloseImgHeight * 85;
        autoReloadSheetLayout.setLayoutParams(sheetLayoutParams);
        // The container holding the content view carries the bottom sheet behavior; it exists only
        // once the content view is set.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) autoReloadSheetView.getParent());
        behavior.setPeekHeight(sheetLayoutParams.height);

        amountButton1.setOnClickListener(this);
        amountButton2.setOnClickListener(this);
        amountButton3.setOnClickListener(this);
        amountButton4.setOnClickListener(this);

        belowButton1.setOnClickListener(this);
        belowButton2.setOnClickListener(this);
        belowButton3.setOnClickListener(this);
        belowButton4.setOnClickListener(this);

        sheetCloseImage.setOnClickListener(this);
        reloadConfirmButton.setOnClickListener(this);

        // Not cancelable: back and outside taps do nothing, so the sheet closes only by the close
        // image or after a successful update.
        autoReloadSheet.setCancelable(false);
        autoReloadSheet.show();

        // The sheet is shown and filled from the status already held. This happens before the
        // switch listeners below are attached, so these setChecked calls never reach the change
        // handler. The AutoRechargeStatusTask started by the same click may still be running, so
        // autoRechargeStatus here can come from the earlier fetch, or be null when no fetch has
        // yet read it; null opens the sheet as not enrolled.
        if (autoRechargeStatus != null && autoRechargeStatus.isEnrolled()) {
            // An enrolled account gets the switch on, both inputs enabled and scrolling unblocked.
            autoReloadSwitch.setChecked(true);
            autoReloadAmountInput.setEnabled(true);
            balanceBelowInput.setEnabled(true);
            autoReloadScrollView.setOnTouchListener(null);

            // Stored values are compared with the presets as doubles, so "25.00" matches a preset
            // of "25". A value that does not parse throws NumberFormatException, which nothing
            // here catches.
            if (autoRechargeStatus.getAmount() != null) {
                if (Double.parseDouble(autoRechargeStatus.getAmount()) == Double.parseDouble(getResources().getString(R.string.auto_recharge_amount_text_1))) {
                    autoRechargeAmount = getResources().getString(R.string.auto_recharge_amount_text_1);
                    setAutoRechargeAmount(autoRechargeAmount, "autoRechargeAmountButton1", "autoRechargeAmountTextView1");
                } else if (Double.parseDouble(autoRechargeStatus.getAmount()) == Double.parseDouble(getResources().getString(R.string.auto_recharge_amount_text_2))) {
                    autoRechargeAmount = getResources().getString(R.string.auto_recharge_amount_text_2);
                    setAutoRechargeAmount(autoRechargeAmount, "autoRechargeAmountButton2", "autoRechargeAmountTextView2");
                } else if (Double.parseDouble(autoRechargeStatus.getAmount()) == Double.parseDouble(getResources().getString(R.string.auto_recharge_amount_text_3))) {
                    autoRechargeAmount = getResources().getString(R.string.auto_recharge_amount_text_3);
                    setAutoRechargeAmount(autoRechargeAmount, "autoRechargeAmountButton3", "autoRechargeAmountTextView3");
                } else if (Double.parseDouble(autoRechargeStatus.getAmount()) == Double.parseDouble(getResources().getString(R.string.auto_recharge_amount_text_4))) {
                    autoRechargeAmount = getResources().getString(R.string.auto_recharge_amount_text_4);
                    setAutoRechargeAmount(autoRechargeAmount, "autoRechargeAmountButton4", "autoRechargeAmountTextView4");
                } else {
                    // A non-preset amount is truncated to whole units, e.g. 37.9 becomes 37, and
                    // set without a highlight; the watcher formats it and stores it in
                    // autoRechargeAmount.
                    int rechAmount = (int) (Double.parseDouble(autoRechargeStatus.getAmount()));
                    autoReloadAmountInput.setText(String.valueOf(rechAmount));
                }
            }
            // The threshold is matched the same way against the four balance-below presets.
            if (autoRechargeStatus.getThreshold() != null) {
                if (Double.parseDouble(autoRechargeStatus.getThreshold()) == Double.parseDouble(getResources().getString(R.string.auto_recharge_balance_below_amount_text_1))) {
                    autoRechargeBelowAmount = getResources().getString(R.string.auto_recharge_balance_below_amount_text_1);
                    setBelowAmount(autoRechargeBelowAmount, "autoRechargeBalanceBelowAmountButton1", "autoRechargeBalanceBelowAmountTextView1");
                } else if (Double.parseDouble(autoRechargeStatus.getThreshold()) == Double.parseDouble(getResources().getString(R.string.auto_recharge_balance_below_amount_text_2))) {
                    autoRechargeBelowAmount = getResources().getString(R.string.auto_recharge_balance_below_amount_text_2);
                    setBelowAmount(autoRechargeBelowAmount, "autoRechargeBalanceBelowAmountButton2", "autoRechargeBalanceBelowAmountTextView2");
                } else if (Double.parseDouble(autoRechargeStatus.getThreshold()) == Double.parseDouble(getResources().getString(R.string.auto_recharge_balance_below_amount_text_3))) {
                    autoRechargeBelowAmount = getResources().getString(R.string.auto_recharge_balance_below_amount_text_3);
                    setBelowAmount(autoRechargeBelowAmount, "autoRechargeBalanceBelowAmountButton3", "autoRechargeBalanceBelowAmountTextView3");
                } else if (Double.parseDouble(autoRechargeStatus.getThreshold()) == Double.parseDouble(getResources().getString(R.string.auto_recharge_balance_below_amount_text_4))) {
                    autoRechargeBelowAmount = getResources().getString(R.string.auto_recharge_balance_below_amount_text_4);
                    setBelowAmount(autoRechargeBelowAmount, "autoRechargeBalanceBelowAmountButton4", "autoRechargeBalanceBelowAmountTextView4");
                } else {
                    int rechAmountBelow = (int) (Double.parseDouble(autoRechargeStatus.getThreshold()));
                    balanceBelowInput.setText(String.valueOf(rechAmountBelow));
                }
            }

        } else {
            // Not enrolled or no status: inputs are disabled and the scroll view consumes every
            // touch, so the presets inside cannot be tapped until the switch is turned on.
            autoReloadSwitch.setChecked(false);
            autoReloadAmountInput.setEnabled(false);
            balanceBelowInput.setEnabled(false);
            // Returning true marks each touch as handled so it never reaches the children.
            autoReloadScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });

            // All circles get the disabled look and are made unclickable; labels revert to the
            // secondary color.
            setAutoReloadButtonsEnabled(false);
            highlightAutoRechargeAmountText("");
            highlightBelowAmountText("");
            reloadConfirmButton.setBackgroundResource(R.color.low_contrast_color);
        }
        // Returning false lets the switch still toggle normally; the flag only marks the change as
        // user-made.
        autoReloadSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switchTouched = true;
                return false;
            }
        });

        // Runs after any setChecked, but acts only when the preceding change came from a touch.
        autoReloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is cleared first, so setChecked calls made inside this handler are
                // ignored by it.
                if (switchTouched) {
                    switchTouched = false;
                    // Turning on unblocks scrolling and enables inputs and presets; the confirm
                    // button waits until amount and threshold are both present.
                    if (isChecked) {
                        autoReloadScrollView.setOnTouchListener(null);
                        autoReloadAmountInput.setEnabled(true);
                        balanceBelowInput.setEnabled(true);
                        setAutoReloadButtonsEnabled(true);
                    } else {
                        // Turning off an existing enrollment needs confirmation and a disable
                        // request; turning off before enrollment only resets the sheet locally.
                        if (autoRechargeStatus != null && autoRechargeStatus.isEnrolled()) {
                            CustomDialogModal.newInstance(RechargeActivityDesign1.this, "", getString(R.string.confirm_reload_disable_text), "YES", "NO", CustomDialogModal.DialogType.ALERTDELETE, new CustomDialogModal.OnCloseListener() {
                                @Override
                                public void onClick(boolean status) {
                                    if (status) {
                                        new AutoRechargeTask(false).execute();
                                    } else {
                                        // Flipping back on NO runs this listener again, but with
                                        // the flag already cleared it does nothing.
                                        autoReloadSwitch.setChecked(true);
                                    }
                                }
                            });

                        } else {
                            // Local reset: presets locked, inputs disabled and cleared.
                            setAutoReloadButtonsEnabled(false);
                            autoReloadAmountInput.setEnabled(false);
                            balanceBelowInput.setEnabled(false);

                            // Clearing the fields fires their watchers, which set both stored
                            // amounts to "".
                            autoReloadAmountInput.setText("");
                            balanceBelowInput.setText("");

                            autoReloadScrollView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View arg0, MotionEvent arg1) {
                                    return true;
                                }
                            });

                            highlightAutoRechargeAmountText("");
                            highlightBelowAmountText("");
                            reloadConfirmButton.setBackgroundResource(R.color.low_contrast_color);
                            reloadConfirmButton.setClickable(false);
                            reloadConfirmButton.setEnabled(false);
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds and shows a fresh transfer sheet: two inputs for a card number and PIN, a confirm
     * button enabled only when both are filled, and a close image. Confirm starts
     * GetAccountInformationWithCardAuth, which on success starts TransferValueTask.
     */
    @SuppressLint({"ResourceAsColor", "InflateParams", "ResourceType"})
    public void showBottomSheetDialog() {
        // The sheet is stored in the static transferSheet so TransferValueTask can dismiss it
        // after a successful transfer.
        transferSheetView = getLayoutInflater().inflate(R.layout.activity_transfer_value, null);
        transferSheet = new BottomSheetDialog(RechargeActivityDesign1.this);
        transferSheet.setContentView(transferSheetView);

        // Example at 1080 × 1920: textLayout is 10 px and textHeight 20 px, the spacing units for
        // the margins below.
        int textLayout = (int) (screenWidth * 0.0099);
        int textHeight = (int) (screenHeight * 0.0109);

        transferTitleText = transferSheetView.findViewById(R.id.tv_transfer_title);
        transferCrossImage = transferSheetView.findViewById(R.id.img_cross);
        transferMainText = transferSheetView.findViewById(R.id.tv_main_txt);
        transferCardImage = transferSheetView.findViewById(R.id.img_card);
        cardNumberInput = transferSheetView.findViewById(R.id.et_card_num);
        pinInput = transferSheetView.findViewById(R.id.et_pin_num);
        transferSubMainText = transferSheetView.findViewById(R.id.tv_sub_main_txt);
        transferSubText = transferSheetView.findViewById(R.id.tv_sub_text);
        transferConfirmButton = transferSheetView.findViewById(R.id.btn_confirm);
        transferTextLayout = transferSheetView.findViewById(R.id.rl_transfer_txt);

        int crossImgWidth = (int) (screenWidth * 0.075);
        int crossImgHeight = (int) (screenWidth * 0.075);
        int transferCardImgWidth = (int) (screenWidth * 0.225);
        int transferCardImgHeight = (int) (screenWidth * 0.225);
        // 1080 × 0.012 gives 12 px, so the peek height is 1440 px; the expanded state set next
        // shows the full sheet anyway.
        int buttonHeight = (int) (screenWidth * 0.012);

        RelativeLayout.LayoutParams transferCrossImgParam = (RelativeLayout.LayoutParams) transferCrossImage.getLayoutParams();
        transferCrossImgParam.width = crossImgWidth;
        transferCrossImgParam.height = crossImgHeight;
        transferCrossImage.setLayoutParams(transferCrossImgParam);

        LinearLayout.LayoutParams transferCardImgParam = (LinearLayout.LayoutParams) transferCardImage.getLayoutParams();
        transferCardImgParam.width = transferCardImgWidth;
        transferCardImgParam.height = transferCardImgHeight;
        transferCardImage.setLayoutParams(transferCardImgParam);

        // As with the reload sheet, the behavior is read from the parent the dialog adds in
        // setContentView.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) transferSheetView.getParent());
        behavior.setPeekHeight(buttonHeight * 120);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        final String secondaryFont = getResources().getString(R.string.secondary_font);
        final String primaryFont = getResources().getString(R.string.primary_font);

        // Local typefaces shadow the fields, so fonts loaded here leave primaryTypeface and
        // secondaryTypeface unchanged.
        Typeface primaryTypeface;
        Typeface secondaryTypeface;

        final AssetManager assets = getResources().getAssets();
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                if (AppUtil.assetExists(assets, primaryFont)) {
                    primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                    transferTitleText.setTypeface(primaryTypeface);
                    transferConfirmButton.setTypeface(primaryTypeface);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                if (AppUtil.assetExists(assets, secondaryFont)) {
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);
                    transferMainText.setTypeface(secondaryTypeface);
                    transferSubMainText.setTypeface(secondaryTypeface);
                    transferSubText.setTypeface(secondaryTypeface);
                    cardNumberInput.setTypeface(secondaryTypeface);
                    pinInput.setTypeface(secondaryTypeface);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Confirm starts disabled and is enabled by the input watchers only.
        transferConfirmButton.setEnabled(false);
        transferConfirmButton.setClickable(false);
        transferConfirmButton.setBackgroundResource(R.color.low_contrast_color);

        LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) transferTextLayout.getLayoutParams();
        textLayoutParams.setMargins(0, textLayout * 2, 0, 0);
        transferTextLayout.setLayoutParams(textLayoutParams);

        LinearLayout.LayoutParams mainTextParams = (LinearLayout.LayoutParams) transferMainText.getLayoutParams();
        mainTextParams.setMargins(3 * textHeight, textLayout, 3 * textHeight, 0);
        transferMainText.setLayoutParams(mainTextParams);

        LinearLayout.LayoutParams transferCardImageLayoutParam = (LinearLayout.LayoutParams) transferCardImage.getLayoutParams();
        transferCardImageLayoutParam.setMargins(0, textLayout * 5, 0, 0);
        transferCardImage.setLayoutParams(transferCardImageLayoutParam);

        LinearLayout.LayoutParams cardNumberInputParams = (LinearLayout.LayoutParams) cardNumberInput.getLayoutParams();
        cardNumberInputParams.setMargins(6 * textHeight, textLayout * 3, 13 * textHeight, 0);
        cardNumberInput.setLayoutParams(cardNumberInputParams);


        LinearLayout.LayoutParams pinInputParams = (LinearLayout.LayoutParams) pinInput.getLayoutParams();
        pinInputParams.setMargins(6 * textHeight, 3 * textHeight, 13 * textHeight, 0);
        pinInput.setLayoutParams(pinInputParams);

        LinearLayout.LayoutParams subTextParams = (LinearLayout.LayoutParams) transferSubMainText.getLayoutParams();
        subTextParams.setMargins(0, 7 * textLayout, 0, 0);
        transferSubMainText.setLayoutParams(subTextParams);

        LinearLayout.LayoutParams subTextMainParams = (LinearLayout.LayoutParams) transferSubText.getLayoutParams();
        subTextMainParams.setMargins(0, 0, 0, 13 * textLayout);
        transferSubText.setLayoutParams(subTextMainParams);

        // The three sub text resources are joined with spaces, and only the middle one is styled.
        String recNumber = getResources().getString(R.string.transfer_value_sub_text1);
        String mainSub = getResources().getString(R.string.transfer_value_sub_text2);
        String subNumber = getResources().getString(R.string.transfer_value_sub_text3);
        final int color = getResources().getColor(R.color.primary_color);

        // sub text whose middle part is a clickable span in the primary color
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Span bounds are taken right after the middle part is appended: with a 10-character first
        // part and a 5-character middle part, the span covers 11 to 16.
        builder.append(recNumber);
        builder.append(" ");
        builder.append(mainSub);
        // The click does nothing; updateDrawState gives the middle part the primary color, a
        // transparent background and no underline.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.bgColor = Color.TRANSPARENT;
                ds.setColor(color);
                ds.setUnderlineText(false);    //to remove underline
            }
        }, builder.length() - mainSub.length(), builder.length(), 0);

        // Appended after setSpan, so the last part is outside the colored range.
        builder.append(" ");
        builder.append(subNumber);

        // LinkMovementMethod is what lets a ClickableSpan receive taps inside the TextView.
        transferSubText.setMovementMethod(LinkMovementMethod.getInstance());
        transferSubText.setText(builder, TextView.BufferType.SPANNABLE);


        // Both watchers apply the same rule after every edit: confirm is enabled only while the
        // card number and the PIN are both non-empty, with no format or length check.
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String cardNumber = cardNumberInput.getText().toString();
                String strPin = pinInput.getText().toString();

                if (cardNumber.length() > 0 && strPin.length() > 0) {
                    transferConfirmButton.setEnabled(true);
                    transferConfirmButton.setClickable(true);
                    transferConfirmButton.setBackgroundResource(R.color.primary_color);
                } else {
                    transferConfirmButton.setEnabled(false);
                    transferConfirmButton.setClickable(false);
                    transferConfirmButton.setBackgroundResource(R.color.low_contrast_color);
                }
            }
        });

        // Same rule as the card number watcher, so editing either field re-evaluates the button.
        pinInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String cardNumber = cardNumberInput.getText().toString();
                String strPin = pinInput.getText().toString();

                if (cardNumber.length() > 0 && strPin.length() > 0) {
                    transferConfirmButton.setEnabled(true);
                    transferConfirmButton.setClickable(true);
                    transferConfirmButton.setBackgroundResource(R.color.primary_color);
                } else {
                    transferConfirmButton.setEnabled(false);
                    transferConfirmButton.setClickable(false);
                    transferConfirmButton.setBackgroundResource(R.color.low_contrast_color);
                }
            }
        });


        // With the sheet not cancelable, this cross is its only manual way to close.
        transferCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transferSheet.dismiss();
            }
        });

        // Both values are trimmed before the account lookup; repeated taps start separate lookups.
        transferConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetAccountInformationWithCardAuth(RechargeActivityDesign1.this, cardNumberInput.getText().toString().trim(), pinInput.getText().toString().trim()).execute();
            }
        });
        // Not cancelable, so back and outside taps leave the entered values in place.
        transferSheet.setCancelable(false);
        transferSheet.show();
    }


    //Get Account Info with card and auth tasks
    @SuppressLint("StaticFieldLeak")
    public class GetAccountInformationWithCardAuth extends AsyncTask<Void, Void, Object> {
        /**
         * First step of a transfer: looks up the other card's account with its number and PIN, and
         * on success starts TransferValueTask. Errors are returned as objects from doInBackground
         * and shown as toasts on the UI thread in onPostExecute.
         */
        String pin, cardNumber;
        ProgressDialog progressDialog;
        Activity activity;
        /**
         * Local to the task; the activity's own accountInformation field is not changed here.
         */
        AccountInformation accountInformation;

        GetAccountInformationWithCardAuth(Activity activity, String cardNumber, String pin) {
            this.activity = activity;
            this.cardNumber = cardNumber;
            this.pin = pin;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The API takes the PIN before the card number.
                accountInformation = AppUtil.sPxAPI.getAccountInformationWithCardAuth(activity, pin, cardNumber);
            } catch (PxException e) {
                e.printStackTrace();
                return e;
            } catch (PxInvalidTokenException e) {
                e.printStackTrace();
                return e;

            } catch (Exception e) {
                return e;
            }
            return accountInformation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline: a toast and cancel(true), after which onCancelled runs in place of
            // onPostExecute and the lookup is not sent.
            if (!AppUtil.isConnected(RechargeActivityDesign1.this)) {
                AppUtil.showToast(RechargeActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                if (design1Enabled && gifAvailable) {
                    validSelectionDialog.show();
                } else {
                    progressDialog = AppUtil.showProgressDialog(RechargeActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // With the GIF indicator in use this dismisses the shared dialog even when it was
            // never shown, as in the offline case.
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            // Both PxException branches show the exception message unchanged.
            if (result instanceof PxException) {
                PxException pxException = (PxException) result;
                if (pxException.getMessage().equals("authentication failed")) {
                    AppUtil.showToast(RechargeActivityDesign1.this, pxException.getMessage(), false);

                } else {
                    AppUtil.showToast(RechargeActivityDesign1.this, pxException.getMessage(), false);
                }
            } else if (result instanceof Exception) {
                AppUtil.showToast(RechargeActivityDesign1.this, ((Exception) result).getMessage(), false);

            } else {
                // The entered card number is passed as the second constructor argument, which
                // TransferValueTask keeps in its amount field and sends as the third argument of
                // transferBalances.
                if (result != null) {
                    new TransferValueTask(activity, cardNumber).execute();
                }
            }
        }
    }

    //Transfer Value Tasks
    @SuppressLint("StaticFieldLeak")
    public class TransferValueTask extends AsyncTask<Void, Void, Object> {
        /**
         * Sends the balance transfer for the activity's card (getCardNumber) with the value held
         * in amount and the external_identifier resource. On a "success" result it closes the
         * transfer sheet and restarts the account refresh chain; any other result string closes
         * nothing and shows no message.
         */
        String amount;
        Activity activity;
        ProgressDialog progressDialog;
        /**
         * The JSON reply; onPostExecute checks this field for null before reading the returned
         * object.
         */
        JSONObject result;

        TransferValueTask(Activity activity, String amount) {
            this.activity = activity;
            this.amount = amount;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String identifier = activity.getResources().getString(R.string.external_identifier);
                result = AppUtil.sPxAPI.transferBalances(activity, AppUtil.sPxAPI.getCardNumber(), amount, identifier);

            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                return e;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline handling matches the other tasks: a toast, then cancel so onCancelled clears
            // the indicator.
            if (!AppUtil.isConnected(RechargeActivityDesign1.this)) {
                AppUtil.showToast(RechargeActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                if (design1Enabled && gifAvailable) {
                    validSelectionDialog.show();
                } else {
                    progressDialog = AppUtil.showProgressDialog(RechargeActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            if (result instanceof PxException) {
                AppUtil.showToast(RechargeActivityDesign1.this, ((PxException) result).getMessage(), false);
            } else if (result instanceof Exception) {
                AppUtil.showToast(RechargeActivityDesign1.this, ((Exception) result).getMessage(), false);
            } else {
                if (this.result != null) {
                    JSONObject returnedJson = (JSONObject) result;
                    // optString returns "" when "result" is missing, which is handled like any
                    // non-success reply.
                    if (returnedJson.optString("result").equals("success")) {
                        // The sheet is static and may already have been closed by the cross, hence
                        // the showing check.
                        if (transferSheet != null && transferSheet.isShowing()) {
                            transferSheet.dismiss();
                        }

                        // Refreshes balance, card, auto recharge status and last transaction
                        // through the usual chain.
                        new AccountInformationTask().execute(); // fetch account information
                    }

                }
            }
        }
    }

    /**
     * Fetches account information and updates the balance text; on success it starts
     * SavedCardsTask, which continues the refresh chain. It shows no loading indicator of its own.
     */
    @SuppressLint("StaticFieldLeak")
    private final class AccountInformationTask extends AsyncTask<Void, Void, Object> {

        private AccountInformationTask() {
        }

        @Override
        protected final Object doInBackground(Void... params) {
            try {
                // A task cancelled in onPreExecute returns null without calling the API.
                if (!isCancelled()) {
                    return AppUtil.sPxAPI.getAccountInformation(RechargeActivityDesign1.this);
                }
                return null;
            } catch (IOException e) {
                return e;
            } catch (PxException e2) {
                return e2;
            } catch (PxInvalidTokenException e3) {
                return e3;
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            String status = "";

            // The status string is split on "," and then ":", and the quotes are removed. Example:
            // "a":"SUCCESS","b":"x","c":"ACTIVE" gives format SUCCESS and status ACTIVE.
            // INVALID_STATUS reads the second field instead. A comma or colon inside a value
            // shifts the fields, and any other format leaves status empty.
            String accountStatus = AppUtil.sPxAPI.returnAccountStatus();
            String[] parts = accountStatus.split(",");
            String format = parts[0].split(":")[1].replace("\"", "");
            if (format.toUpperCase().equals("INVALID_STATUS")) {
                status = parts[1].split(":")[1];
                status = status.replace("\"", "");
            } else if (format.toUpperCase().equals("SUCCESS")) {
                status = parts[2].split(":")[1];
                status = status.replace("\"", "");
            }
            // Result handling: IOException shows its message, PxException goes through the status
            // check below, PxInvalidTokenException shows nothing, and anything else is taken as
            // the account information.
            if (result instanceof IOException) {
                AppUtil.showToast(RechargeActivityDesign1.this, ((IOException) result).getMessage(), true);
            } else if (result instanceof PxException) {
                if (RechargeActivityDesign1.assertionsDisabled || status != null) {
                    // The switch runs only when status is empty, so its cases all reduce to the
                    // default, which shows the exception message; a non-empty status with a
                    // PxException shows nothing.
                    if (status.equals("")) {
                        switch (status.toUpperCase()) {
                            case "TERMINATED":
                                AppUtil.showToast(RechargeActivityDesign1.this, "Your account has been terminated", false);
                                return;
                            case "SUSPENDED":
                                AppUtil.showToast(RechargeActivityDesign1.this, "Your account has been suspended", false);
                                return;
                            default:
                                AppUtil.showToast(RechargeActivityDesign1.this, ((PxException) result).getMessage(), true);
                                return;
                        }
                    }
                } else {
                    throw new AssertionError();
                }
            } else if (result instanceof PxInvalidTokenException) {
            } else {
                // The status toasts are shown, but the balance update and the next task still run
                // for terminated or suspended accounts.
                if (RechargeActivityDesign1.assertionsDisabled || status != null) {
                    if (!status.equals("")) {
                        if (status.toUpperCase().equals("TERMINATED")) {
                            AppUtil.showToast(RechargeActivityDesign1.this, "Your account has been terminated", false);
                        } else if (status.toUpperCase().equals("SUSPENDED")) {
                            AppUtil.showToast(RechargeActivityDesign1.this, "Your account has been suspended", false);
                        }
                    }
                    // A null result, e.g. after cancellation, sets accountInformation to null,
                    // skips the balance text and still starts SavedCardsTask.
                    RechargeActivityDesign1.this.accountInformation = (AccountInformation) result;
                    AccountInformation accountInformation = RechargeActivityDesign1.this.accountInformation;
                    if (accountInformation != null) {
                        Balance storedValueBalance = accountInformation.getStoredValueBalance();
                        if (storedValueBalance != null) {
                            // Decimal mode shows the balance as returned; otherwise intValue
                            // truncates it, so 12.75 is shown as 12 after the dollar_sign text and
                            // a space.
                            if (getResources().getBoolean(R.bool.is_card_balance_decimal_enable)) {
                                balanceAmountText.setText(getResources().getString(R.string.dollar_sign) + " " + storedValueBalance.getBalance());
                            } else {
                                balanceAmountText.setText(getResources().getString(R.string.dollar_sign) + " " + storedValueBalance.getBalance().intValue());
                            }
                        }
                    }
                    // Next link in the chain; it runs even when no balance was shown.
                    new SavedCardsTask().execute();
                    return;
                }
                throw new AssertionError();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(RechargeActivityDesign1.this)) {
                AppUtil.showToast(RechargeActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            }
        }
    }


    /**
     * Loads the saved cards, shows the first one flagged as the pay-by-mobile default or an add
     * card prompt, and sets savedCardPayment, billingAddress and hasDefaultCard for the recharge
     * and auto reload checks. When the auto recharge flag is on it then starts
     * AutoRechargeStatusTask.
     */
    @SuppressLint("StaticFieldLeak")
    private final class SavedCardsTask extends AsyncTask<Void, Void, Object> {
        private ProgressDialog progressDialog;

        private SavedCardsTask() {
        }

        /**
         * The list is stored in the activity field and also returned; exceptions are returned
         * instead, leaving the field as it was.
         */
        private Object sendSavedCards() {
            try {
                if (!isCancelled()) {
                    savedCards = AppUtil.sPxAPI.getSavedCardDetails(RechargeActivityDesign1.this);
                }
            } catch (IOException e) {
                return e;
            } catch (PxException e2) {
                return e2;
            } catch (PxInvalidTokenException e3) {
                return e3;
            }
            return savedCards;
        }

        /**
         * Walks the list until a default card is found. Each non-default card passed on the way
         * resets the row to the add card image and a blank payment, and the default card, if found
         * later, overwrites that and stops the loop. Example: [plain, default] ends with the
         * default card shown and hasDefaultCard true; [plain] ends in the add card state.
         */
        @SuppressLint({"SetTextI18n"})
        private void savedCards() {
            if (!savedCards.isEmpty()) {
                if (savedCards.size() > 0) {
                    for (int i = 0; i < savedCards.size(); i++) {
                        if (savedCards.get(i).getPayByMobileDefault()) {
                            savedCardPayment = new SavedCreditCardPaymentMethod();
                            savedCardPayment.setLastFour(savedCards.get(i).getLastFour());
                            savedCardPayment.setSavedCardCode(savedCards.get(i).getSavedCardCode());
                            int width = (int) (screenWidth * 0.19);
                            int height = (int) (screenWidth * 0.135);
                            savedCardType = savedCards.get(i).getCardType();
                            savedCardLastFour = savedCards.get(i).getLastFour();
                            savedCardCode = savedCards.get(i).getSavedCardCode();

                            // Brands are matched by exact upper-case name; an unlisted type leaves
                            // the image's previous background.
                            if (savedCardType.equals("VISA")) {
                                cardTypeImage.setBackgroundResource(R.drawable.visa_img);
                            }

                            if (savedCardType.equals("MASTERCARD")) {
                                cardTypeImage.setBackgroundResource(R.drawable.master_card);
                            }

                            if (savedCardType.equals("AMEX")) {
                                cardTypeImage.setBackgroundResource(R.drawable.american);
                            }

                            if (savedCardType.equals("DISCOVER")) {
                                cardTypeImage.setBackgroundResource(R.drawable.discover_card);
                            }

                            if (savedCardType.equals("DINERS_CLUB")) {
                                cardTypeImage.setBackgroundResource(R.drawable.diner_card);
                            }

                            if (savedCardType.equals("JCB")) {
                                cardTypeImage.setBackgroundResource(R.drawable.jcb_card);
                            }

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardTypeImage.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = height;
                            cardTypeImage.setLayoutParams(layoutParams);
                            holderNameText.setText(savedCards.get(i).getCardHolderName());
                            // Shown as the recharge_star resource followed by the last four
                            // digits.
                            cardNumberText3.setText(getResources().getString(R.string.recharge_star) + savedCardLastFour);
                            // With a default card the details row no longer opens card settings;
                            // the manage card entries still do.
                            cardDetailsLayout.setEnabled(false);
                            cardDetailsLayout.setClickable(false);
                            // Billing details are copied field by field from the card's address,
                            // which must be present for the default card.
                            billingAddress = new Address2();
                            billingAddress.setCity(savedCards.get(i).getAddress2().getCity());
                            billingAddress.setCountry(savedCards.get(i).getAddress2().getCountry());
                            billingAddress.setPostalCode(savedCards.get(i).getAddress2().getPostalCode());
                            billingAddress.setStreet(savedCards.get(i).getAddress2().getStreet());
                            billingAddress.setState(savedCards.get(i).getAddress2().getStateProvince());


                            // check amount & saved card
                            if (savedCardPayment != null) {
                                // A card arriving after an amount was typed enables the recharge
                                // button here, since the watcher ran before the card existed.
                                if (rechargeAmount != null) {
                                    if (navigateToSignIn()) {
                                        rechargeButton.setBackgroundResource(R.color.primary_color);
                                        rechargeButton.setClickable(true);
                                        rechargeButton.setEnabled(true);
                                    }
                                }
                            }
                            hasDefaultCard = true;
                            break;
                        }
                        // Reached only for a card that is not the default; the next loop step may
                        // still find a default and replace this state.
                        cardTypeImage.setBackgroundResource(R.drawable.add_no_card);
                        cardDetailsLayout.setEnabled(true);
                        cardDetailsLayout.setClickable(true);
                        savedCardPayment = new SavedCreditCardPaymentMethod();
                        billingAddress = new Address2();
                        int width = (int) (screenWidth * 0.105);
                        int height = (int) (screenWidth * 0.105);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardTypeImage.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        cardTypeImage.setLayoutParams(layoutParams);
                        hasDefaultCard = false;
                    }
                    return;
                }
                cardTypeImage.setBackgroundResource(R.drawable.add_no_card);
                holderNameText.setText(getResources().getString(R.string.recharge_add_card_text));
                cardNumberText3.setText(getResources().getString(R.string.recharge_star_text));
                cardDetailsLayout.setEnabled(true);
                cardDetailsLayout.setClickable(true);
                savedCardPayment = new SavedCreditCardPaymentMethod();
                billingAddress = new Address2();
                int width = (int) (screenWidth * 0.105);
                int height = (int) (screenWidth * 0.105);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardTypeImage.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                cardTypeImage.setLayoutParams(layoutParams);
                hasDefaultCard = false;
                return;
            }
            // An empty list shows the add card prompt text and the smaller add card image.
            cardTypeImage.setBackgroundResource(R.drawable.add_no_card);
            holderNameText.setText(getResources().getString(R.string.recharge_add_card_text));
            cardNumberText3.setText(getResources().getString(R.string.recharge_star_text));
            cardDetailsLayout.setEnabled(true);
            cardDetailsLayout.setClickable(true);
            savedCardPayment = new SavedCreditCardPaymentMethod();
            billingAddress = new Address2();
            int width = (int) (screenWidth * 0.105);
            int height = (int) (screenWidth * 0.105);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardTypeImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            cardTypeImage.setLayoutParams(layoutParams);
            hasDefaultCard = false;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return sendSavedCards();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Skips all UI work when the activity was destroyed while the request ran.
            if (!isDestroyed()) {
                if (design1Enabled && gifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
                // An invalid-inputs result is not returned early; being non-null it reaches
                // savedCards(), which reads the savedCards field rather than this result.
                if (result instanceof PxInvalidInputsException) {
                    ((PxInvalidInputsException) result).getMessage();
                } else {
                    // A PxException ends the chain here, so the auto recharge icon and last
                    // transaction are not refreshed.
                    if (result instanceof PxException) {
                        return;
                    }
                    if (result instanceof NumberFormatException) {
                        ((NumberFormatException) result).getMessage();
                        return;
                    }
                }
                if (result != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(result.toString());
                    savedCards();
                }
                // The chain continues to auto recharge status only when that feature is on, and
                // the last transaction is loaded only from that task.
                if (getResources().getBoolean(R.bool.theme_one_auto_recharge_enable)) {
                    new AutoRechargeStatusTask().execute(); // fetch auto reload data
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            // The connectivity check returns before super.onPreExecute, so an offline start only
            // toasts and cancels.
            if (!AppUtil.isConnected(RechargeActivityDesign1.this)) {
                AppUtil.showToast(RechargeActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
                return;
            }
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                this.progressDialog = AppUtil.showProgressDialog(RechargeActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, (AsyncTask) this);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }
            super.onPreExecute();
        }
    }

    // pay by recharge
    @SuppressLint("StaticFieldLeak")
    final class RechargeTask extends AsyncTask<Void, Void, Object> {

        /**
         * Sends a recharge of rechargeAmount to the default card with its billing address. Success
         * refreshes the account, clears the amount field and opens ReferFriendSuccessScreen;
         * invalid-input errors become a message naming the first failing field.
         */
        private ProgressDialog progressDialog;

        private RechargeTask() {
        }

        private Object sendRecharge() {
            try {
                if (!isCancelled()) {
                    // Only the "$" is removed, so a value the watcher left as "$1,000" reaches
                    // Double.valueOf as "1,000" and fails with NumberFormatException, which is
                    // returned and shown as a toast.
                    String strAmount = rechargeAmount.replace("$", "");
                    return AppUtil.sPxAPI.recharge(RechargeActivityDesign1.this, Double.valueOf(strAmount), savedCardPayment, billingAddress);
                }
                return null;
            } catch (PxInvalidInputsException e) {
                return e;
            } catch (NumberFormatException e2) {
                return e2;
            } catch (PxException e3) {
                return e3;
            }
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return sendRecharge();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // progress bar gif
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A cancelled task already cleared its indicator in onCancelled, so nothing is done
            // here.
            if (!isCancelled()) {
                // progress bar gif
                if (design1Enabled && gifAvailable) {
                    validSelectionDialog.dismiss();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                String errorMessage = "";
                // The message uses the first field in the map's iteration order with at least one
                // error. The key's last "/" segment is capitalized and split before capitals:
                // "billingAddress/postalCode" becomes "Postal Code", and with code "too_low" the
                // toast reads "Postal Code is too low.".
                if (result instanceof PxInvalidInputsException) {
                    Map<String, List<String>> errorsByField = ((PxInvalidInputsException) result).getErrorsByField();
                    Iterator<String> it = errorsByField.keySet().iterator();
                    // show only the first field that has an error
                    while (it.hasNext()) {
                        String next = it.next();
                        List<String> list = errorsByField.get(next);
                        if (list.size() > 0) {
                            String[] split = next.split("/");
                            // A key of only slashes splits into nothing, so the whole key is used
                            // instead.
                            StringBuilder sb = split.length != 0 ? new StringBuilder(split[split.length - 1]) : new StringBuilder(next);
                            errorMessage = list.get(0);
                            if (sb.length() > 0) {
                                char[] charArray = sb.toString().toCharArray();
                                StringBuilder sb2 = new StringBuilder(("" + charArray[0]).toUpperCase());
                                for (int i = 1; i <= charArray.length - 1; i++) {
                                    if (Character.isUpperCase(charArray[i])) {
                                        sb2.append(" ");
                                    }
                                    sb2.append(charArray[i]);
                                }
                                sb = sb2;
                            }
                            if (errorMessage.equalsIgnoreCase("too_low")) {
                                errorMessage = " is too low.";
                            } else if (errorMessage.equalsIgnoreCase("too_high")) {
                                errorMessage = " is too high";
                            } else if (errorMessage.equalsIgnoreCase("null_field")) {
                                errorMessage = " cannot be empty";
                            } else if (errorMessage.equalsIgnoreCase("too_short")) {
                                errorMessage = " is too short";
                            } else if (errorMessage.equalsIgnoreCase("too_long")) {
                                errorMessage = " is too long";
                            } else if (errorMessage.equalsIgnoreCase("invalid_date")) {
                                errorMessage = " is an invalid date";
                            } else {
                                // Unknown codes drop the field name and show the
                                // invalid_recharge_inputs message alone.
                                sb = new StringBuilder();
                                errorMessage = getString(R.string.invalid_recharge_inputs);
                            }
                            AppUtil.showToast(RechargeActivityDesign1.this, sb + errorMessage, true);
                            break;
                        }
                    }
                } else if (!(result instanceof PxException)) {
                    // Any other non-null result counts as success; a null result, which the API
                    // could return, shows nothing.
                    if (result instanceof NumberFormatException) {
                        AppUtil.showToast(RechargeActivityDesign1.this, ((NumberFormatException) result).getMessage(), true);
                    } else if (result != null) {
                        new AccountInformationTask().execute(); // refresh account information
                        // Clearing the field fires the watcher, which resets rechargeAmount to ""
                        // so a second tap cannot repeat the recharge.
                        if (amountInput.getText().toString().length() > 0) {
                            amountInput.getText().clear();
                            rechargeButton.setBackgroundResource(R.color.low_contrast_color);
                            rechargeButton.setClickable(false);
                            rechargeButton.setEnabled(false);
                        }
                        // Example: screenHeight 1920 gives 17 px, passed to the success screen as
                        // its top and bottom spacing.
                        int screenPadding = (int) (screenHeight * 0.0089);
                        Intent intent = new Intent(RechargeActivityDesign1.this, ReferFriendSuccessScreen.class);
                        intent.putExtra("screenwidth", screenWidth);
                        intent.putExtra("topbottomspace", screenPadding);
                        intent.putExtra("screen", "recharge");
                        startActivity(intent);
                    }
                } else {
                    AppUtil.showToast(RechargeActivityDesign1.this, ((PxException) result).getMessage(), true);
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(RechargeActivityDesign1.this)) {
                AppUtil.showToast(RechargeActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                if (design1Enabled && gifAvailable) {
                    validSelectionDialog.show();
                } else {
                    // progress bar
                    progressDialog = AppUtil.showProgressDialog(RechargeActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }
    }

    // fetch auto recharge status
    @SuppressLint("StaticFieldLeak")
    private final class AutoRechargeStatusTask extends AsyncTask<Void, Void, Object> {
        /**
         * Fetches the auto recharge enrollment into autoRechargeStatus, sets the auto recharge
         * icon to match, and then starts RechargeHistoryTask. It is also started from the auto
         * recharge row and after a disable request.
         */
        private ProgressDialog progressDialog;

        private AutoRechargeStatusTask() {
        }

        private Object sendAutoRechargeStatus() {
            try {
                // A PxException is only printed, and the field's current value is returned, so the
                // icon keeps the last known state.
                autoRechargeStatus = AppUtil.sPxAPI.getAutoRechargeStatus(getApplicationContext());
            } catch (PxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                return e;
            }
            return autoRechargeStatus;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return sendAutoRechargeStatus();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (design1Enabled && gifAvailable) {
                // Checks that the shared dialog is showing before dismissing, since another task
                // may already have closed it.
                if (validSelectionDialog != null && validSelectionDialog.isShowing()) {
                    validSelectionDialog.dismiss();
                }
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Every result except an exception continues to the history fetch, including null.
            if (!(result instanceof PxException)) {
                if (!(result instanceof Exception)) {
                    if (result != null) {
                        ImageView imageView = null;
                        // Reads the field, which holds the same object that was returned as the
                        // result.
                        if (autoRechargeStatus.isEnrolled()) {
                            imageView = autoRechargeImage;
                            imageView.setBackgroundResource(R.drawable.auto_recharge_enable);
                        } else {
                            imageView = autoRechargeImage;
                            imageView.setBackgroundResource(R.drawable.auto_recharge_disable);
                        }
                    }
                    // fetch last transaction status
                    new RechargeHistoryTask().execute();
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(RechargeActivityDesign1.this)) {
                AppUtil.showToast(RechargeActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                progressDialog = AppUtil.showProgressDialog(RechargeActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    // update auto recharge
    @SuppressLint("StaticFieldLeak")
    final class AutoRechargeTask extends AsyncTask<Void, Void, Object> {
        /**
         * Sends an enable request with the current amount, threshold, card and billing address, or
         * a disable request, then on success closes the sheet and refreshes. A reply whose result
         * is not "success" shows its errorMessage.
         */
        JSONObject response;
        boolean enable;
        private ProgressDialog progressDialog;

        private AutoRechargeTask(boolean enable) {
            this.enable = enable;
        }

        private Object sendAutoRechargeUpdate() {
            try {
                if (enable) {
                    // Both values lose their "$" and are parsed as doubles: "$25" gives 25.0. A
                    // value that fails to parse is caught below and shown as a toast.
                    String strAmount = autoRechargeAmount.replace("$", "");
                    String strThreshold = autoRechargeBelowAmount.replace("$", "");
                    response = AppUtil.sPxAPI.autoRechargeEnabled(RechargeActivityDesign1.this, Double.parseDouble(strAmount), Double.parseDouble(strThreshold), savedCardPayment, billingAddress);
                } else {
                    // The disable call needs none of the sheet's inputs, so it works with empty
                    // fields.
                    response = AppUtil.sPxAPI.autoRechargeDisable(RechargeActivityDesign1.this, false);
                }
            } catch (PxException e) {
                return e;
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(e);
                return e;
            }
            return response;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return sendAutoRechargeUpdate();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Each branch clears the loading indicator itself, so none is left open on an error.
            if (result instanceof PxException) {
                AppUtil.showToast(RechargeActivityDesign1.this, ((PxException) result).getMessage(), true);
                if (design1Enabled && gifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else if (result instanceof Exception) {
                AppUtil.showToast(RechargeActivityDesign1.this, ((Exception) result).getMessage(), true);
                if (design1Enabled && gifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else if (result != null) {
                response = (JSONObject) result;
                try {
                    // Success closes the sheet; enabling refreshes the whole chain, which ends in
                    // a status fetch when the auto recharge flag is on, while disabling fetches
                    // the status directly.
                    if (response.optString("result").equals("success")) {
                        autoReloadSheet.dismiss();
                        autoReloadSheet = null;
                        if (this.enable) {
                            new AccountInformationTask().execute(); // fetch account information
                        } else {
                            new AutoRechargeStatusTask().execute();
                        }
                    } else {
                        // getString throws when errorMessage is missing; the catch below only
                        // prints it, so no toast is shown then.
                        AppUtil.showToast(RechargeActivityDesign1.this, response.getString("errorMessage"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Exception");
                    stringBuilder.append(e);
                }
                if (design1Enabled && gifAvailable) {
                    validSelectionDialog.dismiss();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(RechargeActivityDesign1.this)) {
                AppUtil.showToast(RechargeActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else if (design1Enabled && gifAvailable) {
                validSelectionDialog.show();
            } else {
                progressDialog = AppUtil.showProgressDialog(RechargeActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    // fetch last transaction
    @SuppressLint("StaticFieldLeak")
    private final class RechargeHistoryTask extends AsyncTask<Void, Void, Object> {
        /**
         * Fetches a ready-made last transaction text built by the API from the failure, success,
         * dollar sign and requested label resources, and shows it, or the last_transaction_empty
         * text when none came back.
         */
        String rechargeHistory = null;
        private ProgressDialog progressDialog;

        private RechargeHistoryTask() {
        }

        private Object sendTask() {
            try {
                // Missing resources and API errors are only printed and leave rechargeHistory
                // null, which shows the empty text.
                rechargeHistory = AppUtil.sPxAPI.rechargeHistory(RechargeActivityDesign1.this, getResources().getString(R.string.last_transaction_failure_label),
                        getResources().getString(R.string.last_transaction_success_label), getResources().getString(R.string.dollar_sign), getResources().getString(R.string.last_transaction_requested_label));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PxException e2) {
                e2.printStackTrace();
            }
            return rechargeHistory;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return sendTask();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // progress bar gif
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // progress bar gif
            if (design1Enabled && gifAvailable) {
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            TextView textView = null;
            Resources resources = null;
            // lastTransactionText receives the fetched text as it is, with no further formatting
            // here.
            if (rechargeHistory != null) {
                textView = lastTransactionText;
                textView.setText(rechargeHistory);
            } else {
                textView = lastTransactionText;
                resources = getResources();
                textView.setText(resources.getString(R.string.last_transaction_empty));
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(RechargeActivityDesign1.this)) {
                AppUtil.showToast(RechargeActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else if (design1Enabled && gifAvailable) {
                // The loading indicator is not shown while the activity is finishing.
                if (!isFinishing()) {
                    validSelectionDialog.show();
                }
            } else if (!isFinishing()) {
                progressDialog = AppUtil.showProgressDialog(RechargeActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }
}
