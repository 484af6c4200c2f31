/*
 * Builds the bottom-sheet dialog for entering a new payment card, without showing it. The caller
 * supplies the screen size and a listener. The method inflates the layout, sizes its margins,
 * paddings and icons as fractions of the screen width or height, and applies fonts through Utils.
 * It then wires the keyboard's Next action from card number to CVV to zip. The place-order button
 * checks the four fields and the expiry month and year held in static fields, and shows a toast
 * for the first problem found. Touches on the expiry field are passed to the listener instead of
 * to the field.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;

import java.util.Calendar;

public class AddNewCardBottomSheet extends BaseActivity {
    /**
     * Static, so it is shared by every instance and replaced on each call to
     * addNewCardBottomSheet; the close button dismisses whichever dialog was built last.
     */
    public static BottomSheetDialog bottomSheetDialog;
    /**
     * The place-order check compares these with the current month and year; as static ints they
     * start at 0, so until assigned an expiry of year 0 fails as an invalid expiry date.
     */
    public static int expMonth;
    public static int expYear;
    /**
     * Static like the dialog, so it points to the field of the sheet built most recently.
     */
    public static EditText expiryEditText;
    public final static String REQUIRED_FIELD = "Required field";
    /**
     * Must be non-null, since a finger lift on the expiry field calls it and would otherwise throw
     * a NullPointerException.
     */
    RemainderInterface remainderListener;
    Context context;
    private RelativeLayout mainLayout;
    private RelativeLayout titleLayout;
    private ImageView closeIconImageView;
    private ImageView scanImageView;
    private LinearLayout newCardDetailsLayout;
    private LinearLayout newCardInfoLayout;
    private LinearLayout cardDetailsLayout;
    EditText cardNoEditText;
    private LinearLayout zipLayout;
    EditText zipEditText;
    private LinearLayout expiryLayout;
    EditText cvvEditText;
    private LinearLayout toggleLayout;
    private SwitchCompat saveActionSwitchCompat;
    private TextInputLayout cvvTextInputLayout;
    private TextView titleTextView;
    private TextView addToQuickPayTextView;
    private TextView placeOrderTextView;

    /**
     * Returns the dialog with its content set; the caller has to show it.
     */
    public BottomSheetDialog addNewCardBottomSheet(final Context context, int width, int height, RemainderInterface remainderListener) {
        this.remainderListener = remainderListener;
        this.context = context;
        bottomSheetDialog = new BottomSheetDialog(context);


        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sheetView = View.inflate(context, R.layout.add_new_card_bottom_sheet, null);
        // With cancel disabled, back presses and touches outside the sheet do not dismiss it, so
        // the close icon dismisses it.
        bottomSheetDialog.setCancelable(false);
        mainLayout = (RelativeLayout) sheetView.findViewById(R.id.mainLayout);
        titleLayout = (RelativeLayout) sheetView.findViewById(R.id.titleLayout);
        titleTextView = (TextView) sheetView.findViewById(R.id.titleTextView);
        closeIconImageView = (ImageView) sheetView.findViewById(R.id.closeIconImageView);
        scanImageView = (ImageView) sheetView.findViewById(R.id.scanImageView);
        newCardDetailsLayout = (LinearLayout) sheetView.findViewById(R.id.newCardDetailsLinearLayout);
        newCardInfoLayout = (LinearLayout) sheetView.findViewById(R.id.newCardInfoLinerLayout);
        cardDetailsLayout = (LinearLayout) sheetView.findViewById(R.id.cardDetailsLayout);
        cardNoEditText = (EditText) sheetView.findViewById(R.id.cardNoEditText);
        zipLayout = (LinearLayout) sheetView.findViewById(R.id.zipLayout);
        zipEditText = (EditText) sheetView.findViewById(R.id.zipEditText);
        expiryLayout = (LinearLayout) sheetView.findViewById(R.id.expiryLayout);
        expiryEditText = (EditText) sheetView.findViewById(R.id.expiryEditText);
        cvvEditText = (EditText) sheetView.findViewById(R.id.cvvEditText);
        cvvTextInputLayout = (TextInputLayout) sheetView.findViewById(R.id.cvvTextInputLayout);
        toggleLayout = (LinearLayout) sheetView.findViewById(R.id.toggleLayout);
        addToQuickPayTextView = (TextView) sheetView.findViewById(R.id.addToQuickPayTextView);
        saveActionSwitchCompat = (SwitchCompat) sheetView.findViewById(R.id.saveActionSwitchCompat);
        placeOrderTextView = (TextView) sheetView.findViewById(R.id.placeOrderTextView);

        titleTextView.setText(context.getResources().getString(R.string.place_order_new_card_title_text));
        // Example for a 1080 x 1920 screen: side margin 39, top margin 71, margin 28, padding 14,
        // button height 163, scan icon 226 and close icon 80 pixels, each truncated by the int
        // cast.
        int extra_margin_side = (int) (width * .037);
        int extra_margin_top = (int) (height * .0373);
        int extra_margin = (int) (height * .0149);
        int padding_value = (int) (height * .0074);
        int placeOrderHeight = (int) (height * .085);
        int scan_image_height_width = (int) (width * .2099);
        int close_image_height_width = (int) (width * 0.0741);


        // Each cast below must match the layout class of the view's parent in the inflated XML, or
        // it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        // Insets the whole sheet by twice the side margin on the left and right.
        layoutParams.setMargins(extra_margin_side * 2, 0, extra_margin_side * 2, 0);
        mainLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams relParms = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        relParms.setMargins(0, extra_margin * 2, 0, extra_margin * 2);

        titleLayout.setLayoutParams(relParms);


        relParms = (RelativeLayout.LayoutParams) closeIconImageView.getLayoutParams();
        relParms.width = close_image_height_width;
        relParms.height = close_image_height_width;
        closeIconImageView.setLayoutParams(relParms);

        relParms = (RelativeLayout.LayoutParams) scanImageView.getLayoutParams();
        relParms.width = scan_image_height_width;
        relParms.height = scan_image_height_width;
        scanImageView.setLayoutParams(relParms);

        layoutParams = (LinearLayout.LayoutParams) newCardInfoLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, extra_margin_side * 4, 0);
        newCardInfoLayout.setLayoutParams(layoutParams);


        layoutParams = (LinearLayout.LayoutParams) cardNoEditText.getLayoutParams();
        layoutParams.setMargins(0, extra_margin_top, 0, extra_margin);
        cardNoEditText.setLayoutParams(layoutParams);
        cardNoEditText.setPadding(0, 0, 0, padding_value);

        // The cast requires the CVV field's parent to supply FrameLayout parameters; its margins
        // are cleared and the top spacing goes on the TextInputLayout below.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cvvEditText.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        cvvEditText.setLayoutParams(params);
        cvvEditText.setPadding(0, 0, 0, padding_value);

        layoutParams = (LinearLayout.LayoutParams) cvvTextInputLayout.getLayoutParams();
        layoutParams.setMargins(0, extra_margin_top, 0, 0);
        cvvTextInputLayout.setLayoutParams(layoutParams);
        cvvTextInputLayout.setPadding(0, 0, 0, 0);

        layoutParams = (LinearLayout.LayoutParams) zipEditText.getLayoutParams();
        layoutParams.setMargins(0, extra_margin, 0, extra_margin);
        zipEditText.setLayoutParams(layoutParams);
        zipEditText.setPadding(0, 0, 0, padding_value);

        layoutParams = (LinearLayout.LayoutParams) expiryEditText.getLayoutParams();
        layoutParams.setMargins(0, extra_margin, 0, extra_margin);
        expiryEditText.setLayoutParams(layoutParams);
        expiryEditText.setPadding(0, 0, 0, padding_value);

        relParms = (RelativeLayout.LayoutParams) toggleLayout.getLayoutParams();
        relParms.setMargins(0, extra_margin, 0, extra_margin * 2);
        toggleLayout.setLayoutParams(relParms);

        layoutParams = (LinearLayout.LayoutParams) placeOrderTextView.getLayoutParams();
        layoutParams.height = placeOrderHeight;
        placeOrderTextView.setLayoutParams(layoutParams);

        // Title and button get the headline font, while the inputs and the save label get the
        // regular sub-headline font.
        Utils.convertTextViewFont(context, Utils.HEADLINES_FONT_TYPE, titleTextView, placeOrderTextView);
        Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, cardNoEditText, cvvEditText, zipEditText, expiryEditText, addToQuickPayTextView);
        // Returning true for Next consumes it after moving focus; any other action returns false
        // and gets the default handling.
        cardNoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    cvvEditText.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // Continues the Next chain from CVV to zip.
        cvvEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    zipEditText.requestFocus();
                    return true;
                }
                return false;
            }
        });

        closeIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        // The scan icon only shows the Utils in-progress message.
        scanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showDevelopmentInProgressMsg(context);
            }
        });

        // Checks run in the order card number, CVV, zip and expiry text, then the expiry month and
        // year, and only the first failure is reported.
        placeOrderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValid = false;
                String msg = null;
                // Each failing branch sets this together with msg; it stays null only when isValid
                // is true, and then the toast is not used.
                Context mContext = null;
                if (TextUtils.isEmpty(cardNoEditText.getText().toString())) {
                    mContext = AddNewCardBottomSheet.this.context;
                    msg = "Card number is " + REQUIRED_FIELD;
                } else if (TextUtils.isEmpty(cvvEditText.getText().toString())) {
                    mContext = AddNewCardBottomSheet.this.context;
                    msg = "Cvv number is " + REQUIRED_FIELD;
                } else if (TextUtils.isEmpty(zipEditText.getText().toString())) {
                    mContext = AddNewCardBottomSheet.this.context;
                    msg = "Zip code is " + REQUIRED_FIELD;
                } else if (TextUtils.isEmpty(expiryEditText.getText().toString())) {
                    mContext = AddNewCardBottomSheet.this.context;
                    msg = "Expiry date is " + REQUIRED_FIELD;
                } else {
                    // Calendar.MONTH is zero-based, with January as 0, so expMonth must use the
                    // same base. An expiry in an earlier year, or before the current month of this
                    // year, is rejected here.
                    Calendar calendar = Calendar.getInstance();
                    int mMonth = calendar.get(Calendar.MONTH);
                    int mYear = calendar.get(Calendar.YEAR);

                    // Example with the current month index 5: the same year with expMonth 4 fails,
                    // while expMonth 5 or a later year passes.
                    if (expYear < mYear || (expYear == mYear && expMonth < mMonth)) {
                        mContext = AddNewCardBottomSheet.this.context;
                        msg = "Invalid expiry date";
                    } else {
                        isValid = true;
                    }
                }
                if (isValid) {
                    // A valid form only shows the in-progress message; nothing is submitted here.
                    Utils.showDevelopmentInProgressMsg(context);
                } else {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Returning true for every event consumes all touches, so the field never handles them
        // itself; only the finger lift calls the listener.
        expiryEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AddNewCardBottomSheet.this.remainderListener.RemainderUpdate();
                }
                return true;
            }
        });

        // Sets the sheet as the dialog content once all sizes and listeners are in place.
        bottomSheetDialog.setContentView(sheetView);
        return bottomSheetDialog;
    }
}
