package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionFieldValues;
import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.util.AppUtil;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Multi-page sign-up form. Field ids are tracked per page and in a pending list that gates the
 * submit state.
 */
public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {

  /**
   * Id's for custom question fields.
   */
  public static final int[] CUSTOM_QUESTION_IDS;

  TextView                    headerTextView;
  TextView                    dateOfBirthLabel;
  TextView                    anniversaryDateLabel;
  TextView                    companyNameLabel;
  TextView                    address1Label;
  TextView                    address2Label;
  TextView                    cityLabel;
  TextView                    stateLabel;
  TextView                    favoriteStoreView;
  TextView                    countryLabel;
  TextView                    amountTextView;
  TextView                    infoTextView;
  TextView                    helpTextView;
  TextView                    counterTextView;
  Bundle                      saved_instance_state;
  TextView                    perksLabel;
  String                      firstPageError;
  TextView                    favoriteStoreLabel;
  TextView                    addressLabel;
  TextView                    cityLabel2;
  TextView                    passwordLabel;
  TextView                    conformPasswordLabel;
  TextView                    birthdayLabel;
  TextView                    confirmLabel;
  TextView                    hintLabel;
  TextView                    emailLabel;
  WebView                     webView;
  private TextView            nextButton;
  private TextView            headerLabel;
  private TextView            subHeaderLabel;
  private TextView            cancelButton;
  private EditText            emailEditText;
  private EditText            passwordInput;
  private EditText            confirmPasswordInput;
  private TextView            skipButton;
  String                      dobDateString;
  boolean                     birthMonthEnabled;
  private TextView            pageTitleView;
  private CheckBox            optInCheckBox;
  AsyncTask<?, ?, ?>          currentTask;
  private EditText            firstNameInput;
  private EditText            lastNameInput;
  private EditText            addressInput;
  private EditText            phoneInput;
  private EditText            cityInput;
  private EditText            mobilePhoneInput;
  private EditText            companyNameInput;
  private EditText            address1Input;
  private EditText            address2Input;
  private EditText            cityInput2;
  private EditText            ageInput;
  private EditText            extraInput;
  private EditText            customerNumberInput;
  private EditText            cardNumberEditText;
  private CheckBoxHelper      optInHelper;
  private List<Integer>       secondPageFieldIds;
  private String              firstPageValue;
  private String              countryCode;
  private EditText            focusedInput;
  private Typeface            primaryTypeface;
  private Typeface            secondaryTypeface;
  private Typeface            headerTypeface;
  private String              primaryFontName;
  private Integer             phoneDigitCount;
  private TextView            dateOfBirthView;
  private TextView            anniversaryDateView;
  private TextView            countryView;
  private TextView            selectorView;
  private List<Integer>       pendingFieldIds;
  private List<Integer>       firstPageFieldIds;
  boolean                     dataLoaded;
  TextView                    headerText;
  TextView                    cardLabel;
  TextView                    favoriteStoreView2;
  int                         mode;
  int                         selectedIndex;
  ScrollView                  scrollView;
  TextView                    bottomButton;
  String                      lastPageId;
  InputStream                 inputStream;
  InputStream                 secondaryFontStream;
  InputStream                 fileStream;
  TextView                    statusView;
  TextView                    noticeView;
  TextView                    disclaimerView;
  TextView                    footerView;
  TextView                    emailLabel2;
  TextView                    phoneErrorLabel;
  TextView                    errorHintView;
  private EnrollmentConfig    enrollmentConfig        = null;
  /**
   * Keyed by custom question view id. It holds the selectable label/code pairs used to turn a
   * displayed label back into its code.
   */
  private SparseArray<EnrollmentConfigSelectionFieldValues[]> customQuestionValues    = new SparseArray<EnrollmentConfigSelectionFieldValues[]>();
  boolean                     started                 = false;
  List<String>                fieldErrors2            = new ArrayList<String>();
  Map<String, String>         fieldErrors             = new HashMap<String, String>();
  boolean                     hasFieldErrors          = false;
  boolean                     hasHighlights           = false;
  /**
   * Cleared through resetProcessing.
   */
  private boolean             isProcessing            = false;

  // Drops the field from the pending list; once no field of its page is pending, updates the submit state.
  static void removePendingField(SignUpActivityDesign1 design, int fieldId) {
    // Only the first matching id is removed. If the id appears twice, one copy stays pending.
    Iterator<Integer> iterator = design.pendingFieldIds.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().intValue() == fieldId) {
        iterator.remove();
        break;
      }
    }
    // A field not found in firstPageFieldIds is treated as a second-page field, even when
    // secondPageFieldIds does not list it.
    boolean onFirstPage = false;
    for (Integer id : design.firstPageFieldIds) {
      if (fieldId == id.intValue()) {
        onFirstPage = true;
        break;
      }
    }
    boolean stillPending = false;
    if (onFirstPage) {
      for (Integer pageId : design.firstPageFieldIds) {
        int value = pageId;
        for (Integer pendingId : design.pendingFieldIds) {
          if (value == pendingId.intValue()) {
            stillPending = true;
          }
        }
      }
    } else {
      for (Integer pageId : design.secondPageFieldIds) {
        int value = pageId;
        for (Integer pendingId : design.pendingFieldIds) {
          if (value == pendingId.intValue()) {
            stillPending = true;
          }
        }
      }
    }
    // The submit state is refreshed only once no id of the field's page remains in
    // pendingFieldIds. Fields pending on the other page do not block it.
    if (!stillPending) {
      design.updateSubmitState();
    }
  }

  private void setCurrentPage(String page) {
    String index = "";
    // Pages "1" to "4" map to highlight indexes "0" to "3". Only page 1 resets the next button
    // text. Any other value leaves the title unchanged, and a non-numeric one makes parseInt
    // throw.
    if (page.equalsIgnoreCase("1")) {
      index = "0";
      nextButton.setText(getString(R.string.next_button));
      pageTitleView.setText(getString(R.string.page_title_1));
    } else if (page.equalsIgnoreCase("2")) {
      index = "1";
      pageTitleView.setText(getString(R.string.page_title_2));
    } else if (page.equalsIgnoreCase("3")) {
      index = "2";
      pageTitleView.setText(getString(R.string.page_title_3));
    } else if (page.equalsIgnoreCase("4")) {
      index = "3";
      pageTitleView.setText(getString(R.string.page_title_4));
    }
    showPage(Integer.parseInt(page));
    highlightPage(index);

  }

  /**
   * Always returns false, so a caller can clear the flag and return the result in one step.
   */
  static boolean resetProcessing(SignUpActivityDesign1 design) {
    design.isProcessing = false;
    return false;
  }

  private void applyFonts() {
    String headerFontName = getResources().getString(R.string.header_font);
    primaryFontName = getResources().getString(R.string.primary_font);
    String secondaryFontName = getResources().getString(R.string.secondary_font);

    AssetManager assetManager = getResources().getAssets();

    if (!TextUtils.isEmpty(primaryFontName)) {
      // Each font has its own try, so a missing asset for one font does not stop the others. An
      // exception partway through a block, for example from a null view, leaves the remaining
      // views in that block on their default typeface.
      try {
        inputStream = assetManager.open(primaryFontName);
        if (inputStream != null) {
          primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFontName);
          if (isOloEnabled) {
            titleTextView.setTypeface(headerTypeface);
          } else {
            titleTextView.setTypeface(primaryTypeface);
          }
          // This runs after the branch above, so the title ends up with the primary typeface
          // either way. When isOloEnabled, the header-font block at the end of this method sets it
          // again.
          titleTextView.setTypeface(primaryTypeface);
          nextButton.setTypeface(primaryTypeface);
          headerLabel.setTypeface(primaryTypeface);
          subHeaderLabel.setTypeface(primaryTypeface);
          skipButton.setTypeface(primaryTypeface);
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    if (!TextUtils.isEmpty(secondaryFontName)) {
      try {
        secondaryFontStream = assetManager.open(secondaryFontName);
        if (secondaryFontStream != null) {
          secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFontName);

          confirmLabel.setTypeface(secondaryTypeface);
          birthdayLabel.setTypeface(secondaryTypeface);
          hintLabel.setTypeface(secondaryTypeface);
          cancelButton.setTypeface(secondaryTypeface);

          emailLabel.setTypeface(secondaryTypeface);
          firstNameInput.setTypeface(secondaryTypeface);
          lastNameInput.setTypeface(secondaryTypeface);
          addressInput.setTypeface(secondaryTypeface);
          phoneInput.setTypeface(secondaryTypeface);
          cityInput.setTypeface(secondaryTypeface);

          mobilePhoneInput.setTypeface(secondaryTypeface);
          headerText.setTypeface(secondaryTypeface);
          dateOfBirthView.setTypeface(secondaryTypeface);
          anniversaryDateView.setTypeface(secondaryTypeface);
          selectorView.setTypeface(secondaryTypeface);
          countryView.setTypeface(secondaryTypeface);
          companyNameInput.setTypeface(secondaryTypeface);
          address1Input.setTypeface(secondaryTypeface);
          address2Input.setTypeface(secondaryTypeface);
          cityInput2.setTypeface(secondaryTypeface);
          ageInput.setTypeface(secondaryTypeface);
          cardLabel.setTypeface(secondaryTypeface);
          favoriteStoreView2.setTypeface(secondaryTypeface);
          extraInput.setTypeface(secondaryTypeface);

          customerNumberInput.setTypeface(secondaryTypeface);
          cardNumberEditText.setTypeface(secondaryTypeface);
          optInCheckBox.setTypeface(secondaryTypeface);

          emailEditText.setTypeface(secondaryTypeface);
          focusedInput.setTypeface(secondaryTypeface);
          passwordInput.setTypeface(secondaryTypeface);
          confirmPasswordInput.setTypeface(secondaryTypeface);
          bottomButton.setTypeface(secondaryTypeface);
          pageTitleView.setTypeface(secondaryTypeface);

          perksLabel.setTypeface(secondaryTypeface);
          noticeView.setTypeface(secondaryTypeface);
          disclaimerView.setTypeface(secondaryTypeface);
          footerView.setTypeface(secondaryTypeface);
          emailLabel2.setTypeface(secondaryTypeface);
          phoneErrorLabel.setTypeface(secondaryTypeface);
          errorHintView.setTypeface(secondaryTypeface);

          headerTextView.setTypeface(secondaryTypeface);
          dateOfBirthLabel.setTypeface(secondaryTypeface);
          anniversaryDateLabel.setTypeface(secondaryTypeface);
          companyNameLabel.setTypeface(secondaryTypeface);
          address1Label.setTypeface(secondaryTypeface);
          address2Label.setTypeface(secondaryTypeface);
          cityLabel.setTypeface(secondaryTypeface);
          stateLabel.setTypeface(secondaryTypeface);
          favoriteStoreView.setTypeface(secondaryTypeface);
          countryLabel.setTypeface(secondaryTypeface);

          amountTextView.setTypeface(secondaryTypeface);
          infoTextView.setTypeface(secondaryTypeface);
          helpTextView.setTypeface(secondaryTypeface);
          counterTextView.setTypeface(secondaryTypeface);
          favoriteStoreLabel.setTypeface(secondaryTypeface);
          addressLabel.setTypeface(secondaryTypeface);
          cityLabel2.setTypeface(secondaryTypeface);
          passwordLabel.setTypeface(secondaryTypeface);
          conformPasswordLabel.setTypeface(secondaryTypeface);

        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    // This block runs last so that, when isOloEnabled, the header typeface overrides the primary
    // one on the title, next, header, sub-header and skip views.
    if (isOloEnabled && !TextUtils.isEmpty(headerFontName)) {
      try {
        fileStream = assetManager.open(headerFontName);
        if (fileStream != null) {
          headerTypeface = Typeface.createFromAsset(getAssets(), headerFontName);
          titleTextView.setTypeface(headerTypeface);
          nextButton.setTypeface(headerTypeface);
          headerLabel.setTypeface(headerTypeface);
          subHeaderLabel.setTypeface(headerTypeface);
          skipButton.setTypeface(headerTypeface);
          cancelButton.setTextColor(ContextCompat.getColor(this, R.color.label_text_color));
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Does nothing when no view has focus, since there is no window token to hide from.
   */
  static void hideKeyboard(SignUpActivityDesign1 design) {
    View currentFocus = design.getCurrentFocus();
    if (currentFocus != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) design.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  private void showSignUpFields() {

    // First-page fields are shown before any errors are highlighted. Second-page fields are then
    // hidden, so only page one is visible.
    AppUtil.signUpDisplayFields(SignUpActivityDesign1.this, R.string.signup_required_fields_firstpage, true);
    AppUtil.signUpDisplayFields(SignUpActivityDesign1.this, R.string.signup_optional_fields_firstpage, false);
    if (hasFieldErrors) {
      highlightErrors();
    }
    AppUtil.hideFieldsInSignUp(SignUpActivityDesign1.this, R.string.signup_required_fields_secondpage, true);
    AppUtil.hideFieldsInSignUp(SignUpActivityDesign1.this, R.string.signup_optional_fields_secondpage, true);

  }

  private void validateAndSubmit() {

    // This flag is cleared before validation, so it is false even when validation stops early.
    AppUtil.saveBoolToPrefs(this, "fromapi", false);

    // Value and country code are joined with a comma, so "A" and "B" give "A,B". A null part is
    // written as "null".
    String cardOrCustomerNumber = firstPageValue + "," + countryCode;
    Map<String, CheckBoxHelper> optins = getOptInMap();

    List<String> phoneFieldsList = getRequiredPhoneFields();
    List<String> optionalFields = new ArrayList<String>();
    optionalFields.add("perks");

    List<String> optionalFieldNames = getOptionalFieldNames();
    List<String> requiredFields = AppUtil.oloSignUpRequiredFields(SignUpActivityDesign1.this, cardOrCustomerNumber, optins,
        phoneFieldsList, optionalFields, optionalFieldNames);

    // With email used as the username, a missing username is not reported. buildUserFields sends
    // the email in its place.
    if (getResources().getBoolean(R.bool.is_email_as_username_enabled) && requiredFields.contains("Username")) {
      requiredFields.remove("Username");
    }
    
    // These run after the username removal and before the size check, so their additions count as
    // missing fields.
    addMissingCustomFields(requiredFields);
    addMissingFavoriteStore(requiredFields);

    boolean showpageOne = false;
    if (requiredFields.size() > 0) {

      StringBuilder sb = new StringBuilder(getString(R.string.required_fields_text));
      for (String value : requiredFields) {
        sb.append("\n");
        sb.append(value);
        // This is a substring test on the firstPageError text, not a match against a list. A name
        // such as "phone" also matches if the text only contains "mobilePhone". firstPageError
        // must be non-null whenever required fields are missing.
        if (firstPageError.contains(value)) {
          showpageOne = true;
        }

      }
      // Missing fields send the user to page 1 if any of them belongs to it, and to page 2
      // otherwise. No request is sent.
      String currentPage = "2";
      if (showpageOne) {
        currentPage = "1";
      }
      setCurrentPage(currentPage);
      AppUtil.showToast(SignUpActivityDesign1.this, sb.toString(), true);
      return;
    }
    if (fieldErrors != null) {

      for (Map.Entry<String, String> entry : fieldErrors.entrySet()) {
        String key = entry.getKey();
        // Each error key names both the input view id and its label id with a "tv_" prefix. For
        // example, "email" pairs with "tv_email". Keys without both views are skipped.
        String labelId = "tv_" + key;
        int id = getResources().getIdentifier(labelId, "id", getPackageName());
        View view = (View) findViewById(getResources().getIdentifier(key, "id", getPackageName()));
        TextView label = (TextView) findViewById(id);

        if (view != null && label != null) {
          view.setBackgroundResource(R.drawable.input_field_bg_design1);
          label.setVisibility(View.GONE);
        }

      }
      // Clearing happens after the loop ends. Removing entries while iterating over entrySet()
      // would throw ConcurrentModificationException.
      fieldErrors.clear();
      hasFieldErrors = false;
      hasHighlights = false;

    }

    // The task is kept in currentTask so the activity still holds a reference to it after starting
    // it.
    currentTask = new RegisterTask().execute();
  }

  private boolean validatePhoneNumber() {
    boolean number = true;
    String phone = phoneInput.getText().toString();
    // An empty phone counts as valid. Whether it is required is checked separately in
    // validateAndSubmit.
    if (TextUtils.isEmpty(phone)) {
      return number;
    }
    String phoneNumber = phone.replaceAll("[^0-9]", "");
    // The length must equal phoneDigitCount exactly, so longer numbers fail too. "(555) 123-4567"
    // strips to "5551234567", which is 10 digits. phoneDigitCount is unboxed here, so it must be
    // set before this runs.
    if (phoneNumber.length() != phoneDigitCount) {
      number = false;
      String message = getResources().getString(R.string.phonenumber_too_short);
      phoneErrorLabel.setText(message);
      phoneErrorLabel.setVisibility(View.VISIBLE);
      phoneInput.setBackgroundResource(R.drawable.input_field_error_bg_design1);
      phoneInput.setTextColor(getResources().getColor(R.color.high_contrast_color));
      phoneInput.setTypeface(secondaryTypeface);
    }
    return number;
  }

  private boolean validateMobileNumber() {
    boolean number = true;
    String mobilenumber = mobilePhoneInput.getText().toString();
    if (TextUtils.isEmpty(mobilenumber)) {
      return number;
    }
    String mobilePhoneNumber = mobilenumber.replaceAll("[^0-9]", "");
    // The same digit rule applies as for the phone. The error text goes to headerTextView, not
    // phoneErrorLabel.
    if (mobilePhoneNumber.length() != phoneDigitCount) {
      number = false;

      String mobileErrorMessage = getResources().getString(R.string.mobilephone_too_short);
      headerTextView.setText(mobileErrorMessage);
      headerTextView.setVisibility(View.VISIBLE);
      mobilePhoneInput.setBackgroundResource(R.drawable.input_field_error_bg_design1);
      mobilePhoneInput.setTextColor(getResources().getColor(R.color.high_contrast_color));
      mobilePhoneInput.setTypeface(secondaryTypeface);
    }
    return number;
  }

  private UserFields buildUserFields() {
    UserFields userFields = new UserFields();
    // An unchecked box sends false, never null.
    userFields.setOptIn(optInCheckBox.isChecked() ? Boolean.valueOf(true) : Boolean.valueOf(false));

    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
    String dob = AppUtil.getTextValue(this, R.id.dateOfBirth);
    java.sql.Date dateOfBirth = null;
    Date utilDate = null;
    if (!TextUtils.isEmpty(dob)) {
      try {
        // SimpleDateFormat is lenient by default, so "13-01-1990" rolls over to January 1991
        // instead of failing. Text that cannot be parsed at all leaves the date null.
        utilDate = dateFormat.parse(dob);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    if (utilDate != null) {
      dateOfBirth = new java.sql.Date(utilDate.getTime());
    }

    dateFormat = new SimpleDateFormat("MM-dd-yyyy");
    dob = AppUtil.getTextValue(this, R.id.anniversaryDate);
    java.sql.Date anniversaryDate = null;
    utilDate = null;
    if (!TextUtils.isEmpty(dob)) {
      try {
        utilDate = dateFormat.parse(dob);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    if (utilDate != null) {
      anniversaryDate = new java.sql.Date(utilDate.getTime());
    }

    userFields.setSalutation(AppUtil.getTextValue(this, R.id.salutation));
    userFields.setStateProvince(AppUtil.getTextValue(this, R.id.stateProvince));
    userFields.setCountry(AppUtil.getTextValue(this, R.id.country));
    userFields.setPasswordHintQuestion(AppUtil.getTextValue(this, R.id.passwordHintQuestion));
    userFields.setFirstName(AppUtil.getEditTextValue(this, R.id.firstName));
    userFields.setLastName(AppUtil.getEditTextValue(this, R.id.lastName));
    userFields.setEmail(AppUtil.getEditTextValue(this, R.id.email));
    userFields.setPhone(AppUtil.getPhoneValue(this, R.id.phone));
    userFields.setFax(AppUtil.getPhoneValue(this, R.id.fax));
    userFields.setMobilePhone(AppUtil.getPhoneValue(this, R.id.mobilePhone));
    userFields.setCompanyName(AppUtil.getEditTextValue(this, R.id.companyName));
    userFields.setAddress1(AppUtil.getEditTextValue(this, R.id.address1));
    userFields.setAddress2(AppUtil.getEditTextValue(this, R.id.address2));
    userFields.setCity(AppUtil.getEditTextValue(this, R.id.city));
    userFields.setPostalCode(AppUtil.getEditTextValue(this, R.id.postalCode));
    int userNameId = R.id.username;
    // When email-as-username is on, or the username field is empty, the email is sent as the
    // username.
    if (getResources().getBoolean(R.bool.is_email_as_username_enabled)
        || TextUtils.isEmpty(AppUtil.getEditTextValue(this, userNameId))) {
      userNameId = R.id.email;
    }
    userFields.setUsername(AppUtil.getEditTextValue(this, userNameId));
    userFields.setPassword(AppUtil.getEditTextValue(this, R.id.password));
    userFields.setPasswordHintAnswer(AppUtil.getEditTextValue(this, R.id.passwordHintAnswer));

    // When only the birth month is asked for, the month name is mapped to a fixed date.
    if(birthMonthEnabled){

    String temp = AppUtil.getTextValue(this, R.id.dateOfBirth);
    if (temp == null) {
    userFields.setDateOfBirth(null);
    } else {
    // Each month name maps to the last day of the month before it, so January gives 1923-12-31 and
    // December gives 1924-11-30. 1924 is a leap year, so March maps to 1924-02-29. Only the twelve
    // English month names are matched. Any other text leaves dobDateString holding whatever value
    // it had before.
    if (temp.equals("January")) {
    dobDateString = "1923-12-31";
    } else if (temp.equals("February")) {
    dobDateString = "1924-01-31";
    } else if (temp.equals("March")) {
    dobDateString = "1924-02-29";
    } else if (temp.equals("April")) {
    dobDateString = "1924-03-31";
    } else if (temp.equals("May")) {
    dobDateString = "1924-04-30";
    } else if (temp.equals("June")) {
    dobDateString = "1924-05-31";
    } else if (temp.equals("July")) {
    dobDateString = "1924-06-30";
    } else if (temp.equals("August")) {
    dobDateString = "1924-07-31";
    } else if (temp.equals("September")) {
    dobDateString = "1924-08-31";
    } else if (temp.equals("October")) {
    dobDateString = "1924-09-30";
    } else if (temp.equals("November")) {
    dobDateString = "1924-10-31";
    } else if (temp.equals("December")) {
    dobDateString = "1924-11-30";
    }

    SimpleDateFormat dateFormatHere = new SimpleDateFormat("yyyy-MM-dd");
    java.util.Date utilDateHere = null;
    try {
    utilDateHere = dateFormatHere.parse(dobDateString);
    } catch (ParseException e) {
    e.printStackTrace();
    }
    java.sql.Date dob2 = new java.sql.Date(utilDateHere.getTime());
    userFields.setDateOfBirth(dob2);
    }
    }else{
    userFields.setDateOfBirth(dateOfBirth);
    }

    userFields.setAnniversaryDate(anniversaryDate);

    if (enrollmentConfig != null) {

      String selectedCount = "";
      // There are six custom question slots, so CUSTOM_QUESTION_IDS needs at least six entries.
      // Slot i is sent as question i+1, which gives numbers 1 to 6. A slot whose view is absent
      // from the layout is not set at all.
      for (int i = 0; i < 6; i++) {
        View customQView = findViewById(CUSTOM_QUESTION_IDS[i]);
        if (customQView != null) {
          // EditText is a subclass of TextView, so this check has to come first. Swapping the two
          // branches would send typed answers through the selection lookup below.
          if (customQView instanceof EditText) {
            selectedCount = AppUtil.getEditTextValue(this, CUSTOM_QUESTION_IDS[i]);
          } else if (customQView instanceof TextView) {
            selectedCount = AppUtil.getTextEntryWithDummyFirstEntry(this, CUSTOM_QUESTION_IDS[i]);
            final String selection = ((TextView) customQView).getText().toString();
            if (!TextUtils.isEmpty(selection)) {
              EnrollmentConfigSelectionFieldValues[] entry = customQuestionValues.get(CUSTOM_QUESTION_IDS[i]);

              if (entry != null) {
                for (EnrollmentConfigSelectionFieldValues customQ : entry) {
                  // The displayed label is matched case-insensitively to its stored code. If no
                  // label matches, the value from getTextEntryWithDummyFirstEntry is sent. An
                  // empty selection, or a view with no stored options, sends null.
                  if (selection.equalsIgnoreCase(customQ.getLabel())) {
                    selectedCount = customQ.getCode();
                    break;
                  }
                }
              } else {
                selectedCount = null;
              }
            } else {
              selectedCount = null;
            }

          }
          userFields.setCustomQuestion(selectedCount, i+1);
        }

      }

    }
    return userFields;
  }

  /**
   * A new list is returned on each call, so callers may change it.
   */
  private static List<String> getRequiredPhoneFields() {
    List<String> list = new ArrayList<String>();
    list.add("phone");
    list.add("fax");
    list.add("mobilePhone");
    return list;
  }

  private static List<String> getOptionalFieldNames() {
    List<String> list = new ArrayList<String>();
    list.add("salutation");
    list.add("stateProvince");
    list.add("passwordHintQuestion");
    list.add("country");
    list.add("dateOfBirth");
    list.add("anniversaryDate");
    list.add("favoriteStore");
    return list;
  }

  static void submitGuestAuthentication(SignUpActivityDesign1 design) {
    GuestAuthenticationFields fields = new GuestAuthenticationFields();
    // Username and password are sent only when the card number field has text. The task starts
    // only when the email field is non-empty; otherwise only a toast is shown.
    if (design.cardNumberEditText.getText().toString().trim().length() > 0) {
      fields.setUsername(AppUtil.getEditTextValue(design, R.id.username));
      fields.setPassword(AppUtil.getEditTextValue(design, R.id.password));
    }
    fields.setPrintedCardNumber(AppUtil.getEditTextValue(design, R.id.printedCardNumber));
    fields.setRegistrationCode(AppUtil.getEditTextValue(design, R.id.registrationCode));
    if (design.emailEditText.getText().toString().trim().length() > 0) {
      design.currentTask = design.new GuestAuthenticationTask(fields).execute();
      return;
    }
    AppUtil.showToast(design, design.getString(R.string.valid_edit_text_required), false);
  }

  private Map<String, CheckBoxHelper> getOptInMap() {
    Map<String, CheckBoxHelper> map = new HashMap<String, CheckBoxHelper>();
    // The only opt-in passed on is "optIn", backed by optInHelper.
    map.put("optIn", optInHelper);
    return map;
  }

}
