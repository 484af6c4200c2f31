package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {
    private Integer phoneDigitCount;
    Bundle savedState;
    private EditText phoneInput;
    private EditText mobilePhoneInput;
    private DatePickerHelper dateOfBirthPicker;
    private DatePickerHelper anniversaryDatePicker;
    private TextView dateOfBirthView;
    private TextView anniversaryDateView;
    private TextView pageTitleView;
    private TextView nextButton;
    private String countryCode;
    private int screenWidth;
    private int screenHeight;
    private List<String> optionalFields;
    private Typeface secondaryTypeface;
    private List<Integer> customQuestionIndexes;
    private List<String> customAnswers;
    private List<String> firstPageFieldNames;
    private String firstPageValue;
    ScrollView scrollView;
    int horizontalSpacing;
    String firstPageError;
    TextView cardLabel;TextView alertLabel;
    TextView messageLabel;
    TextView detailLabel;
    TextView bottomButton;
    InputStream firstInputStream;
    InputStream secondInputStream;
    InputStream thirdInputStream;
    private String errorText;
    String errorMessage;

    private int currentStep = 0;
    private boolean dobEnabled = false;
    private boolean anniversaryEnabled = false;
    private boolean facebookSignUp = false;
    List<String> fieldErrors2 = new ArrayList<>();
    Map<String, String> fieldErrors = new HashMap<>();
    String optionalFieldNames = "";
    private boolean fromApi = false;

    private boolean addCardExtra = false;

    /**
     * Rebuilds customQuestionIndexes and customAnswers from fieldErrors on every call, so only the
     * fields in the current error map stay marked. Each key must match a view id name, and its
     * label must be named "tv_" plus the key.
     */
    private void highlightErrors() {
        customQuestionIndexes.clear();
        customAnswers.clear();
        if (fieldErrors.size() > 0) {
            boolean bool=false;
            for (Map.Entry<String, String> eachValue : fieldErrors.entrySet()) {

                String key = eachValue.getKey();
                String value = eachValue.getValue();
                int errorTextId = getResources().getIdentifier("tv_" + key, "id", getPackageName());
                int fieldId = getResources().getIdentifier(key, "id", getPackageName());
                View errorLabel = findViewById(errorTextId);
                View fieldView2=findViewById(fieldId);
                if(fieldView2 instanceof RewardsListView){
                    // A RewardsListView has no inline label, so its error is shown as a toast
                    // built from the resource named key_value, and the loop moves to the next
                    // field.
                    int messageId = getResources().getIdentifier(key + "_" + value, "string", getPackageName());
                    // getIdentifier returns 0 when no resource has that name, so any unknown error
                    // code falls back to the generic uniqueness_other message.
                    if (messageId == 0) {
                        messageId = R.string.uniqueness_other;
                    }
                    AppUtil.showToast(this, getString(messageId), false);
                    continue;
                }
                if (errorLabel instanceof TextView) {

                    int messageId = getResources().getIdentifier(value, "string", getPackageName());
                    if (messageId == 0) {
                        messageId = R.string.uniqueness_other;
                    }
                    View fieldView = findViewById(fieldId);
                    TextView errorLabel2 = (TextView) findViewById(errorTextId);
                    if(fieldView != null && errorLabel2 != null){
                        fieldView.setBackgroundResource(R.drawable.input_field_error_bg_design1);
                        errorLabel2.setVisibility(View.VISIBLE);

                        // Turns the key into a display form, e.g. "mobilePhone" becomes
                        // "Mobilephone". The same form goes into customAnswers, which
                        // clearErrorHighlights compares ignoring case.
                        key = key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase();
                        fromApi = AppUtil.getBoolToPrefs(getApplicationContext(), "fromapi");
                        // When the "fromapi" pref is set, the message is used as is. Otherwise the
                        // field name is put in front of it, e.g. "Email " plus the message.
                        errorText = (fromApi) ? getString(messageId) : key + " " +getString(messageId);
                        // A message that already names the field is used unchanged so the name
                        // doesn't appear twice. The two date fields always get the
                        // invalid_anniversary text instead.
                        if (getString(messageId).toLowerCase().contains(key.toLowerCase())) {
                            errorMessage = getString(messageId);
                        } else if(key.toLowerCase().equalsIgnoreCase("Anniversarydate") || key.toLowerCase().equalsIgnoreCase("dateOfBirth")){
                            errorMessage = getResources().getString(R.string.invalid_anniversary);
                        }else {
                            errorMessage = errorText;
                        }
                        errorLabel2.setText(errorMessage);
                        bool=true;
                    }

                    if (fieldView instanceof EditText) {
                        customQuestionIndexes.add(fieldId);
                        customAnswers.add(key);
                        EditText errorField2 = (EditText) fieldView;
                        errorField2.setTextColor(getResources().getColor(R.color.high_contrast_color));
                        errorField2.setTypeface(secondaryTypeface);
                        bool=true;
                    } else if (fieldView instanceof TextView) {
                        customQuestionIndexes.add(fieldId);
                        customAnswers.add(key);
                        TextView errorField2 = (TextView) fieldView;
                        errorField2.setTextColor(getResources().getColor(R.color.high_contrast_color));
                        errorField2.setTypeface(secondaryTypeface);
                        bool=true;
                    }
                }
            }
            // The buttons are disabled only when at least one field was actually marked.
            // enableButtons reverses exactly these four calls.
            if (bool) {
                nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_low_contrast_color_bg));
                nextButton.setEnabled(false);
                bottomButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_low_contrast_color_bg));
                bottomButton.setEnabled(false);
            }
            // Runs after the marking so that every field left out of customAnswers goes back to
            // its normal look.
            clearErrorHighlights();
        }
    }

    /**
     * Resets every first-page and optional field whose name is not in customAnswers (compared
     * ignoring case) to the normal color and background. Names with no matching id give 0 and are
     * skipped.
     */
    private void clearErrorHighlights() {
        List<String> defaultFields = new ArrayList<>();
        for (String requiredField : firstPageFieldNames) {
            boolean remove = true;
            for (String errorField : customAnswers) {
                if (errorField.equalsIgnoreCase(requiredField)) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                defaultFields.add(requiredField);
            }
        }
        for (String fieldName : optionalFields) {
            boolean remove = true;
            for (String errorField : customAnswers) {

                if (errorField.equalsIgnoreCase(fieldName)) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                defaultFields.add(fieldName);
            }
        }
        for (String fieldName : defaultFields) {

            int resourceId = getResources().getIdentifier(fieldName, "id", getPackageName());
            if (resourceId > 0) {
                // Each id found here must belong to a TextView, or this cast throws. Only EditText
                // fields are restyled.
                TextView fieldView = (TextView) findViewById(resourceId);
                if (fieldView instanceof EditText) {
                    EditText field = (EditText) fieldView;
                    field.setTextColor(getResources().getColor(R.color.secondary_color));
                    field.setTypeface(secondaryTypeface);

                    fieldView.setBackgroundResource(R.drawable.register_input_field_bg_design1);
                }
            }
        }
    }

    /**
     * Restores the enabled look that highlightErrors removes when it finds errors.
     */
    private void enableButtons() {
        nextButton.setEnabled(true);
        nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_primary_color_bg));
        bottomButton.setEnabled(true);
        bottomButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_primary_color_bg));
    }

    /**
     * Picks which button is shown. bottomButton is used when the content needs scrolling, and
     * nextButton when it fits. The choice is also saved in the "scroll" pref.
     */
    public void checkScrollable() {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                int scrollViewHeight = scrollView.getMeasuredHeight();
                int viewHeight = scrollView.getChildAt(0).getHeight();
                int linearLayoutive= ((LinearLayout) findViewById(R.id.fieldParentLay)).getHeight();
                int scroll= scrollView.getHeight();
                int top= scrollView.getPaddingTop();
                int bottom= scrollView.getPaddingBottom();

                // The content counts as scrollable when it is at least as tall as the scroll view.
                // For example, a view of 800 px with 1200 px of content gives -400, so it is
                // scrollable. Equal heights also count as scrollable.
                if (scrollViewHeight - viewHeight <= 0) { // if (Scrollable)
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "scroll", true);
                    if(currentStep == 1){
                        showRequiredFieldsError(R.string.signup_required_fields_firstpage, true);
                        // firstPageValue must be non-null at step 1, and countryCode at step 2,
                        // because equals is called on them.
                        if(firstPageValue.equals("")) {
                            bottomButton.setVisibility(View.VISIBLE);
                            bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.GONE);
                        }else{
                            bottomButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        }
                    } else if(currentStep == 2){
                        showRequiredFieldsError(R.string.signup_required_fields_secondpage, true);
                        if (countryCode.equals("")) {
                            bottomButton.setVisibility(View.VISIBLE);
                            bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            bottomButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        }
                    }

                } else { // if (!Scrollable)
                    AppUtil.saveBoolToPrefs(getApplicationContext(), "scroll", false);
                    if(currentStep == 1){
                        if(firstPageValue.equals("")) {
                            bottomButton.setVisibility(View.GONE);
                            nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.VISIBLE);
                        }else {
                            bottomButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    } else if(currentStep == 2){
                        if (countryCode.equals("")) {
                            bottomButton.setVisibility(View.GONE);
                            nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            bottomButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }else if(currentStep == 3 || currentStep == 4 ) {
                        nextButton.setVisibility(View.GONE);
                        bottomButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void clickBottomSheetAnniversaryDate() {
          DateBottomSheet dateFragment = new DateBottomSheet();
          dateFragment.setOnApplyListener(new DateBottomSheet.ApplyListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public final void OnApplyListener (WheelDatePicker wheelDatePicker,int selectedDay, int selectedMonth, int selectedYear, int currentDay, int currentMonth, int currentYear, boolean isDateSelected) {
                String selectedDate = String.format("Selected date changed ! %02d.%02d.%04d -> %02d.%02d.%04d",
                        selectedDay, selectedMonth, selectedYear,
                        currentDay, currentMonth, currentYear);

                Calendar cal;
                SimpleDateFormat dateFormat;
                if (isDateSelected) {
                    cal = Calendar.getInstance();
                    // The picker's month starts at 1 and Calendar's starts at 0. For example,
                    // month 3 becomes Calendar.MARCH (2), and 7 March 1990 is shown as
                    // "03-07-1990".
                    cal.set(currentYear, currentMonth - 1, currentDay);
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                } else {
                    cal = Calendar.getInstance();
                    // With no date picked, the calendar stays on today, so today's date is written
                    // into the field.
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                }

                String dateOfBirth = dateFormat.format(cal.getTime());
                anniversaryDateView.setText(dateOfBirth);

                }
            });
        dateFragment.show(this);
        dateFragment.updateTitle("Select Anniversary date");
    }

    public void clickBottomSheetDate() {
        DateBottomSheet dateFragment = new DateBottomSheet();
        dateFragment.setOnApplyListener(new DateBottomSheet.ApplyListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public final void OnApplyListener(WheelDatePicker wheelDatePicker, int selectedDay, int selectedMonth, int selectedYear, int currentDay, int currentMonth, int currentYear, boolean isDateSelected) {
                String selectedDate = String.format("Selected date changed ! %02d.%02d.%04d -> %02d.%02d.%04d",
                        selectedDay, selectedMonth, selectedYear,
                        currentDay, currentMonth, currentYear);
                Calendar cal;
                SimpleDateFormat dateFormat;
                if (isDateSelected) {
                    cal = Calendar.getInstance();
                    // Same month shift as the anniversary picker: picker month 1 to 12 becomes
                    // Calendar month 0 to 11.
                    cal.set(currentYear, currentMonth - 1, currentDay);
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                } else {
                    cal = Calendar.getInstance();
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                }
                String dateOfBirth = dateFormat.format(cal.getTime());
                dateOfBirthView.setText(dateOfBirth);
            }
        });
        dateFragment.show(this);
        dateFragment.updateTitle("CHOOSE D.O.B");
    }

    /**
     * The keys are field names, and a value is null if its picker was never assigned.
     */
    protected Map<String, DatePickerHelper> getDateFields() {
        Map<String, DatePickerHelper> datePickerFields = new HashMap<>();
        datePickerFields.put("dateOfBirth", dateOfBirthPicker);
        datePickerFields.put("anniversaryDate_edittext", anniversaryDatePicker);
        return datePickerFields;
    }

    public void hideSoftKeyboard() {
        // Hiding the keyboard needs the focused view's window token, so nothing is done when no
        // view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    protected void initializeActivityDefaults() {
        // Obtain display screen information
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Stores the full display size in pixels.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public void onBackPressed() {
        // From page 4, the user goes back to page 3 when the date/card flags allow it. Otherwise
        // they go to page 2 if there are optional fields. Failing both, the final else below sends
        // them to page 1.
        if (currentStep == 4) {
            if ((dobEnabled && anniversaryEnabled && !addCardExtra) || (!dobEnabled && !anniversaryEnabled && !addCardExtra) || (dobEnabled && !addCardExtra)) {
                showPage(3);
                pageTitleView.setText(getResources().getString(R.string.page_title_3));
                // The page-3 highlight uses "2" only when fieldErrors2 holds both "1" and "2".
                if (fieldErrors2.contains("2") && fieldErrors2.contains("1")) {
                    highlightPage("2");
                } else {
                    highlightPage("1");
                }
                return;
            } else if (!TextUtils.isEmpty(optionalFieldNames)) {
                showPage(2);
                pageTitleView.setText(getResources().getString(R.string.page_title_2));
                highlightPage("1");
                return;
            }
        }

        else if (currentStep == 3) {
            // From page 3, the user goes back to page 2 when there are optional fields. Its
            // highlight depends on whether the first page had required fields. With no optional
            // fields, the final else below returns to page 1.
            if (!TextUtils.isEmpty(optionalFieldNames) && !TextUtils.isEmpty(firstPageError)) {
                showPage(2);
                pageTitleView.setText(getResources().getString(R.string.page_title_2));
                highlightPage("1");
                return;
            } else if (!TextUtils.isEmpty(optionalFieldNames) && TextUtils.isEmpty(firstPageError)) {
                showPage(2);
                pageTitleView.setText(getResources().getString(R.string.page_title_2));
                highlightPage("0");
                return;
            }
        } else if (currentStep == 2) {
            // Step 2 is the entry page when the first page has no required fields, so back leaves
            // the activity. Otherwise back returns to page 1.
            if(TextUtils.isEmpty(firstPageError)) {
                super.onBackPressed();
                return;
            }
        }

        if (currentStep == 2) {
            showPage(1);
            pageTitleView.setText(getResources().getString(R.string.page_title_1));
            highlightPage("0");
        } else if (currentStep != 3 && currentStep != 4) {
            super.onBackPressed();
        } else {
            showPage(1);
            pageTitleView.setText(getResources().getString(R.string.page_title_1));
            highlightPage("0");
        }
    }

     @Override
    public void onClick(View view) {
        boolean showNext = true;
        int viewId = view.getId();

        // Both next buttons share this handler. Which one is visible is decided by
        // checkScrollable.
        if (viewId == R.id.nextTextView || viewId == R.id.nextTextView_new) {

            // Format validation
            if (phoneDigitCount != null && phoneDigitCount == 8) {
                if (!getResources().getString(R.string.NumberOfDigitsForPhone).equals("14") && !TextUtils.isEmpty(getResources().getString(R.string.NumberOfDigitsForPhone))) {
                    if (currentStep == 1) {
                        // contains is case-sensitive, and "mobilePhone" holds "Phone" but not
                        // "phone". So a list naming only mobilePhone reaches the third branch, and
                        // a list naming both checks both numbers.
                        if (firstPageError.contains("phone") && firstPageError.contains("mobilePhone")) {
                            // All three branches have the same net effect: showNext becomes false
                            // if either number fails.
                            if ((!validateMobileNumber()) && (!validatePhoneNumber())) {
                                showNext = false;
                            } else if (!validateMobileNumber()) {
                                showNext = false;
                            } else if (!validatePhoneNumber()){
                                showNext = false;
                            }
                        } else if (firstPageError.contains("phone") && phoneInput != null) {
                            if (!validatePhoneNumber()) {
                                showNext = false;
                            }
                        } else if (firstPageError.contains("mobilePhone") && mobilePhoneInput != null) {
                            if (!validateMobileNumber()) {
                                showNext = false;
                            }
                        }
                    } else if (currentStep == 2) {
                        if (optionalFieldNames.contains("phone") && optionalFieldNames.contains("mobilePhone")) {
                            if ((!validateMobileNumber()) && (!validatePhoneNumber())) {
                                showNext = false;
                            } else if (!validateMobileNumber()) {
                                showNext = false;
                            } else if (!validatePhoneNumber()){
                                showNext = false;
                            }
                        } else if (optionalFieldNames.contains("phone") && phoneInput != null) {
                            if (!validatePhoneNumber()) {
                                showNext = false;
                            }
                        } else if (optionalFieldNames.contains("mobilePhone") && mobilePhoneInput != null) {
                            if (!validateMobileNumber()) {
                                showNext = false;
                            }

                        }
                    }
                }
            }

            if (showNext) {
                // From page 1 the order is: page 2 if there are optional fields, then page 3 if
                // the flags allow it, then direct submission for Facebook sign-up, and otherwise
                // page 4.
                if (currentStep == 1) {
                    highlightPage("1");
                    if (!TextUtils.isEmpty(optionalFieldNames)) {
                        showPage(2);
                        pageTitleView.setText(R.string.page_title_2);
                    } else if ((dobEnabled && anniversaryEnabled && !addCardExtra) || (!dobEnabled && !anniversaryEnabled && !addCardExtra) || (dobEnabled && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !addCardExtra)) {
                        showPage(3);
                        pageTitleView.setText(R.string.page_title_3);
                    } else if (facebookSignUp) {
                        validateAndSubmit();
                    } else {
                        showPage(4);
                        pageTitleView.setText(R.string.page_title_4);
                    }
                    return;
                } else if (currentStep == 2) {
                    if (!TextUtils.isEmpty(firstPageError)) {
                        highlightPage("2");
                    }
                    else {
                        highlightPage("1");
                    }

                    // Same page-3 condition as on page 1. A Facebook sign-up that fails it stays
                    // on this page.
                    if ((dobEnabled && anniversaryEnabled && !addCardExtra) || (!dobEnabled && !anniversaryEnabled && !addCardExtra) || (dobEnabled && !getResources().getBoolean(R.bool.is_reverse_enroll_enabled) && !addCardExtra)) {
                        showPage(3);
                        pageTitleView.setText(R.string.page_title_3);
                    } else if (!facebookSignUp) {
                        showPage(4);
                        pageTitleView.setText(R.string.page_title_4);
                    }

                    // The label is read after the page switch above, and submission happens only
                    // when it reads "Register", ignoring case.
                    if (nextButton.getText().toString().equalsIgnoreCase("Register")) {
                        validateAndSubmit();
                    }
                    return;
                } else if (currentStep == 3) {
                    highlightPage("3");
                    showPage(4);
                    pageTitleView.setText(R.string.page_title_4);
                    return;
                } else if (currentStep == 4) {
                    // Step 4 only resets the title. Nothing is submitted from here.
                    pageTitleView.setText(R.string.page_title_4);
                    return;
                }
            }
        }
    }

}
