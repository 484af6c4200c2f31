/*
 * Static helpers shared by the ordering screens; besides constants, the only field is the
 * in-memory menuLocalResponse. Dialog, toast and notification helpers turn server errors and
 * events into messages. Formatting helpers render money as two-decimal US strings and move dates
 * between the patterns the providers send. Selection checks count checked options against a
 * group's limits. A long run of save, get and clear methods keeps basket and checkout state in the
 * default SharedPreferences through prefs, which falls back to the app context when given null, so
 * values one screen writes are read by the next.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.RequestManager;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.MenuResponseDatabase;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceTypeObj;
import com.jalvivio.client.android.app.orderahead.api.model.SaveMmBasket;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the ordering screens: fonts, dialogs and messages, number and date formatting,
 * option-selection rules, and the basket and checkout state kept in the default shared
 * preferences between screens.
 */
public class Utils {

    /**
     * Font settings: each names the string resource that holds the font's asset path.
     */
    public static final String HEADLINES_FONT_TYPE = "header_font";
    /**
     * A value with no matching string resource makes convertTextViewFont return without touching
     * any view.
     */
    public static final String SUB_HEADLINES_BOLD_FONT_TYPE = "secondary_font_bold";
    public static final String SUB_HEADLINES_REGULAR_FONT_TYPE = "secondary_font";
    public static final String PRIMARY_FONT_TYPE = "primary_font";
    public static final String SAVOYE_FONT_TYPE = "savoye_font";

    /**
     * The last menus fetched, for one store at a time.
     */
    public static MenuResponseDatabase menuLocalResponse;

    /**
     * Keys in the default shared preferences, each used by one save, get or clear group below.
     * Changing a key makes values saved under the old one unreachable.
     */
    private static final String BASKET_PRODUCT_LIST_COUNT = "BasketProductListCount";
    private static final String SUB_TOTAL = "subTotal";
    private static final String IS_FIRST_TIME_BASKET_SCREEN = "isFirstTimeBasketScreen";
    private static final String IS_SHOW_BACK_SCREEN = "isShowBackScreen";
    private static final String DOES_SHOW_STORE_INFO_SCREEN = "doesShowStoreInfoScreen";
    private static final String IS_HOME_SCREEN_AVAILABLE = "isHomeScreenAvailable";
    private static final String GIFT_CARD_DETAILS = "giftCardDetails";
    private static final String SELECTED_GIFT_CARD_AMOUNT = "selectedGiftCardAmount";
    private static final String GIFT_BALANCE = "giftBalance";
    private static final String BALANCE_PAYABLE = "balancePayable";
    private static final String PAYABLE_VALUE = "payableValue";
    private static final String CONTINUE_CLICKED = "continueClicked";
    private static final String NEED_TO_REFRESH_PAYMENT_OPTION_SCREEN = "needToRefreshPaymentOptionScreen";
    private static final String VEHICLE_MAKE = "vehicleMake";
    private static final String VEHICLE_MODEL = "vehicleModel";
    private static final String MM_CREATE_BASKET = "mmCreateBasket";
    private static final String MM_BASKET_ADDRESS = "mmBasketAddress";
    private static final String PROVIDER_TOKEN = "ProviderToken";
    private static final String ORDER_SERVICE_TYPE_OBJECT = "OrderServiceTypeObject";
    private static final String RESTAURANT_OBJECT = "RestaurantObject";

    /**
     * Callback of showAppDialog; it gets the OK button view after the dialog has been dismissed.
     */
    public interface OnAppDialogClickListener {
        void onDialogClick(View view);
    }

    /**
     * The fully qualified name is needed because this class is also called Utils.
     */
    public static boolean isNetworkAvailable(Context context) {
        return com.jalvivio.client.android.app.orderahead.api.helper.Utils.isNetworkAvailable(context);
    }

