package com.jalvivio.client.android.app.activity;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.Perk;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {

    /**
     * Position i holds the view id of the question named custom(i + 1).
     */
    public static final int[] CUSTOM_QUESTION_IDS;
    Bundle savedState;
    FusedLocationProviderClient fusedLocationClient;
    String firstPageFields;
    TextView footerText;
    TextView scrollFooterText;
    WebView webView;
    private RelativeLayout customQuestionsContainer;
    private RelativeLayout existingCardParentLayout;
    private LinearLayout fieldParentLayout;
    private TextView nextButton;
    private EditText passwordInput;
    private LinearLayout pageCountLayout;
    private TextView pageTitleView;
    AsyncTask<?, ?, ?> currentTask;
    private ListView perksList;
    private String requiredFieldNames;
    private String optionalFieldNames;
    private Typeface secondaryTypeface;
    private GoogleApiClient googleApiClient;
    private List<Integer> customQuestionIndexes;
    boolean onFirstPage;
    boolean onSecondPage;
    TextView headerText;
    int position;
    ScrollView scrollView;
    TextView bottomButton;
    String inputValue;
    InputStream inputStream;
    TextView statusText;
    TextView infoText;
    private ArrayList<Store> stores = null;
    private List<PerksItem> perks = new ArrayList<PerksItem>();
    private int currentStep = 0;
    private boolean dobEnabled = false;
    private boolean anniversaryEnabled = false;
    private boolean facebookSignUp = false;
    boolean pageLoaded = false;
    List<String> signUpPages = new ArrayList<String>();
    /**
     * This is -1 until showPage sets a page from 1 to 4.
     */
    private int currentPage = -1;
    // field name -> error key
    Map<String, String> fieldErrors = new HashMap<String, String>();
    boolean hasFirstPageErrors = false;
    boolean hasSecondPageErrors = false;
    String secondPageFields = "";
    private boolean addCardExtra = false;

    // Collects the entered sign-up data into the fields sent to the server.
    static AccountFields buildAccountFields(SignUpActivityDesign1 activity) {
        AccountFields fields = new AccountFields();
        ArrayList<ExternalAccount> externalAccounts = new ArrayList<>();
        ExternalAccount account = new ExternalAccount();
        fields.setCustomerNumber(AppUtil.getEditTextValue(activity, R.id.customerNumber));

        int count = activity.perksList.getCount();
        SparseBooleanArray checkedPositions = activity.perksList.getCheckedItemPositions();
        List<Perk> selectedPerks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (checkedPositions.get(i)) {
                Perk perk = new Perk();
                // The checked positions of the list must line up with indexes in perks. A code
                // that is not numeric after trimming throws NumberFormatException.
                perk.setCode(Long.parseLong(activity.perks.get(i).getCode().trim()));
                perk.setLabel(activity.perks.get(i).getLabel().trim());
                selectedPerks.add(perk);
            }
        }
        fields.setPerks(selectedPerks);

        // the favorite store is shown by name, the server expects its code
        String favoriteStoreCode = null;
        String favoriteStoreName = AppUtil.getTextValue(activity, R.id.favoriteStore);
        if (!TextUtils.isEmpty(favoriteStoreName) && activity.stores != null) {
            for (Store store : activity.stores) {
                String name = store.getName();
                // The name match ignores case and the first matching store wins. With no name, no
                // stores or no match, the favorite store is sent as null.
                if (name != null && name.equalsIgnoreCase(favoriteStoreName)) {
                    favoriteStoreCode = store.getCode();
                    break;
                }
            }
        }
        fields.setFavoriteStore(favoriteStoreCode);

        // An external account is added only when a user ID is saved. Otherwise an empty list is
        // sent, never null.
        if (AppUtil.getStringToPrefs(activity, "user_ID") != null
                && !TextUtils.isEmpty(AppUtil.getStringToPrefs(activity, "user_ID"))) {
            account.setAccessToken(AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_AccessToken"));
            account.setAccountCode(AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_ID"));
            account.setIntegration(activity.getResources().getString(R.string.external_identifier));
            externalAccounts.add(account);
        }
        fields.setExternalAccounts(externalAccounts);
        return fields;
    }

    static List getUniqueFields(SignUpActivityDesign1 activity) {
        return AppUtil.oloUniqueFields(activity, R.string.unique_fields, activity.getCheckBoxHelpers(),
                uniqueFieldKeys(), uniqueFieldValues(), false);
    }

    static void setUpWebView(final SignUpActivityDesign1 activity) {
        activity.webView = new WebView(activity.getApplicationContext());
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.getSettings().setDomStorageEnabled(true);
        // The flag is reset before the client is attached, so it is true only after a page in this
        // new WebView has finished loading.
        activity.pageLoaded = false;
        activity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                activity.pageLoaded = true;
            }
        });
    }

    private void showPage(int page) {
        // field parent layout == first page
        // existing card parent layout == last page
        int fieldParent = View.VISIBLE;
        int existingCardParent = View.GONE;
        int customQuestionContainer;
        // These locals shadow the fields, so the fields are reached as this.nextButton.
        int nextButton;
        onFirstPage = false;
        onSecondPage = false;
        if (page == 1) {
            currentStep = 1;
            showSignUpFields();
            this.nextButton.setText(getString(R.string.next_button));
            onFirstPage = true;
            currentPage = 1;
            if (facebookSignUp && !dobEnabled && anniversaryEnabled && addCardExtra) {
                this.nextButton.setText(getString(R.string.next_button));
                bottomButton.setText(getString(R.string.next_button));
                // The "scroll" preference decides which of the two footers is in use.
                if (AppUtil.getBoolToPrefs(getApplicationContext(), "scroll")) {
                    scrollFooterText.setVisibility(View.GONE);
                } else {
                    footerText.setVisibility(View.GONE);
                }
            }
            // This runs after the block above, so a single-page sign-up always shows Register and
            // the footer.
            if (signUpPages.size() == 1) {
                this.nextButton.setText(getString(R.string.register_button));
                bottomButton.setText(getString(R.string.register_button));
                if (AppUtil.getBoolToPrefs(getApplicationContext(), "scroll")) {
                    scrollFooterText.setVisibility(View.VISIBLE);
                } else {
                    footerText.setVisibility(View.VISIBLE);
                }
            }
            customQuestionContainer = View.GONE;
            nextButton = View.VISIBLE;
        } else if (page == 2) {
            currentStep = 2;
            this.nextButton.setText(getString(R.string.next_button));
            bottomButton.setText(getString(R.string.next_button));
            AppUtil.signUpDisplayFields(SignUpActivityDesign1.this, R.string.signup_required_fields_secondpage, true);
            AppUtil.signUpDisplayFields(SignUpActivityDesign1.this, R.string.signup_optional_fields_secondpage, false);
            if (hasSecondPageErrors) {
                highlightErrors();
            }
            // hide previous fields
            AppUtil.hideFieldsInSignUp(SignUpActivityDesign1.this, R.string.signup_required_fields_firstpage, true);
            AppUtil.hideFieldsInSignUp(SignUpActivityDesign1.this, R.string.signup_optional_fields_firstpage, true);
            onSecondPage = true;
            currentPage = 2;
            if (facebookSignUp && !dobEnabled && anniversaryEnabled && addCardExtra) {
                this.nextButton.setText(getString(R.string.register_button));
                bottomButton.setText(getString(R.string.register_button));
                if (AppUtil.getBoolToPrefs(getApplicationContext(), "scroll")) {
                    scrollFooterText.setVisibility(View.VISIBLE);
                } else {
                    footerText.setVisibility(View.VISIBLE);
                }
            }
            customQuestionContainer = View.GONE;
            nextButton = View.VISIBLE;
        } else if (page == 3) {
            currentStep = 3;
            this.nextButton.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
            scrollFooterText.setVisibility(View.GONE);
            currentPage = 3;
            fieldParent = View.GONE;
            existingCardParent = View.VISIBLE;
            customQuestionContainer = View.GONE;
            nextButton = View.GONE;
        } else if (page == 4) {
            // Page 4 shows the custom question container and opens the keyboard on the password
            // field.
            this.showSoftKeyboard(passwordInput);
            currentStep = 4;
            bottomButton.setVisibility(View.GONE);
            pageTitleView.setText(getString(R.string.page_title_4));
            currentPage = 4;
            fieldParent = View.GONE;
            customQuestionContainer = View.VISIBLE;
            nextButton = View.GONE;
        } else {
            existingCardParent = View.VISIBLE;
            customQuestionContainer = View.VISIBLE;
            nextButton = View.VISIBLE;
        }

        fieldParentLayout.setVisibility(fieldParent);
        existingCardParentLayout.setVisibility(existingCardParent);
        customQuestionsContainer.setVisibility(customQuestionContainer);
        this.nextButton.setVisibility(nextButton);
    }

    // Uses the device location when it is available, otherwise falls back to the task without one.
    static void requestLocation(final SignUpActivityDesign1 activity) {
        // The location is used only when the client is connected and both fine and coarse
        // permissions are granted. Otherwise the task without a location runs.
        if (activity.googleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            try {
                activity.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                activity.fusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            activity.currentTask = activity.new LocationTask().execute(location);
                        } else {
                            activity.currentTask = activity.new NoLocationTask().execute();
                        }
                    }
                });
                // The success callback runs later. Returning here keeps the fallback task below
                // from also starting now.
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                return;
            }
        }
        activity.currentTask = activity.new NoLocationTask().execute();
    }

    // Enables the next/register button only when every field listed in the given resource is filled in.
    static void updateButtonState(SignUpActivityDesign1 activity, int fieldsResId, boolean lastPage) {
        String fieldList = activity.getString(fieldsResId);
        if (!TextUtils.isEmpty(fieldList) && fieldList.trim().length() > 0) {
            String[] fieldNames = fieldList.split(",");
            int filledCount = 0;
            for (String fieldName : fieldNames) {
                String name = fieldName.trim();
                int identifier = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                if (identifier != 0) {
                    View view = activity.findViewById(identifier);
                    if (view == null) {
                        continue;
                    }
                    boolean empty;
                    if (view instanceof EditText) {
                        empty = TextUtils.isEmpty(((EditText) view).getText().toString().trim());
                    } else if (view instanceof CheckBox) {
                        empty = !((CheckBox) view).isChecked();
                    } else if (view instanceof RewardsListView) {
                        empty = activity.perksList.getCheckedItemPositions().size() <= 0;
                    } else {
                        empty = !(view instanceof TextView)
                                || TextUtils.isEmpty(((TextView) view).getText().toString().trim());
                    }
                    if (empty) {
                        continue;
                    }
                } else {
                    if (!name.contains("custom")) {
                        continue;
                    }
                    // custom questions are named custom1, custom2, ...
                    int index = Integer.parseInt(String.valueOf(name.charAt(name.length() - 1))) - 1;
                    if (index < 0) {
                        continue;
                    }
                    // Indexes past the end of CUSTOM_QUESTION_IDS throw
                    // ArrayIndexOutOfBoundsException.
                    View view = activity.findViewById(CUSTOM_QUESTION_IDS[index]);
                    boolean empty;
                    if (view instanceof EditText) {
                        // Unlike the named fields above, this value is not trimmed, so a custom
                        // answer of only spaces counts as filled.
                        empty = TextUtils.isEmpty(((EditText) view).getText().toString());
                    } else {
                        empty = !(view instanceof TextView) || TextUtils.isEmpty(((TextView) view).getText().toString());
                    }
                    if (empty) {
                        continue;
                    }
                }
                filledCount++;
            }
            // On the last page the bottom button takes the place of the next button.
            if (lastPage) {
                activity.nextButton.setVisibility(View.GONE);
                activity.bottomButton.setVisibility(View.VISIBLE);
                if (activity.optionalFieldNames.equals("")) {
                    activity.bottomButton.setVisibility(View.VISIBLE);
                    activity.bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                } else {
                    activity.bottomButton.setVisibility(View.VISIBLE);
                }
                activity.nextButton.setVisibility(View.GONE);
                if (filledCount == fieldNames.length) {
                    activity.bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                    activity.bottomButton.setClickable(true);
                    activity.bottomButton.setVisibility(View.VISIBLE);
                    activity.nextButton.setVisibility(View.GONE);
                    return;
                }
                activity.bottomButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                activity.bottomButton.setClickable(false);
                return;
            }
            activity.bottomButton.setVisibility(View.GONE);
            activity.nextButton.setVisibility(View.VISIBLE);
            // The button is enabled only when every listed field was counted. A name that resolves
            // to no view and is not a custom question is never counted.
            if (filledCount == fieldNames.length) {
                activity.nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
                activity.nextButton.setClickable(true);
                return;
            }
            activity.nextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
            activity.nextButton.setClickable(false);
            return;
        }
        // With an empty field list, both buttons are enabled only when no custom questions are
        // pending. Otherwise their state is left unchanged.
        if (activity.customQuestionIndexes == null || activity.customQuestionIndexes.isEmpty()) {
            activity.nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
            activity.bottomButton.setBackgroundResource(R.drawable.button_primary_color_bg);
            activity.nextButton.setClickable(true);
            activity.bottomButton.setClickable(true);
        }
    }

    // Hides the error label of the given field and restores its normal look.
    static void clearFieldError(SignUpActivityDesign1 activity, View view) {
        int viewId = view.getId();
        // getResourceEntryName throws Resources.NotFoundException for a view without an id, so the
        // view must have one.
        String entryName = activity.getResources().getResourceEntryName(viewId);
        if (!TextUtils.isEmpty(entryName)) {
            // The error label is found by name: a field with id "email" has its label at
            // "tv_email".
            int identifier = activity.getResources()
                    .getIdentifier("tv_" + entryName, "id", activity.getPackageName());
            if (identifier > 0) {
                ((TextView) activity.findViewById(identifier)).setVisibility(View.GONE);
                activity.fieldErrors.remove(entryName);
                // This empties the whole error map, not only the entry for this field.
                activity.fieldErrors.clear();
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    editText.setTextColor(activity.getResources().getColor(R.color.secondary_color));
                    editText.setTypeface(activity.secondaryTypeface);
                }
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(activity.getResources().getColor(R.color.secondary_color));
                    textView.setTypeface(activity.secondaryTypeface);
                }
                view.setBackgroundResource(R.drawable.register_input_field_bg_design1);
            }
        }
    }

    // Stores the server's field errors and moves to the page holding the first failing field.
    static void handleFieldErrors(SignUpActivityDesign1 activity, Map errors) {
        boolean secondPageError = false;
        for (Object item : errors.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            // Keys must contain a slash, or this throws ArrayIndexOutOfBoundsException. For
            // example "fields/email" gives "email".
            String field = ((String) entry.getKey()).split("/")[1];
            // Each put overwrites the previous one, so only the last error of a field is kept. For
            // username, every error other than username_exists is stored as user_name_too_short.
            for (String error : (List<String>) entry.getValue()) {
                if (field.equalsIgnoreCase("username")) {
                    if (error.equalsIgnoreCase("username_exists")) {
                        activity.fieldErrors.put(field, "username_exists");
                    } else {
                        activity.fieldErrors.put(field, "user_name_too_short");
                    }
                } else if (field.equalsIgnoreCase("password")) {
                    activity.fieldErrors.put(field, "password_too_short");
                } else {
                    activity.fieldErrors.put(field, error);
                }
            }
            // contains() matches substrings of the whole field list, so a short name such as
            // "name" also matches inside "username".
            if (activity.firstPageFields.contains(field)) {
                activity.hasFirstPageErrors = true;
            }
            // Password errors never route to page 2.
            if (activity.secondPageFields.contains(field) && !field.equalsIgnoreCase("password")) {
                activity.hasSecondPageErrors = true;
                secondPageError = true;
            }
        }
        // This flag is an instance field and is never reset here, so an earlier first-page error
        // still sends the user to page 1. The second-page route uses only this call's local flag.
        if (activity.hasFirstPageErrors) {
            activity.openPage("1");
        } else if (secondPageError) {
            activity.openPage("2");
        } else {
            activity.highlightErrors();
        }
    }

    private void highlightPage(String pageNo) {
        int currentPage = Integer.parseInt(pageNo);
        int childCount = pageCountLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView view = (TextView) pageCountLayout.getChildAt(i);
            // Children are indexed from 0 but compared with the page number, so page "1" marks the
            // second circle. Every child must be a TextView.
            view.setBackgroundResource(currentPage == i ? R.drawable.circle_bg_primary_color_design1 : R.drawable.circle_bg_with_low_contrast_color);
        }
    }

    private void addMissingFavoriteStore(List<String> list) {

        // When optionalFieldNames is empty, this ends in a comma. split drops the trailing empty
        // entry.
        String fieldNames = requiredFieldNames + "," + optionalFieldNames;

        if (fieldNames.trim().length() > 0) {

            String[] parts = fieldNames.split(",");
            List<String> fieldNameList = new ArrayList<>();
            for (String s : parts) {
                fieldNameList.add(s.trim());
            }

            View field = findViewById(R.id.favoriteStore);
            if (field != null) {
                // A store is reported missing only when the field is visible, empty and listed
                // among the required or optional names. The message uses the display label, not
                // the field name.
                if (field.getVisibility() == View.VISIBLE) {

                    if (field instanceof TextView) {
                        String value = ((TextView) field).getText().toString();
                        if (TextUtils.isEmpty(value) && fieldNameList.contains("favoriteStore")) {
                            list.add(getString(R.string.favorite_store));
                        }
                    }
                }
            }

        }
    }

    private static String truncate(String value) {
        // Strings of 150 or more characters are cut to their first 150 and get "..." added. For
        // example, 200 characters become 153, and a 150-character string also becomes 153. A null
        // value is returned unchanged.
        if (value != null && value.length() >= 150) {
            value = value.substring(0, 150) + "...";
        }
        return value;
    }

    private void addMissingCustomFields(List<String> list) {
        String fieldNames = requiredFieldNames + "," + optionalFieldNames;

        if (fieldNames.trim().length() > 0) {

            String[] parts = fieldNames.split(",");
            List<String> fieldNameList = new ArrayList<>();
            for (String s : parts) {
                fieldNameList.add(s.trim());
            }

            boolean filled = false;
            for (int i = 0; i < CUSTOM_QUESTION_IDS.length; i++) {

                View view = findViewById(CUSTOM_QUESTION_IDS[i]);
                if (view != null) {
                    // The key is 1-based: i = 0 checks "custom1" and reports "Custom1".
                    String customKey = "custom" + (i + 1);
                    // EditText extends TextView, so it must be tested first. The flag is set again
                    // for every view found.
                    if (view instanceof EditText) {
                        new StringBuilder("Iteration: ").append(i).append(" EditText");
                        filled = (AppUtil.getEditTextValue(SignUpActivityDesign1.this, CUSTOM_QUESTION_IDS[i]) != null && !AppUtil.getEditTextValue(SignUpActivityDesign1.this, CUSTOM_QUESTION_IDS[i]).trim().equals(""));
                    } else if (view instanceof TextView) {
                        new StringBuilder("Iteration: ").append(i).append(" Spinner");
                        filled = !TextUtils.isEmpty(((TextView) view).getText().toString());
                    } else {
                        filled = false;
                    }
                    if (fieldNameList.contains(customKey) && filled == false) {
                        list.add("Custom" + (i + 1));
                    }
                }
            }
        }
    }
}