    /**
     * The dialog cannot be closed by back or by an outside touch, so the caller must keep the
     * returned dialog and dismiss it, or the screen stays blocked.
     */
    public static ProgressDialog showProgressDialog(Context context, int titleResourceId, int messageResourceId) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(titleResourceId);
        progressDialog.setMessage(context.getString(messageResourceId));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Shows the server's message: the "message" of a JSON error body, the body itself when it is
     * not JSON, or the text of a VolleyError.
     */
    public static void showServiceErrorMessage(Activity activity, Object error) {
        String message = null;
        if (error instanceof String) {
            message = (String) error;
            try {
                // A JSON body without "message" falls back to the whole body through the optString
                // default: {"message":"Store closed"} shows "Store closed", while {"code":4} shows
                // {"code":4}.
                message = new JSONObject(message).optString("message", message);
            } catch (Exception notJson) {
                // Keep the body as it came.
            }
        } else if (error instanceof VolleyError) {
            message = ((VolleyError) error).getMessage();
        }
        // A null error, any other error type, an empty body and a VolleyError without a message
        // all land here and show the no-internet text.
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.no_internet_text);
        }
        showValidSelectionDialog(activity, message);
    }

    public static void showInternetConnectionAlertMsg(Activity activity) {
        showValidSelectionDialog(activity, activity.getString(R.string.no_internet_text));
    }

    public static void showLocationDisabledAlertMsg(final Activity activity) {
        // The Settings button opens the system location settings; nothing checks afterwards
        // whether location was turned on.
        new AlertDialog.Builder(activity)
                .setMessage("Location services are off. Turn them on to find stores near you.")
                .setPositiveButton("Settings", (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDevelopmentInProgressMsg(Context context) {
        showToastMessage(context, "Coming soon");
    }

    /**
     * The OK-only message dialog used by the error and connection helpers above; its button just
     * dismisses it.
     */
    public static void showValidSelectionDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A message dialog sized to the given height and width; OK dismisses it and then tells the
     * listener, when there is one.
     */
    public static void showAppDialog(Activity activity, String title, String message, int height, int width,
                                     boolean cancelable, final OnAppDialogClickListener listener) {
        // The positive button gets a null listener here and is rewired after show, because
        // getButton returns the button only once the dialog is shown, and this way OK runs the
        // listener code below.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        if (width > 0 && dialog.getWindow() != null) {
            // The dialog takes four fifths of the given width with integer division, so a width of
            // 1080 gives 864; a width of 0 or less keeps the default size.
            dialog.getWindow().setLayout(width * 4 / 5, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // Dismissing first means the listener can open another screen or dialog without this
            // one still showing.
            dialog.dismiss();
            if (listener != null) {
                listener.onDialogClick(view);
            }
        });
    }

    /**
     * Tells the user the store knows they are near ("Approach") or there ("Arrive").
     */
    public static void showNotification(Activity activity, String siteId, String type) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "order_arrival";
        // Channels exist only from Android O. Creating one that already exists is harmless, so
        // this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "Order pickup", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Any type other than "Arrive", in any letter case, gets the approaching text.
        String text = "Arrive".equalsIgnoreCase(type)
                ? "You have arrived. Your order is on its way out."
                : "You are approaching the store. We are getting your order ready.";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(type)
                .setContentText(text)
                .setAutoCancel(true);
        // The id joins site and type, so a repeat for the same pair replaces its earlier
        // notification, while "Approach" and "Arrive" for one site show side by side.
        manager.notify((siteId + type).hashCode(), builder.build());
    }

    public static void showHomeScreen(Activity activity) {
        // The home screen is found by an action of the package name plus ".HomeActivity", limited
        // to this package. CLEAR_TOP with SINGLE_TOP returns to an existing home screen and drops
        // the screens above it, and finish closes the caller as well.
        Intent intent = new Intent(activity.getPackageName() + ".HomeActivity");
        intent.setPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Sets the font named by fontType on each view; a font setting the app does not have leaves
     * the views as they are.
     */
    public static void convertTextViewFont(Context context, String fontType, View... views) {
        int id = context.getResources().getIdentifier(fontType, "string", context.getPackageName());
        if (id == 0) {
            return;
        }
        // A new Typeface is loaded from the assets on each call, and every view passed must be a
        // TextView, since each one is cast.
        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), context.getString(id));
        for (View view : views) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    public static String convertToTwoDecimal(double value) {
        // Locale.US keeps a dot as the decimal separator whatever the device language, with no
        // grouping: 7 gives 7.00 and 1234.5 gives 1234.50.
        return String.format(Locale.US, "%.2f", value);
    }

    public static String convertToTwoDecimalWithDollarSymbol(double value) {
        // The dollar sign comes before the sign of a negative value: -4.5 gives $-4.50.
        return "$" + convertToTwoDecimal(value);
    }

    /**
     * 0 for an empty or non-numeric value.
     */
    public static int parseInt(String value) {
        try {
            // trim allows surrounding spaces, so " 12 " gives 12. null, "", "1.5" and values
            // beyond int range all throw inside and give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * -1 (no limit) for an empty or non-numeric value.
     */
    public static int defaultNegativeValueParseInt(String value) {
        try {
            // Same parsing as parseInt, but a failure gives -1, so callers can tell a missing
            // limit from an explicit 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The date rewritten from one pattern to another; the value unchanged when it does not match.
     */
    public static String changeDateFormat(String date, String inputPattern, String outputPattern) {
        try {
            // The formats are made per call because SimpleDateFormat is not thread-safe. Parsing
            // is lenient by default and reads only a leading match, so out-of-range fields roll
            // over and any trailing text is ignored.
            Date parsed = new SimpleDateFormat(inputPattern, Locale.US).parse(date);
            return new SimpleDateFormat(outputPattern, Locale.US).format(parsed);
        } catch (ParseException | NullPointerException e) {
            // A null date also ends up here, and null is returned.
            return date;
        }
    }

    /**
     * An OlO ready time ("yyyyMMdd HH:mm") as ISO local date-time for the arrival SDK.
     */
    public static String convertDate(String readyTime) {
        // The result adds dashes, the T separator and a zero seconds field; a value not in the
        // input pattern comes back unchanged.
        return changeDateFormat(readyTime, "yyyyMMdd HH:mm", "yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * A catering order time for display: Open Dining sends epoch seconds, Monkey Media an ISO
     * local date-time.
     */
    public static String getCateringTimeDetails(Context context, String dateAndTime) {
        // Null and empty both give an empty string.
        if (TextUtils.isEmpty(dateAndTime)) {
            return "";
        }
        SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        // An all-digit value is taken as seconds and multiplied by 1000 for Date's milliseconds.
        // It is shown in the device's default time zone, as is the parsed form below.
        if (TextUtils.isDigitsOnly(dateAndTime)) {
            return display.format(new Date(Long.parseLong(dateAndTime) * 1000L));
        }
        // Only the part up to the minutes is parsed, so seconds or a zone suffix after it are
        // ignored.
        return changeDateFormat(dateAndTime, "yyyy-MM-dd'T'HH:mm", "MM/dd/yyyy hh:mm a");
    }

    public static String getLastFourNumber(String number) {
        if (number == null) {
            return "";
        }
        // Strings of four characters or fewer come back whole; longer ones keep only their last
        // four characters.
        return number.length() > 4 ? number.substring(number.length() - 4) : number;
    }

    public static int getDrawableResourceID(Context context, String name) {
        // Returns 0 when no drawable has that name, so callers must check before using the result
        // as a resource id.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The typed arrays named key_0, key_1, ... in order, up to the first one missing.
     */
    public static List<TypedArray> getMultiTypedArray(Context context, String key) {
        List<TypedArray> array = new ArrayList<>();
        // The loop has no fixed bound and ends at the first missing index, so a gap ends the list:
        // key_0, key_1 and key_3 give two arrays. Each TypedArray must be recycled by the caller
        // when done.
        for (int counter = 0; ; counter++) {
            int id = context.getResources().getIdentifier(key + "_" + counter, "array", context.getPackageName());
            if (id == 0) {
                return array;
            }
            array.add(context.getResources().obtainTypedArray(id));
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // The placeholder id 0 means an empty url leaves the view's current image in place.
        loadImage(context, url, imageView, 0);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholderResourceId) {
        // An empty or null url never reaches the loader; the placeholder is set only when one was
        // given.
        if (TextUtils.isEmpty(url)) {
            if (placeholderResourceId != 0) {
                imageView.setImageResource(placeholderResourceId);
            }
            return;
        }
        // The loader comes from the RequestManager instance, and the placeholder id serves both
        // while loading and on error.
        RequestManager.getInstance(context).getImageLoader().get(url,
                ImageLoader.getImageListener(imageView, placeholderResourceId, placeholderResourceId));
    }

    /**
     * There is no animation: the view only switches between VISIBLE and GONE, and GONE also frees
     * its layout space.
     */
    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    public static void updateEditTextLenght(EditText editText, int maxLength) {
        // Replaces any filters the field already had with this one length filter; a limit of 0 or
        // less leaves the existing filters untouched.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * The signed-in user's ordering token, saved at sign-in; "" for a guest.
     */
    public static String getAuthToken(Context context) {
        // The context may be null, and prefs then uses the app context.
        return prefs(context).getString(PROVIDER_TOKEN, "");
    }

    public static String ConvertObjectToString(Context context, Object object) {
        // A String passes through as it is, so it is not quoted again; anything else, null
        // included, goes through Gson, which gives "null" for null.
        return object instanceof String ? (String) object : new Gson().toJson(object);
    }

    /**
     * Counts only options whose checked value is "true" in any letter case; a null list gives 0.
     */
    public static int getSelectedItemCount(List<Option> options) {
        int count = 0;
        if (options != null) {
            for (Option option : options) {
                if ("true".equalsIgnoreCase(option.getChecked())) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean isValidMiniSelectionOptions(Context context, OptionGroup optionGroup) {
        // A missing or non-numeric minimum reads as 0, and a mandatory group then needs 1. A
        // mandatory group with minselects "" and nothing checked fails, and with "2" it needs two
        // checked options.
        int minimum = parseInt(optionGroup.getMinSelects());
        if (optionGroup.isMandatory() && minimum == 0) {
            minimum = 1;
        }
        return getSelectedItemCount(optionGroup.getOptions()) >= minimum;
    }

    public static boolean isValidMaxSelectionOptions(Context context, OptionGroup optionGroup) {
        // A maximum of 0 or less, which includes an empty or unparseable value, means no limit;
        // max "3" with four checked options fails.
        int maximum = parseInt(optionGroup.getMaxSelects());
        return maximum <= 0 || getSelectedItemCount(optionGroup.getOptions()) <= maximum;
    }

    public static boolean isLocationPermissionsEnabled(Context context) {
        // Either fine or coarse location is enough to return true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- basket and checkout state ----

    public static void saveBasketProductListCount(Context context, int count) {
        // apply writes to disk in the background, but the new value is visible to the getters in
        // this process at once.
        prefs(context).edit().putInt(BASKET_PRODUCT_LIST_COUNT, count).apply();
    }

    public static int getBasketProductListCount(Context context) {
        return prefs(context).getInt(BASKET_PRODUCT_LIST_COUNT, 0);
    }

    /**
     * An emptied basket also forgets the guest's contact details.
     */
    public static void clearBasketProductListCount(Context context) {
        saveBasketProductListCount(context, 0);
        // clearGuestinfo takes no context and writes through the app context.
        clearGuestinfo();
    }

    public static void clearGetSubTotal() {
        // The key is removed rather than set to 0, so a later read finds it absent.
        remove(SUB_TOTAL);
    }

    public static void clearGuestinfo() {
        // The guest keys are set to empty strings, not removed, and they are literal names rather
        // than constants of this class, so other readers must use the same spellings.
        prefs(null).edit().putString("firstname", "").putString("lastname", "")
                .putString("emailaddress", "").putString("contactnumber", "").apply();
    }

    /**
     * The boolean flags in this group default to false when never saved.
     */
    public static void saveIsFirstTimeBasketScreen(boolean value) {
        putBoolean(IS_FIRST_TIME_BASKET_SCREEN, value);
    }

    public static void setIsShowBackScreen(boolean value) {
        putBoolean(IS_SHOW_BACK_SCREEN, value);
    }

    public static void saveDoesShowStoreInfoScreen(boolean value) {
        putBoolean(DOES_SHOW_STORE_INFO_SCREEN, value);
    }

    public static boolean doesShowStoreInfoScreen() {
        return prefs(null).getBoolean(DOES_SHOW_STORE_INFO_SCREEN, false);
    }

    public static void saveIsHomeScreenAvailable(boolean value) {
        putBoolean(IS_HOME_SCREEN_AVAILABLE, value);
    }

    public static boolean isHomeScreenAvailable() {
        return prefs(null).getBoolean(IS_HOME_SCREEN_AVAILABLE, false);
    }

    public static void saveGiftCardDetails(String details) {
        putString(GIFT_CARD_DETAILS, details);
    }

    public static String getGiftCardDetails() {
        // Returns null, not an empty string, when no details were saved, so callers must check for
        // null.
        return prefs(null).getString(GIFT_CARD_DETAILS, null);
    }

    public static void clearGiftCardDetails() {
        remove(GIFT_CARD_DETAILS);
    }

    public static void saveSelectedGiftCardAmount(String amount) {
        putString(SELECTED_GIFT_CARD_AMOUNT, amount);
    }

    public static String getSelectedGiftCardAmount() {
        // Defaults to "0" when absent, and isSelectedGiftCardAmountAvailable tells a stored "0"
        // from no value at all.
        return prefs(null).getString(SELECTED_GIFT_CARD_AMOUNT, "0");
    }

    public static boolean isSelectedGiftCardAmountAvailable() {
        // Checks only whether the key is present, so a stored empty string still counts.
        return prefs(null).contains(SELECTED_GIFT_CARD_AMOUNT);
    }

    public static void clearSelectedGiftCardAmount() {
        remove(SELECTED_GIFT_CARD_AMOUNT);
    }

    public static void saveGiftBalance(String balance) {
        putString(GIFT_BALANCE, balance);
    }

    public static String getGiftBalance() {
        // Returns null when never saved, unlike the balance payable below, which defaults to "0".
        return prefs(null).getString(GIFT_BALANCE, null);
    }

    public static void saveBalancePayable(String balance) {
        putString(BALANCE_PAYABLE, balance);
    }

    public static String getBalancePayable() {
        return prefs(null).getString(BALANCE_PAYABLE, "0");
    }

    public static void savePayableValue(String value) {
        putString(PAYABLE_VALUE, value);
    }

    public static void saveContinueClicked(boolean value) {
        putBoolean(CONTINUE_CLICKED, value);
    }

    public static void saveIsNeedToRefreshPaymentOptionScreen(boolean value) {
        putBoolean(NEED_TO_REFRESH_PAYMENT_OPTION_SCREEN, value);
    }

    public static boolean isNeedToRefreshPaymentOptionScreen() {
        return prefs(null).getBoolean(NEED_TO_REFRESH_PAYMENT_OPTION_SCREEN, false);
    }

    public static void saveVehicleMake(String make) {
        putString(VEHICLE_MAKE, make);
    }

    public static String getVehicleMake() {
        // Vehicle make and model default to an empty string when never saved.
        return prefs(null).getString(VEHICLE_MAKE, "");
    }

    public static void saveVehicleModel(String model) {
        putString(VEHICLE_MODEL, model);
    }

    public static String getVehicleModel() {
        return prefs(null).getString(VEHICLE_MODEL, "");
    }

    public static void saveMmCreateBasketResponse(Context context, CreateBasket basket) {
        // Gson turns the whole basket into JSON, and retriveMnCreateBasket parses it back. A field
        // renamed in CreateBasket reads back as null for baskets saved before the change.
        prefs(context).edit().putString(MM_CREATE_BASKET, new Gson().toJson(basket)).apply();
    }

    public static CreateBasket retriveMnCreateBasket() {
        // With no saved basket the stored string is null, and Gson's fromJson then returns null,
        // so callers must handle a null basket.
        return new Gson().fromJson(prefs(null).getString(MM_CREATE_BASKET, null), CreateBasket.class);
    }

    public static void saveMmBasketAddress(Context context, SaveMmBasket address) {
        prefs(context).edit().putString(MM_BASKET_ADDRESS, new Gson().toJson(address)).apply();
    }

    public static SaveMmBasket retriveMmAddress() {
        // Likewise null when no address was saved.
        return new Gson().fromJson(prefs(null).getString(MM_BASKET_ADDRESS, null), SaveMmBasket.class);
    }

    /**
     * Takes JSON already built by the caller, unlike the basket savers. getOrderServiceTypeObject
     * parses it as OrderServiceTypeObj, so that JSON must match that class's field names.
     */
    public static void saveOrderServiceTypeObject(Context context, String json) {
        prefs(context).edit().putString(ORDER_SERVICE_TYPE_OBJECT, json).apply();
    }

    public static OrderServiceTypeObj getOrderServiceTypeObject(Context context) {
        return new Gson().fromJson(prefs(context).getString(ORDER_SERVICE_TYPE_OBJECT, null), OrderServiceTypeObj.class);
    }

    public static void saveRestaurantObject(String json) {
        putString(RESTAURANT_OBJECT, json);
    }

    public static String getRestaurantObject() {
        return prefs(null).getString(RESTAURANT_OBJECT, null);
    }

    public static boolean isRestaurantObjectAvailable() {
        // An empty value and a missing one both count as unavailable.
        return !TextUtils.isEmpty(getRestaurantObject());
    }

    /**
     * Keeps a fetched menu ("Catering" or "Takeout") of a store; another store's menus are
     * dropped.
     */
    public static void saveMenuResponse(String storeId, String type, String json) {
        // A first save or a different store id starts a new holder, so only one store's menus are
        // kept at a time; equalsIgnoreCase treats "A1" and "a1" as the same store. storeId must
        // not be null once a holder exists.
        if (menuLocalResponse == null || !storeId.equalsIgnoreCase(menuLocalResponse.getStoreid())) {
            menuLocalResponse = new MenuResponseDatabase();
            menuLocalResponse.setStoreid(storeId);
        }
        // The service type is overwritten on each save, so it names the menu saved last, while
        // both stored menus stay.
        menuLocalResponse.setOrderServiceType(type);
        // Any type other than "Catering", in any letter case, is stored as the takeout menu.
        if ("Catering".equalsIgnoreCase(type)) {
            menuLocalResponse.setCateringMenuItems(json);
        } else {
            menuLocalResponse.setTakeoutMenuItems(json);
        }
    }

    /**
     * All state goes to the app's default preferences file. A null context falls back to
     * BaseAndroidApp's app context, which lets the helpers that take no context work from any
     * caller.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : BaseAndroidApp.getAppContext());
    }

    private static void putString(String key, String value) {
        // Each write is its own apply, so saving several keys one after another is not a single
        // atomic change.
        prefs(null).edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs(null).edit().putBoolean(key, value).apply();
    }

    private static void remove(String key) {
        prefs(null).edit().remove(key).apply();
    }
}
