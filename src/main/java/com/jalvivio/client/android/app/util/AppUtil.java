/*
 * Static helpers shared by the app's screens: building the API client, mapping server error codes
 * to messages, showing, hiding, ordering and validating form fields listed in comma-separated
 * string resources, preference storage, card-type detection, dialogs, toasts, the bottom bar,
 * fingerprint keys and location choice. Field names become view ids at runtime through
 * getIdentifier, and a name with no id resolves to 0 and is skipped. Static fields carry state
 * between calls: sPxAPI for registerBackground, the fingerprint sheet's views and managers for
 * checkFingerPrintEnable, and the keystore objects that generateKey must set before createKey or
 * initCipher.
 */
package com.jalvivio.client.android.app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.Address2;
import com.jalvivio.client.android.api.CreditCardPaymentMethod;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.JalvivioAPIFactory;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.AddCard;
import com.jalvivio.client.android.app.activity.Balance;
import com.jalvivio.client.android.app.activity.CustomArrayAdapter;
import com.jalvivio.client.android.app.activity.EmbeddedBrowser;
import com.jalvivio.client.android.app.activity.Enroll;
import com.jalvivio.client.android.app.activity.Home;
import com.jalvivio.client.android.app.activity.HomeScreen;
import com.jalvivio.client.android.app.activity.LocationsDetails;
import com.jalvivio.client.android.app.activity.LocationsList;
import com.jalvivio.client.android.app.activity.LocationsMap;
import com.jalvivio.client.android.app.activity.LoginActivity;
import com.jalvivio.client.android.app.activity.MultiSSO;
import com.jalvivio.client.android.app.activity.OloSSO;
import com.jalvivio.client.android.app.activity.ResetPassword;
import com.jalvivio.client.android.app.activity.SignInSignUpActivityDesign1;
import com.jalvivio.client.android.app.activity.SocialLogin;
import com.jalvivio.client.android.app.activity.URLValidation;
import com.jalvivio.client.android.app.activity.Welcome;
import com.jalvivio.client.android.app.common.FingerprintAuth;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.common.PaymentTextWatcherListner;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.database.AppDatabase;
import com.jalvivio.client.android.app.database.Notification;
import com.jalvivio.client.android.app.dialog.CheckBoxHelper;
import com.jalvivio.client.android.app.dialog.DatePickerHelper;
import com.jalvivio.client.android.util.StringUtil;

import io.card.payment.CardType;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import pl.droidsonroids.gif.GifImageView;

public class AppUtil
{
    /**
     * Preference key under which saveAutoInterValTime stores a long; getAutoInterValTime reads it
     * back and gets 0 when nothing was saved.
     */
    public static final String AUTO_INTERVAL = "AutoInterVal";
    /**
     * Keystore alias of the key that generateKey creates so that enrolling a new fingerprint
     * invalidates it; the second key it creates, key_not_invalidated, survives enrolment.
     */
    public static final String DEFAULT_KEY_NAME = "default_key";
    public static final String FIELDS = "fields";
    /**
     * Intent extra set to true by payByMobileAlertDialog and navigateHomeScreen when they start
     * the home action.
     */
    public static final String IS_NEED_TO_CLEAR_ADAPTER_OBJECT = "IsNeedToClearAdapterObject";
    public static final String IS_SIDE_DRAWER_LOACTION_ENABLE = "isSideDrawerLocationEnable";
    /**
     * Name prefix of the typed arrays read by getTriedPartyServicesList, which looks up
     * third_party_sso_0, third_party_sso_1 and so on.
     */
    public static final String MULTI_THIRD_PARTY_ACTION = "third_party_sso";
    /**
     * Preference key for the provider token shared by setProviderToken, getProviderToken and
     * updateOloAccessToken.
     */
    public static final String PROVIDER_TOKEN = "ProviderToken";
    public static final String REFER_INFO_ACTION = "refer_friend_action";
    public static final String RESTAURANT = "Restaurant";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Preference key holding the selected server base URL; makeJalvivioAPI and
     * getLocationStoreGroupCode both read it and fall back to the server_selection_default string
     * when it is absent.
     */
    public static final String SERVER_KEY = "server_key";
    public static final String SIGN_IN_TASK = "SignInTask";
    public static final String SIGN_IN_TASK_WITH_EXISTING_CARD_TASK = "SignInTaskWithExistingCardTask";
    public static final String SSO_LOGIN_TASK = "SSOLoginTask";
    public static final String TASK = "task";
    public static final String TITLE = "title";

    /**
     * Image and container of the latest loader dialog built by showValidSelectionDialog; each call
     * replaces both.
     */
    public static ImageView Img;
    public static int PREF;
    /**
     * Fingerprint bottom sheet and its controls, reassigned on every
     * showBottomSheetDialogFingerPrint call and read by its listeners and by
     * checkFingerPrintEnable, so only the most recent sheet is reachable through them.
     */
    public static BottomSheetDialog bottomSheetDialog;
    public static Button btn_apply;
    public static CheckBox checkbox_enable;
    /**
     * Both managers are set only on API 23 and above when the fingerprint sheet is shown;
     * checkFingerPrintEnable dereferences them, so it must run after that sheet has been shown on
     * such a device.
     */
    public static FingerprintManager fingerprintManager;
    public static KeyguardManager keyguardManager;
    public static GifImageView ima;
    public static LinearLayout ll_content;
    /**
     * Card built by the last getPaymentDetails call; each call replaces it.
     */
    public static CreditCardPaymentMethod mPayment;
    public static RelativeLayout rl;

    /**
     * Both ciphers are created by generateKey as AES/CBC/PKCS7 instances and left uninitialised
     * there; initialisation for encryption goes through initCipher.
     */
    public static Cipher encryptCipher;
    static Cipher decryptCipher;
    /**
     * Last card type label found by getCardTyp, rewritten from the payment text watcher on each
     * change of the card number.
     */
    private static String cardTyp;
    private static TextView fingerTitleView;
    private static TextView mainTextView;
    private static TextView subTextView;
    private static TextView enableFingerView;
    private static ImageView closeImage;
    private static ImageView fingerImage;
    private static View fingerprintSheetView;
    /**
     * Android Keystore instance and AES key generator assigned by generateKey; createKey and
     * initCipher use them directly, so calling either before generateKey throws a
     * NullPointerException.
     */
    private static KeyStore keyStore;
    private static KeyGenerator keyGenerator;

    /**
     * Preloaded WebView and its saved state; getLoadedWebView builds them on first use and
     * afterwards returns the same Bundle.
     */
    static WebView webView;
    static Bundle webViewState;
    /**
     * API client used by registerBackground; it has to be assigned before that task runs,
     * otherwise the call throws inside the task and the exception message becomes the task's
     * result.
     */
    public static JalvivioAPI sPxAPI;
    public static Location sLocation;
    public static final String TAG = "AppUtil";
    public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";


    /**
     * Token read by the most recent registerBackground run, null when no token had been stored.
     */
    public static String sRegId;

    /**
     * Creates a new WebView with the given context, starts loading a fixed page and saves the
     * view's state into a fresh Bundle straight after starting the load. A WebView has to be
     * created on the main thread.
     */
    public static void LoadWebView(Context context)
    {
        webView = new WebView(context);
        webViewState = new Bundle();
        webView.loadUrl("http://stackoverflow.com/questions/14924302/preloading-web-page-in-android-using-webview");
        webView.saveState(webViewState);

    }

    /**
     * Builds the state only on the first call; later calls ignore the context and return the
     * stored Bundle.
     */
    public static Bundle getLoadedWebView(Context context)
    {
        if (webViewState == null)
        {
            LoadWebView(context);
        }
        return webViewState;
    }

    /**
     * Reads the server base URL from default preferences, falling back to the
     * server_selection_default string, and passes it with the merchant id, REST version, client
     * credentials and scope strings to JalvivioAPIFactory.getInstance, so changing the SERVER_KEY
     * preference affects clients made afterwards.
     */
    public static JalvivioAPI makeJalvivioAPI(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl = sharedPreferences.getString(SERVER_KEY, context.getString(R.string.server_selection_default));
        JalvivioAPI jalvivioAPI = JalvivioAPIFactory.getInstance(context.getString(R.string.mid), baseUrl
                , context.getString(R.string.rest_version), context.getString(R.string.client_id), context.getString(R.string.client_secret)
                , context.getString(R.string.scope));
        return jalvivioAPI;
    }

    /**
     * Reads the client a previous screen put into the intent under PXCONTEXT_EXTRA; it is null
     * when the extra is absent, and the cast throws ClassCastException if another Serializable
     * type was stored under that key.
     */
    public static JalvivioAPI getJalvivioAPIFromIntent(Activity activity)
    {
        JalvivioAPI pxAPI = (JalvivioAPI) activity.getIntent().getSerializableExtra(IntentExtraKeys.PXCONTEXT_EXTRA);
        return pxAPI;
    }


    /**
     * Maps a server reason code to display text by looking up a string resource named error__ plus
     * the code, so reason abc looks up error__abc; without such a resource the raw code is
     * returned unchanged. The body is the same lookup as mapError.
     */
    public static String editmapError(Activity activity, String reason)
    {
        String reasonToShow;
        // getIdentifier returns 0 when no resource of that name and type exists, which is what the
        // fallback test below relies on.
        int errorCodeStringId = activity.getResources().getIdentifier("error__" + reason, "string",
                activity.getPackageName());
        if (errorCodeStringId == 0)
        {
            reasonToShow = reason;
        }
        else
        {
            reasonToShow = activity.getString(errorCodeStringId);
        }
        return reasonToShow;
    }

    /**
     * Same lookup as editmapError: the text of error__<reason> when that string exists, else the
     * reason itself.
     */
    public static String mapError(Activity activity, String reason)
    {
        String reasonToShow;
        int errorCodeStringId = activity.getResources().getIdentifier("error__" + reason, "string",
                activity.getPackageName());
        if (errorCodeStringId == 0)
        {
            reasonToShow = reason;
        }
        else
        {
            reasonToShow = activity.getString(errorCodeStringId);
        }
        return reasonToShow;
    }

    /**
     * Builds a multi-line text block for a store: street line, a city/state/postal line chosen
     * from the parts present, a labelled phone, labelled opening hours one per line, an optional
     * labelled distance and a labelled card number. Every block after the first is preceded by a
     * newline only when something has already been written.
     */
    public static String formatLocationInformation(Context context, Store store, String cardNumber, boolean showDistance)
    {
        Address address = store.getAddress();
        StringBuilder fulladdress = new StringBuilder();
        if (address != null)
        {
            if (fulladdress.length() > 0)
            {
                fulladdress.append('\n');
            }

            // Address1 is followed by a newline in every case, so the city line that may follow
            // starts on its own row.
            if (address.getAddress1() != null)
            {
                fulladdress.append(address.getAddress1());
                if (fulladdress.length() > 0)
                {
                    fulladdress.append('\n');
                }
            }

            // The chain picks one layout from the parts present: all three give City, State
            // Postal; state and postal give State ,Postal; city and postal give City, Postal; city
            // and state give City, State; a single part is written alone; with none of them
            // nothing is written.
            if (address.getCity() != null && address.getPostalCode() != null
                    && address.getStateProvince() != null)
            {
                fulladdress.append(address.getCity());
                fulladdress.append(", ");
                fulladdress.append(address.getStateProvince());
                fulladdress.append(" ");
                fulladdress.append(address.getPostalCode());
            }
            else if ((address.getPostalCode() != null)
                    && (address.getStateProvince() != null))
            {
                fulladdress.append(address.getStateProvince());
                fulladdress.append(" ,");
                fulladdress.append(address.getPostalCode());

            }
            else if ((address.getCity() != null)
                    && (address.getPostalCode() != null))
            {
                fulladdress.append(address.getCity());
                fulladdress.append(", ");
                fulladdress.append(address.getPostalCode());
            }
            else if ((address.getCity() != null)
                    && (address.getStateProvince() != null))
            {
                fulladdress.append(address.getCity());
                fulladdress.append(", ");
                fulladdress.append(address.getStateProvince());
            }
            else if ((address.getCity() != null)
                    && (address.getPostalCode() == null)
                    && (address.getStateProvince() == null))
            {
                fulladdress.append(address.getCity());
            }
            else if ((address.getStateProvince() != null)
                    && (address.getCity() == null)
                    && (address.getPostalCode() == null))
            {
                fulladdress.append(address.getStateProvince());
            }
            else if ((address.getPostalCode() != null)
                    && (address.getStateProvince() == null)
                    && (address.getCity() == null))
            {
                fulladdress.append(address.getPostalCode());
            }

            // The phone line appears only for a non-empty number and is reformatted by
            // formatPhone, so 5551234567 becomes 555-123-4567.
            String phone = address.getPhone();
            if ((phone != null) && (phone.length() > 0))
            {
                if (fulladdress.length() > 0)
                {
                    fulladdress.append('\n');
                }
                fulladdress.append(context.getString(R.string.phone_detail_label));
                fulladdress.append(formatPhone(phone));
            }
        }
        String hours = store.getHoursOfOperation();
        if (hours != null)
        {
            // Hours are split on commas, and each piece is trimmed and written on its own line
            // indented three spaces; for Mon-Fri 9-5, Sat 10-2 the hours label is followed by two
            // indented lines. The whole block is skipped when the first piece is blank.
            String[] hoursStrings = hours.split(",");
            if ((hoursStrings.length > 0) && hoursStrings[0].trim().length() > 0)
            {
                if (fulladdress.length() > 0)
                {
                    fulladdress.append('\n');
                }

                fulladdress.append(context.getString(R.string.hours_detail_label));
                for (String s : hoursStrings)
                {
                    fulladdress.append('\n');
                    fulladdress.append("   ");
                    fulladdress.append(s.trim());
                }
            }
        }

        if (showDistance)
        {
            // formatDistance returns null for a missing or negative distance, which leaves the
            // distance line out.
            Double distance = store.getDistance();
            String formattedDistance = formatDistance(distance);
            if (formattedDistance != null)
            {
                if (fulladdress.length() > 0)
                {
                    fulladdress.append('\n');
                }
                fulladdress.append(context.getString(R.string.distance_detail_label));
                fulladdress.append(formattedDistance);
                fulladdress.append(context.getString(R.string.distance_detail_units));
            }
        }
        // A null cardNumber leaves out the card line; any non-null value, even blank, still writes
        // the label.
        if (cardNumber != null)
        {
            if (fulladdress.length() > 0)
            {
                fulladdress.append('\n');
            }
            fulladdress.append(context.getString(R.string.address_checkin_short_card_num_text));
            fulladdress.append(cardNumber);
        }

        return fulladdress.toString();
    }

    /**
     * Formats a distance with fewer decimals as it grows: 20 and above gets none, 1 up to 20 gets
     * one, below 1 gets two, always rounding away from zero. So 23.4 gives 24, 0.123 gives 0.13
     * and 0 gives 0.00. Null or negative input returns null.
     */
    public static String formatDistance(Double distance)
    {
        if (distance == null)
        {
            return null;
        }

        // new BigDecimal(double) keeps the double's exact binary value, and that exact value is
        // what ROUND_UP rounds.
        BigDecimal bigDistance = new BigDecimal(distance);

        if (bigDistance.signum() < 0)
        {
            return null;
        }
        else
        {
            int scale;

            if (bigDistance.compareTo(new BigDecimal(20)) >= 0)
            {
                scale = 0;
            }
            else if (bigDistance.compareTo(new BigDecimal(1)) >= 0)
            {
                scale = 1;
            }
            else
            {
                scale = 2;
            }

            bigDistance = bigDistance.setScale(scale, BigDecimal.ROUND_UP);

            return bigDistance.toString();
        }
    }

    /**
     * Inserts dashes only into a string of exactly 10 characters, split 3-3-4, so 5551234567
     * becomes 555-123-4567; any other length, including an already dashed number, comes back
     * unchanged. A null phone throws NullPointerException.
     */
    public static String formatPhone(String phone)
    {
        if (phone.length() == 10)
        {
            return phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" + phone.substring(6);
        }
        else
        {
            return phone;
        }
    }

    /**
     * Builds one message for field validation errors: the start text, one line per error code in
     * the form label: message, then the end text. Labels come from <field>_label strings and
     * messages from invalid_inputs_<code> strings, each falling back to the raw field name or code
     * when the resource is missing.
     */
    public static String formatInvalidInputsError(Activity activity, Map<String, List<String>> reason)
    {

        StringBuilder reasonToShow = new StringBuilder();
        reasonToShow.append(activity.getString(R.string.invalid_inputs_start_text));
        for (Map.Entry<String, List<String>> entry : reason.entrySet())
        {
            String field = entry.getKey();
            // Drops the first 14 characters of each key before the label lookup; a key shorter
            // than 14 characters makes substring throw StringIndexOutOfBoundsException.
            field = field.substring(14);
            for (String errorCode : entry.getValue())
            {
                String errorCodeToShow;
                int fieldNameLabelStringId = activity.getResources().getIdentifier(field + "_label", "string",
                        activity.getPackageName());
                String fieldNameToShow;
                if (fieldNameLabelStringId == 0)
                {
                    fieldNameToShow = field;
                }
                else
                {
                    fieldNameToShow = activity.getString(fieldNameLabelStringId);
                }

                int errorCodeStringId = activity.getResources().getIdentifier("invalid_inputs_" + errorCode, "string",
                        activity.getPackageName());
                if (errorCodeStringId == 0)
                {
                    errorCodeToShow = errorCode;
                }
                else
                {
                    errorCodeToShow = activity.getString(errorCodeStringId);
                }
                // The builder already holds the start text, so each entry begins on a new line
                // whenever that text is non-empty.
                if (reasonToShow.length() > 0)
                {
                    reasonToShow.append('\n');
                }
                reasonToShow.append(fieldNameToShow);
                reasonToShow.append(": ");
                reasonToShow.append(errorCodeToShow);
            }
        }

        reasonToShow.append(activity.getString(R.string.invalid_inputs_end_text));
        return reasonToShow.toString();
    }

    /**
     * Shows errorCode as given, in capitals, in the error TextView, makes it visible and paints
     * both views in the primary colour. The code is not looked up in resources, and the method
     * returns null, so callers get the text only through the TextView.
     */
    public static String displayPaymentInvalidInputsError(Activity activity, String field, String errorCode, EditText paymentEditText, TextView paymentEditTextTxt)
    {
        String reasonToShow;

        paymentEditTextTxt.setBackgroundColor(activity.getResources().getColor(R.color.primary_color));

        paymentEditText.setBackgroundColor(activity.getResources().getColor(R.color.primary_color));
        paymentEditTextTxt.setVisibility(View.VISIBLE);
        paymentEditTextTxt.setText("");
        paymentEditTextTxt.setAllCaps(true);

        reasonToShow = errorCode;
        paymentEditTextTxt.setText(reasonToShow);

        return null;
    }

    /**
     * Same composition as formatInvalidInputsError, including the 14-character key trim and both
     * fallbacks, but framed by the edit_invalid_inputs start and end strings.
     */
    public static String editformatInvalidInputsError(Activity activity, Map<String, List<String>> reason)
    {

        StringBuilder reasonToShow = new StringBuilder();
        reasonToShow.append(activity.getString(R.string.edit_invalid_inputs_start_text));
        for (Map.Entry<String, List<String>> entry : reason.entrySet())
        {
            String field = entry.getKey();
            field = field.substring(14);
            for (String errorCode : entry.getValue())
            {
                String errorCodeToShow;
                int fieldNameLabelStringId = activity.getResources().getIdentifier(field + "_label", "string",
                        activity.getPackageName());
                String fieldNameToShow;
                if (fieldNameLabelStringId == 0)
                {
                    fieldNameToShow = field;
                }
                else
                {
                    fieldNameToShow = activity.getString(fieldNameLabelStringId);
                }

                int errorCodeStringId = activity.getResources().getIdentifier("invalid_inputs_" + errorCode, "string",
                        activity.getPackageName());
                if (errorCodeStringId == 0)
                {
                    errorCodeToShow = errorCode;
                }
                else
                {
                    errorCodeToShow = activity.getString(errorCodeStringId);
                }
                if (reasonToShow.length() > 0)
                {
                    reasonToShow.append('\n');
                }
                reasonToShow.append(fieldNameToShow);
                reasonToShow.append(": ");
                reasonToShow.append(errorCodeToShow);
            }
        }

        reasonToShow.append(activity.getString(R.string.edit_invalid_inputs_end_text));
        return reasonToShow.toString();
    }

    /**
     * Builds start text, field label and end text; when no <field>_label string exists, the
     * generic uniqueness_other string is used in place of the label.
     */
    public static String formatUniquenessError(Activity activity, String field)
    {
        StringBuilder reasonToShow = new StringBuilder();
        reasonToShow.append(activity.getString(R.string.uniqueness_start_text));
        int fieldNameLabelStringId = activity.getResources().getIdentifier(field + "_label", "string",
                activity.getPackageName());
        if (fieldNameLabelStringId == 0)
        {
            fieldNameLabelStringId = R.string.uniqueness_other;
        }
        reasonToShow.append(activity.getString(fieldNameLabelStringId));
        reasonToShow.append(activity.getString(R.string.uniqueness_end_text));
        return reasonToShow.toString();
    }

    /**
     * Same as formatUniquenessError, with the edit start and end strings and the same
     * uniqueness_other fallback.
     */
    public static String editformatUniquenessError(Activity activity, String field)
    {
        StringBuilder reasonToShow = new StringBuilder();
        reasonToShow.append(activity.getString(R.string.edituniqueness_start_text));
        int fieldNameLabelStringId = activity.getResources().getIdentifier(field + "_label", "string",
                activity.getPackageName());
        if (fieldNameLabelStringId == 0)
        {
            fieldNameLabelStringId = R.string.uniqueness_other;
        }
        reasonToShow.append(activity.getString(fieldNameLabelStringId));
        reasonToShow.append(activity.getString(R.string.edit_uniqueness_end_text));
        return reasonToShow.toString();
    }

    /**
     * Builds the English sentence This <label> is currently in use. with the same uniqueness_other
     * fallback; the surrounding words are fixed in code rather than read from resources.
     */
    public static String registerFormatUniquenessError(Activity activity, String field)
    {
        StringBuilder reasonToShow = new StringBuilder();
        reasonToShow.append("This ");
        int fieldNameLabelStringId = activity.getResources().getIdentifier(field + "_label", "string",
                activity.getPackageName());
        if (fieldNameLabelStringId == 0)
        {
            fieldNameLabelStringId = R.string.uniqueness_other;
        }
        reasonToShow.append(activity.getString(fieldNameLabelStringId));
        reasonToShow.append(" is currently in use.");
        return reasonToShow.toString();
    }

    /**
     * Returns the text of <field>_label, or null when that string does not exist, so missing-field
     * lists built with it can contain null entries.
     */
    private static String getFieldLabel(Activity activity, String field)
    {
        String fieldLabel = null;
        int fieldLabelResourceId = activity.getResources().getIdentifier(field + "_label", "string", activity.getPackageName());
        if (fieldLabelResourceId != 0)
        {
            fieldLabel = activity.getString(fieldLabelResourceId);
        }
        return fieldLabel;
    }

    /**
     * Reads comma-separated field names from the string resource and passes them to the list
     * overload of requiredFields; a null or blank list returns an empty list without touching any
     * view.
     */
    public static List<String> requiredFields(Activity activity, int fieldListResourceId,
                                              Map<String, DatePickerHelper> datePickers, Map<String, CheckBoxHelper> checkBoxes,
                                              List<String> spinners, List<String> phoneFields, List<String> listViews)
    {
        List<String> missingFields = new ArrayList<String>();
        String requiredFields = activity.getString(fieldListResourceId);
        if ((requiredFields != null) && (requiredFields.trim().length() > 0))
        {
            String[] fieldArray = requiredFields.split(",");
            List<String> fields = Arrays.asList(fieldArray);
            missingFields = requiredFields(activity, fields, datePickers, checkBoxes, spinners, phoneFields, listViews);
        }
        return missingFields;
    }

    /**
     * Same as requiredFields with a resource id: it delegates to the seven-argument
     * requiredFields, not to the six-argument editrequiredFields below, so list views are checked
     * as well.
     */
    public static List<String> editrequiredFields(Activity activity, int fieldListResourceId,
                                                  Map<String, DatePickerHelper> datePickers, Map<String, CheckBoxHelper> checkBoxes,
                                                  List<String> spinners, List<String> phoneFields, List<String> listViews)
    {
        List<String> missingFields = new ArrayList<String>();
        String requiredFields = activity.getString(fieldListResourceId);
        if ((requiredFields != null) && (requiredFields.trim().length() > 0))
        {
            String[] fieldArray = requiredFields.split(",");
            List<String> fields = Arrays.asList(fieldArray);
            missingFields = requiredFields(activity, fields, datePickers, checkBoxes, spinners, phoneFields, listViews);
        }
        return missingFields;
    }

    /**
     * Checks each trimmed name and returns the labels of fields still empty. The first collection
     * holding the name decides the test: date picker without a date, check box without a value,
     * spinner on its first row, phone with no value, otherwise an EditText with id <field>.
     * Spinner, phone and plain names whose id does not resolve are skipped rather than reported.
     */
    public static List<String> editrequiredFields(Activity activity, List<String> fields, Map<String, DatePickerHelper> datePickers,
                                                  Map<String, CheckBoxHelper> checkBoxes, List<String> spinners, List<String> phoneFields)
    {
        List<String> missingFields = new ArrayList<String>();
        for (String field : fields)
        {
            field = field.trim();
            boolean keep = false;
            if (datePickers.containsKey(field))
            {
                if (datePickers.get(field).asDate() == null)
                {
                    keep = true;
                }
            }
            else if (checkBoxes.containsKey(field))
            {
                if (checkBoxes.get(field).getValue() == null)
                {
                    keep = true;
                }
            }
            else if (spinners.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getSpinnerEntryWithDummyFirstEntry(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else if (phoneFields.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getPhoneValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getEditTextValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            if (keep)
            {
                missingFields.add(getFieldLabel(activity, field));
            }
        }
        return missingFields;
    }

    //for Signin_refresh
    public static List<String> signUpRequiredFields(Activity activity, String requiredFields,
                                                    Map<String, DatePickerHelper> datePickers, Map<String, CheckBoxHelper> checkBoxes,
                                                    List<String> spinners, List<String> phoneFields, List<String> listViews)
    {
        List<String> missingFields = new ArrayList<String>();
        if ((requiredFields != null) && (requiredFields.trim().length() > 0))
        {
            String[] fieldArray = requiredFields.split(",");
            List<String> fields = Arrays.asList(fieldArray);
            missingFields = requiredFields(activity, fields, datePickers, checkBoxes, spinners, phoneFields, listViews);
        }
        return missingFields;
    }

    /**
     * Collects the listed fields that currently hold a value, the inverse of the required-field
     * check, dispatching in the same order: date picker, check box, spinner, phone, then EditText.
     */
    public static List<String> uniqueFields(Activity activity, int fieldListResourceId,
                                            Map<String, DatePickerHelper> datePickers, Map<String, CheckBoxHelper> checkBoxes,
                                            List<String> spinners, List<String> phoneFields, boolean excludeEmailForUniqueness)
    {
        List<String> uniqueFields = new ArrayList<String>();
        String requiredFields = activity.getString(fieldListResourceId);
        if ((requiredFields != null) && (requiredFields.trim().length() > 0))
        {
            String[] fieldArray = requiredFields.split(",");
            List<String> fields = Arrays.asList(fieldArray);
            // Entries are used exactly as split, without trimming, so the resource list must have
            // no spaces after its commas or the names match no map key or view id.
            for (String field : fields)
            {
                boolean keep = false;
                if (datePickers.containsKey(field))
                {
                    if (datePickers.get(field).asDate() != null)
                    {
                        keep = true;
                    }
                }
                else if (checkBoxes.containsKey(field))
                {
                    if (checkBoxes.get(field).getValue() != null)
                    {
                        keep = true;
                    }
                }
                else if (spinners.contains(field))
                {
                    int resourceId = activity.getResources().getIdentifier(field, "id",
                            activity.getPackageName());
                    if (resourceId != 0)
                    {
                        if (getSpinnerEntryWithDummyFirstEntry(activity, resourceId) != null)
                        {
                            keep = true;
                        }
                    }
                }
                else if (phoneFields.contains(field))
                {
                    int resourceId = activity.getResources().getIdentifier(field, "id",
                            activity.getPackageName());
                    if (resourceId != 0)
                    {
                        if (getPhoneValue(activity, resourceId) != null)
                        {
                            keep = true;
                        }
                    }
                }
                else
                {
                    int resourceId = activity.getResources().getIdentifier(field, "id",
                            activity.getPackageName());
                    if (resourceId != 0)
                    {
                        if (getEditTextValue(activity, resourceId) != null)
                        {
                            keep = true;
                        }
                    }
                }
                if (keep)
                {
                    uniqueFields.add(field);
                }
            }
        }
        // When excludeEmailForUniqueness is set and email is not used as the username
        // (is_email_as_username_enabled false), email is dropped from the result.
        if (excludeEmailForUniqueness)
        {
            boolean emailUsername = activity.getResources().getBoolean(R.bool.is_email_as_username_enabled);

            if (!emailUsername && uniqueFields.contains("email"))
            {
                uniqueFields.remove("email");
            }
        }
        return uniqueFields;
    }

    /**
     * Reorders views inside the parent to follow the comma-separated order resource: each view
     * found is detached from its current parent and inserted at the next index, so listed views
     * end up first in list order and unlisted children follow.
     */
    public static void orderFields(Activity activity, int fieldListResourceId, int parentResourceId,
                                   List<String> spinners)
    {
        ViewGroup parent = (ViewGroup) activity.findViewById(parentResourceId);
        String fieldOrder = activity.getString(fieldListResourceId);
        if ((fieldOrder != null) && (fieldOrder.trim().length() > 0))
        {
            String[] fieldOrderArray = fieldOrder.split(",");

            if (fieldOrderArray != null && fieldOrderArray.length > 0)
            {
                for (int i = 0; i < fieldOrderArray.length; i++)
                {
                    String element = fieldOrderArray[i];
                    // With is_birthmonth_enabled, an entry that is exactly dateOfBirth is swapped
                    // for birthmonth so the birthmonth view is the one placed; the comparison uses
                    // the untrimmed entry.
                    if (element.equals("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled))
                    {
                        fieldOrderArray[i] = element.replaceAll("dateOfBirth", "birthmonth");
                    }
                }
            }
            int fieldIndex = 0;
            for (String field : fieldOrderArray)
            {
                field = field.trim();
                // Spinners are placed through their <name>Wrapper container rather than the
                // spinner view itself.
                if (spinners.contains(field))
                {
                    field = field + "Wrapper";
                }
                int resourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                // Unknown names resolve to 0, so they are skipped and do not use up an index
                // position.
                if (resourceId > 0)
                {
                    View view = activity.findViewById(resourceId);
                    // addView requires a view with no parent, so the view is first removed from
                    // wherever it sits, which may be a group other than parent.
                    if (view.getParent() != null)
                    {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    parent.addView(view, fieldIndex);
                    fieldIndex++;
                }
            }
        }
    }

    /**
     * Moves the "_lay" container of each listed field into the parent in the configured order.
     */
    public static void neworder(Activity activity, int fieldListResourceId, int parentResourceId,
                                List<String> spinners)
    {
        ViewGroup parent = (ViewGroup) activity.findViewById(parentResourceId);
        String fieldOrder = activity.getString(fieldListResourceId);
        if ((fieldOrder != null) && (fieldOrder.trim().length() > 0))
        {
            String[] fieldOrderArray = fieldOrder.split(",");
            int fieldIndex = 0;
            for (String field : fieldOrderArray)
            {
                field = field.trim();
                if (spinners.contains(field))
                {
                    field = field + "_lay";
                }
                else
                {
                    field = field + "_lay";
                }
                new StringBuilder().append(field);
                int resourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                if (resourceId > 0)
                {
                    View view = activity.findViewById(resourceId);
                    // removeView only acts on a direct child of parent; the view is then inserted
                    // at the next position, so the listed containers end up first in list order.
                    parent.removeView(view);
                    parent.addView(view, fieldIndex);
                    fieldIndex++;
                }
            }
        }
    }


    /**
     * Makes each configured field and its <field>Wrapper visible, leaving names that contain
     * customQuestion untouched. With required set and is_design1_enabled false, an EditText whose
     * <field>_label string exists gets the hint label plus the append_required text.
     */
    public static void displayFields(Activity activity, int fieldListResourceId, boolean required)
    {
        String fieldList = activity.getString(fieldListResourceId);
        if ((fieldList != null) && (fieldList.trim().length() > 0))
        {
            String[] fieldArray = fieldList.split(",");
            if (fieldArray != null && fieldArray.length > 0)
            {
                for (int i = 0; i < fieldArray.length; i++)
                {
                    String element = fieldArray[i];
                    if (element.equals("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled))
                    {
                        fieldArray[i] = element.replaceAll("dateOfBirth", "birthmonth");
                    }
                }
            }
            for (String field : fieldArray)
            {
                field = field.trim();
                if (field.contains("customQuestion"))
                {
                    new StringBuilder("caught a custom q: ").append(field).append(" required: ").append(required);
                }
                else
                {
                    // makeVisible ignores names with no id or no view in the layout, so fields
                    // without a Wrapper need no special case.
                    makeVisible(activity, field);
                    makeVisible(activity, field + "Wrapper");
                    if (required)
                    {
                        int fieldResourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                        View view = activity.findViewById(fieldResourceId);
                        if (view instanceof EditText)
                        {
                            int fieldNameLabelStringId = activity.getResources().getIdentifier(field + "_label", "string",
                                    activity.getPackageName());
                            StringBuilder reasonToShow = new StringBuilder();
                            if (fieldNameLabelStringId != 0)
                            {
                                if (activity.getResources().getBoolean(R.bool.is_design1_enabled) == false)
                                {
                                    reasonToShow.append(activity.getApplicationContext().getString(fieldNameLabelStringId));
                                    reasonToShow.append(activity.getApplicationContext().getString(R.string.append_required));
                                    ((EditText) activity.findViewById(fieldResourceId)).setHint(reasonToShow.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows each listed field and its Wrapper; any name containing dateOfBirth is replaced by
     * birthmonth when is_birthmonth_enabled is set, and a null list does nothing.
     */
    public static void displayFields(Activity activity, List<String> fieldList)
    {
        if (fieldList != null)
        {
            for (String field : fieldList)
            {
                if (field.contains("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled))
                {
                    field = "birthmonth";
                }
                makeVisible(activity, field);
                makeVisible(activity, field + "Wrapper");
            }
        }
    }

    //for Signin refresh
    public static void signUpDisplayFields(Activity activity, int fieldListResourceId, boolean required)
    {
        String fieldList = activity.getString(fieldListResourceId);
        if ((fieldList != null) && (fieldList.trim().length() > 0))
        {
            String[] fieldArray = fieldList.split(",");
            if (fieldArray != null && fieldArray.length > 0)
            {
                for (int i = 0; i < fieldArray.length; i++)
                {
                    String element = fieldArray[i];
                    // Here the birthmonth swap needs both is_birthmonth_enabled and
                    // is_Signin_refresh_enabled.
                    if (element.equals("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled) && activity.getResources().getBoolean(R.bool.is_Signin_refresh_enabled))
                    {
                        fieldArray[i] = element.replaceAll("dateOfBirth", "birthmonth");
                    }
                }
            }
            // Inside this branch the list has non-blank text, so this always stores false under
            // displayStop.
            AppUtil.saveBoolToPrefs(activity, "displayStop", (fieldList.length() == 0 ? true : false));
            for (String field : fieldArray)
            {
                field = field.trim();
                // Custom questions are numbered by their last character alone: customQuestion3
                // maps to Custom_Question_3 and Custom_Spin_Lay_3, customQuestion12 would map to
                // 2, and a name ending in a non-digit makes parseInt throw. customerNumber is
                // excluded because it also contains custom.
                if (field.contains("custom") && !field.equals("customerNumber"))
                {
                    char chr = field.charAt(field.length() - 1);
                    String strNum = String.valueOf(chr);
                    int custNum = Integer.parseInt(strNum);
                    int fieldResourceId = activity.getResources().getIdentifier("Custom_Question_" + custNum, "id", activity.getPackageName());
                    if (fieldResourceId != 0)
                    {
                        View view = activity.findViewById(fieldResourceId);
                        if (view != null)
                        {
                            // EditText is a subclass of TextView, so it has to be tested first: an
                            // EditText question is shown directly, while a plain TextView or a
                            // Spinner question is shown through its Custom_Spin_Lay_<n> container.
                            if (view instanceof EditText)
                            {
                                view.setVisibility(View.VISIBLE);
                            }
                            else if (view instanceof TextView)
                            {
                                int customSpinnerLinearLayoutResource = activity.getResources().getIdentifier("Custom_Spin_Lay_" + custNum, "id", activity.getPackageName());
                                if (customSpinnerLinearLayoutResource != 0)
                                {
                                    View customSpinnerLinearLayoutResourceView = activity.findViewById(customSpinnerLinearLayoutResource);
                                    if (customSpinnerLinearLayoutResourceView != null)
                                    {
                                        customSpinnerLinearLayoutResourceView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            else if (view instanceof Spinner)
                            {
                                int customSpinnerLinearLayoutResource = activity.getResources().getIdentifier("Custom_Spin_Lay_" + custNum, "id", activity.getPackageName());
                                if (customSpinnerLinearLayoutResource != 0)
                                {
                                    View customSpinnerLinearLayoutResourceView = activity.findViewById(customSpinnerLinearLayoutResource);
                                    if (customSpinnerLinearLayoutResourceView != null)
                                    {
                                        customSpinnerLinearLayoutResourceView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    makeVisible(activity, field);
                    makeVisible(activity, field + "Wrapper");
                    makeVisible(activity, "img_" + field);
                    makeVisible(activity, field + "_" + "label");
                }
                // A required EditText also passes the TextView test below, so its hint is set
                // twice and the second assignment stays. A missing <field>_label string gives id
                // 0, and getString then throws Resources.NotFoundException.
                if (required)
                {
                    int fieldResourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                    View view = activity.findViewById(fieldResourceId);
                    if (view instanceof EditText)
                    {
                        int fieldNameLabelStringId = activity.getResources().getIdentifier(field + "_label", "string",
                                activity.getPackageName());
                        String hint = activity.getApplicationContext().getString(fieldNameLabelStringId);
                        ((EditText) activity.findViewById(fieldResourceId)).setHint(hint + " *");
                    }
                    if (view instanceof TextView)
                    {
                        int fieldNameLabelStringId = activity.getResources().getIdentifier(field + "_label", "string",
                                activity.getPackageName());
                        StringBuilder reasonToShow = new StringBuilder();
                        // The built label name is compared case-insensitively, so only a field
                        // still named dateOfBirth (the earlier swap did not apply) gets the
                        // birthmonth placeholder text, and only while is_birthmonth_enabled is
                        // set.
                        if ((field + "_" + "label").equalsIgnoreCase("dateOfBirth_label") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled))
                        {
                            reasonToShow.append(activity.getApplicationContext().getString(R.string.birthmonthplaceholdertext));
                            reasonToShow.append(" *");
                        }
                        else
                        {
                            reasonToShow.append(activity.getApplicationContext().getString(fieldNameLabelStringId));
                            reasonToShow.append(" *");
                        }
                        ((TextView) activity.findViewById(fieldResourceId)).setHint(reasonToShow.toString());
                    }
                }
            }
        }
    }

    /**
     * Reverse of signUpDisplayFields: hides each configured field with its Wrapper, img_, _label
     * and tv_ views, and custom questions through their numbered views. isDesign1Enabled selects
     * the phone field background and lets a TextView question hide its container.
     */
    public static void hideFieldsInSignUp(Activity activity, int fieldListResourceId, boolean isDesign1Enabled)
    {
        String fieldList = activity.getString(fieldListResourceId);
        if ((fieldList != null) && (fieldList.trim().length() > 0))
        {
            String[] fieldArray = fieldList.split(",");
            for (int i = 0; i < fieldArray.length; i++)
            {
                String element = fieldArray[i];
                if (element.equals("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled) && activity.getResources().getBoolean(R.bool.is_Signin_refresh_enabled))
                {
                    fieldArray[i] = element.replaceAll("dateOfBirth", "birthmonth");
                }
            }
            for (String field : fieldArray)
            {
                field = field.trim();
                if (field.contains("custom") && !field.equals("customerNumber"))
                {
                    int custNum = Integer.parseInt(String.valueOf(field.charAt(field.length() - 1)));
                    if (custNum >= 0)
                    {
                        int fieldResourceId = activity.getResources().getIdentifier("Custom_Question_" + custNum, "id", activity.getPackageName());
                        if (fieldResourceId != 0)
                        {
                            View view = activity.findViewById(fieldResourceId);
                            if (view != null)
                            {
                                // An EditText question hides itself; a Spinner, or any TextView
                                // when isDesign1Enabled, hides its Custom_Spin_Lay_<n> container.
                                // With design1 off, a TextView question that is not an EditText
                                // stays visible.
                                if (view instanceof EditText)
                                {
                                    view.setVisibility(View.GONE);
                                }
                                else if ((view instanceof Spinner) || (isDesign1Enabled && view instanceof TextView))
                                {
                                    int customSpinnerLinearLayoutResource = activity.getResources().getIdentifier("Custom_Spin_Lay_" + custNum, "id", activity.getPackageName());
                                    if (customSpinnerLinearLayoutResource != 0)
                                    {
                                        View customSpinnerLinearLayoutResourceView = activity.findViewById(customSpinnerLinearLayoutResource);
                                        if (customSpinnerLinearLayoutResourceView != null)
                                        {
                                            customSpinnerLinearLayoutResourceView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // phone and mobilePhone EditTexts get their background reset to the design's
                    // input drawable before being hidden.
                    if (field.equals("phone") || field.equals("mobilePhone"))
                    {
                        int fieldResourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                        if (fieldResourceId != 0)
                        {
                            View view = activity.findViewById(fieldResourceId);
                            if (view != null && view instanceof EditText)
                            {
                                view.setBackgroundResource(isDesign1Enabled ? R.drawable.register_input_field_bg_design1
                                        : R.drawable.input_field_bg);
                            }
                        }
                    }
                    makeHide(activity, field);
                    makeHide(activity, field + "Wrapper");
                    makeHide(activity, "img_" + field);
                    makeHide(activity, field + "_label");
                    makeHide(activity, "tv_" + field);
                }
            }
        }
    }

    /**
     * Shows each listed field and its Wrapper in a disabled state; a dateOfBirth field is mapped
     * to birthmonth only when birthmonth is enabled and design1 is off.
     */
    public static void displayImmutableFields(Activity activity, List<String> fieldList)
    {
        if (fieldList != null)
        {
            for (String field : fieldList)
            {
                if (field.contains("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled))
                {
                    if (activity.getResources().getBoolean(R.bool.is_design1_enabled) == false)
                        field = "birthmonth";
                }
                makeImmutable(activity, field);
                makeImmutable(activity, field + "Wrapper");
            }
        }
    }

    /**
     * Sets the named view to GONE, so it takes no layout space; names with no id or views absent
     * from the layout are ignored.
     */
    public static void makeHide(Activity activity, String field)
    {
        int fieldResourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
        if (fieldResourceId != 0)
        {
            View view = activity.findViewById(fieldResourceId);
            if (view != null)
            {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counterpart of makeHide with the same tolerance for unknown names and absent views.
     */
    public static void makeVisible(Activity activity, String field)
    {
        int fieldResourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
        if (fieldResourceId != 0)
        {
            View view = activity.findViewById(fieldResourceId);
            if (view != null)
            {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Disables the view and makes it visible; under design1 it also applies the immutable
     * background at half opacity, and setBackground replaces the colour set just before it.
     */
    public static void makeImmutable(Activity activity, String field)
    {
        int fieldResourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
        if (fieldResourceId != 0)
        {
            View view = activity.findViewById(fieldResourceId);
            if (view != null)
            {
                view.setEnabled(false);
                view.setVisibility(View.VISIBLE);
                if (activity.getResources().getBoolean(R.bool.is_design1_enabled) == true)
                {
                    view.setBackgroundColor(activity.getResources().getColor(R.color.primary_color));
                    view.setBackground(activity.getResources().getDrawable(R.drawable.immutable_bg_design1));
                    view.setAlpha((float) 0.5);
                }
            }
        }
    }

    /**
     * Attaches one shared watcher to each non-null view, so any text change on one of them
     * re-checks all three against maxLength. The watcher is kept in a static field that every call
     * replaces, while watchers attached earlier stay on their views.
     */
    public static void ellipsizeTextWatcher(final TextView tv, final EllipsisTextView etv, final Button btn, final int maxLength)
    {

        ellipsizeTextWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (tv != null)
                {
                    // Shortening calls setText, which fires this watcher again; that second pass
                    // stops because the new text is exactly maxLength long. With maxLength 10 and
                    // 14 characters, the first 8 plus two dots give 10, and the repeated call
                    // leaves the text alone.
                    ellipsizeText((TextView) tv, maxLength);
                }
                if (etv != null)
                {
                    ellipsizeText((EllipsisTextView) etv, maxLength);
                }
                if (btn != null)
                {
                    ellipsizeTextButton(btn, maxLength);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable e)
            {

            }
        };
        if (tv != null)
        {
            tv.addTextChangedListener(ellipsizeTextWatcher);
        }
        if (etv != null)
        {
            etv.addTextChangedListener(ellipsizeTextWatcher);
        }
        if (btn != null)
        {
            btn.addTextChangedListener(ellipsizeTextWatcher);
        }

    }

    /**
     * Keeps maxLength minus 2 characters and appends two dots, so the result is exactly maxLength
     * long; a maxLength below 2 makes substring throw.
     */
    public static void ellipsizeText(TextView tv, int maxLength)
    {
        if (tv.getText().length() > maxLength)
        {
            tv.setText(tv.getText().toString().substring(0, maxLength - 2) + "..");
        }
    }

    public static void ellipsizeText(EllipsisTextView tv, int maxLength)
    {
        if (tv.getText().length() > maxLength)
        {
            tv.setText(tv.getText().toString().substring(0, maxLength - 2) + "..");
        }
    }

    public static void ellipsizeTextButton(Button btn, int maxLength)
    {
        if (btn.getText().length() > maxLength)
        {
            btn.setText(btn.getText().toString().substring(0, maxLength - 2) + "..");
        }
    }

    private static TextWatcher paymentTextWatcher;

    /**
     * Attaches a watcher to paymentDetails[1], the card number in the order getPaymentDetails
     * uses, that re-detects the card type on each change, updates the cardType image and reports
     * the label to the activity. The activity must implement PaymentTextWatcherListner, or every
     * keystroke throws ClassCastException.
     */
    public static void addPaymentTextWatcher(final Activity activity, EditText[] paymentDetails, View parent, final ImageView cardType)
    {
        paymentTextWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs for partial numbers too, so the image follows the digits as they are typed.
                cardTyp = AppUtil.getCardTyp(s, activity, cardType);
                ((PaymentTextWatcherListner) activity).onSelectedCardType(cardTyp);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        };
        // A null array attaches nothing; a non-null one needs at least two entries.
        if (paymentDetails != null)
        {
            paymentDetails[1].addTextChangedListener(paymentTextWatcher);
        }
    }

    /**
     * Looks up each id under parent in input order; an id that is not found leaves null at that
     * index.
     */
    public static EditText[] findPaymentEditFields(int[] fieldResourceIds, View parent)
    {
        EditText[] editTexts = new EditText[fieldResourceIds.length];
        for (int i = 0; i < fieldResourceIds.length; i++)
        {
            editTexts[i] = (EditText) parent.findViewById(fieldResourceIds[i]);
        }
        return editTexts;
    }

    /**
     * TextView counterpart of findPaymentEditFields, with the same null entry for an id that is
     * not found.
     */
    public static TextView[] findPaymentEditFieldsText(int[] fieldResourceIds, View parent)
    {
        TextView[] textViews = new TextView[fieldResourceIds.length];
        for (int i = 0; i < fieldResourceIds.length; i++)
        {
            textViews[i] = (TextView) parent.findViewById(fieldResourceIds[i]);
        }
        return textViews;
    }

    /**
     * Maps the card type of the digits so far to a card_types_label entry and a matching image,
     * testing VISA, AMEX, MASTERCARD, DISCOVER, DINERSCLUB, JCB and UNKNOWN in that order. The
     * array needs at least seven labels in that order. For any other CardType value the label is
     * null and the image is left as it was.
     */
    static public String getCardTyp(CharSequence s, Activity activity, ImageView ig)
    {


        String[] cardTypes = activity.getResources().getStringArray(R.array.card_types_label);
        // Cleared first, so a type found on an earlier keystroke is never returned for the current
        // text.
        cardTyp = null;
        if (CardType.fromCardNumber(s.toString()).equals(CardType.VISA))
        {
            cardTyp = cardTypes[0];
            ig.setVisibility(View.VISIBLE);
            ig.setImageResource(R.drawable.visa_img);
        }
        else if (CardType.fromCardNumber(s.toString()).equals(CardType.AMEX))
        {
            cardTyp = cardTypes[1];
            ig.setVisibility(View.VISIBLE);
            ig.setImageResource(R.drawable.american);
        }
        else if (CardType.fromCardNumber(s.toString()).equals(CardType.MASTERCARD))
        {
            cardTyp = cardTypes[2];
            ig.setVisibility(View.VISIBLE);
            ig.setImageResource(R.drawable.master_card);
        }
        else if (CardType.fromCardNumber(s.toString()).equals(CardType.DISCOVER))
        {
            cardTyp = cardTypes[3];
            ig.setVisibility(View.VISIBLE);
            ig.setImageResource(R.drawable.discover_card);
        }
        else if (CardType.fromCardNumber(s.toString()).equals(CardType.DINERSCLUB))
        {
            cardTyp = cardTypes[4];
            ig.setVisibility(View.VISIBLE);
            ig.setImageResource(R.drawable.diner_card);
        }
        else if (CardType.fromCardNumber(s.toString()).equals(CardType.JCB))
        {
            cardTyp = cardTypes[5];
            ig.setVisibility(View.VISIBLE);
            ig.setImageResource(R.drawable.jcb_card);
        }
        else if (CardType.fromCardNumber(s.toString()).equals(CardType.UNKNOWN))
        {
            cardTyp = cardTypes[6];
            ig.setVisibility(View.VISIBLE);
            ig.setImageResource(R.drawable.transfer_value_card);
        }
        return cardTyp;

    }

    /**
     * Packs the four payment fields into a PaymentObject: index 0 is the holder name, 1 the card
     * number, 2 the security code and 3 the postal code. The expiry year is stored as 2000 plus
     * selectedYear, so 27 becomes 2027. The new card also replaces the static mPayment.
     */
    public static PaymentObject getPaymentDetails(EditText[] methods, String selectedCardType,
                                                  int selectedMonth, int selectedYear, String cardType)
    {
        PaymentObject paymentObjectEmpty = new PaymentObject();


        String post = methods[3].getText().toString();

        // placeholder address; only the postal code comes from the input fields
        Address2 mAddress = new Address2();
        mAddress.setPostalCode(post);
        mAddress.setState("CO");
        mAddress.setCountry("US");
        mAddress.setStreet("WC");
        mAddress.setCity("XYZ");
        mPayment = new CreditCardPaymentMethod();
        String cardHolder = methods[0].getText().toString();
        String ccNumber = methods[1].getText().toString();
        String ccSec = methods[2].getText().toString();
        mPayment.setCardHolderName(cardHolder);
        mPayment.setCardNumber(ccNumber);
        mPayment.setCardSecurityCode(ccSec);
        mPayment.setExpirationMonth((long) selectedMonth);
        mPayment.setExpirationYear((long) (2000 + selectedYear));
        mPayment.setCardType(selectedCardType);
        paymentObjectEmpty.setmPayment(mPayment);
        paymentObjectEmpty.setmAddress(mAddress);
        paymentObjectEmpty.setEditCardType(cardType);
        return paymentObjectEmpty;
    }

    /**
     * Returns StringUtil.trimOrNull of the trimmed text. If the view is missing or not an
     * EditText, the exception is caught and a non-null blank string is returned, which the
     * required-field checks count as filled because only null marks a field missing.
     */
    public static String getEditTextValue(Activity activity, int editTextResourceId)
    {
        String value;
        try
        {
            EditText editText = (EditText) activity.findViewById(editTextResourceId);
            value = StringUtil.trimOrNull(editText.getText().toString().trim());
        }
        catch (Exception e)
        {
            value = "";
        }
        return value;
    }

    /**
     * Same as getEditTextValue for any TextView, which lets the OLO checks read their
     * TextView-backed spinners.
     */
    public static String getTextValue(Activity activity, int textViewResourceId)
    {
        String value;
        try
        {
            TextView editText = (TextView) activity.findViewById(textViewResourceId);
            value = StringUtil.trimOrNull(editText.getText().toString().trim());
        }
        catch (Exception e)
        {
            value = "";
        }
        return value;
    }

    /**
     * Reports the number of checked rows as text, such as 2, and returns null only when the list
     * exists and nothing is checked. A missing list yields 0 as text, which the required checks
     * count as filled.
     */
    public static String getListViewEntry(Activity activity, int listViewResourceId)
    {
        String value;
        ListView listBody = (ListView) activity.findViewById(listViewResourceId);
        int totalCount = 0;
        if (listBody != null)
        {
            totalCount = listBody.getCheckedItemCount();
            if (totalCount == 0)
            {
                return null;
            }
        }
        value = String.valueOf(totalCount);

        return value;
    }

    /**
     * Keeps digits only, so (555) 123-4567 becomes 5551234567; a blank field returns null before
     * stripping. A missing view throws NullPointerException, as there is no catch here unlike
     * getEditTextValue.
     */
    public static String getPhoneValue(Activity activity, int phoneResourceId)
    {
        EditText editText = (EditText) activity.findViewById(phoneResourceId);
        String value = StringUtil.trimOrNull(editText.getText().toString());
        if (value == null)
        {
            return null;
        }
        value = value.replaceAll("\\D", "");
        value = StringUtil.trimOrNull(value);
        return value;
    }

    /**
     * Replaces the spinner's adapter with one whose first row is a prompt, made of the trimmed
     * prefix, the format string applied with the array resource id as its argument, and the
     * suffix, followed by every item of the array. getSpinnerEntryWithDummyFirstEntry treats that
     * first row as no choice.
     */
    public static void addDummyFirstEntryToSpinner(Activity activity, int spinnerResourceId,
                                                   int formatStringResourceId, int arrayResourceId)
    {

        Spinner spinner = (Spinner) activity.findViewById(spinnerResourceId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, arrayResourceId, android.R.layout.simple_spinner_item);
        String spinnerFirstItemPrefix = activity.getString(R.string.spinner_first_item_prefix);
        String spinnerFirstItemSuffix = activity.getString(R.string.spinner_first_item_suffix);
        ArrayAdapter<CharSequence> dadapter = new ArrayAdapter<CharSequence>(activity,
                android.R.layout.simple_spinner_item);
        dadapter.add(spinnerFirstItemPrefix.trim() + activity.getString(formatStringResourceId,
                arrayResourceId) + spinnerFirstItemSuffix);
        for (int i = 0; i < adapter.getCount(); i++)
        {
            dadapter.add(adapter.getItem(i));
        }
        dadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dadapter);
    }

    /**
     * Builds the state list from stateProvince_array with the fixed prompt State* at position 0,
     * shown in single-choice drop-down rows with black text.
     */
    public static void addDummyFirstEntryToState(Activity activity, Spinner spinnerFields,
                                                 int text, int dummyFirstItemArrayIndex, String getspinnertext, String selectedspin)
    {

        String[] stateList = activity.getResources().getStringArray(R.array.stateProvince_array);
        List<String> dummyList = new ArrayList<String>(Arrays.asList(stateList));
        dummyList.add(0, "State*");

        ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, dummyList)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0)
                {
                    mTextView.setTextColor(Color.BLACK);
                }
                else
                {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };
        sAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerFields.setAdapter(sAdapter);
    }

    /**
     * Country counterpart of addDummyFirstEntryToState: country_array with Country* first, and
     * isEnabled keeps every row, the prompt included, selectable.
     */
    public static void addDummyFirstEntryToCountry(Activity activity, Spinner spinnerFields,
                                                   int text, int dummyFirstItemArrayIndex, String getspinnertextu, String selected)
    {

        String[] stateList = activity.getResources().getStringArray(R.array.country_array);
        List<String> dummyList = new ArrayList<String>(Arrays.asList(stateList));
        dummyList.add(0, "Country*");

        ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, dummyList)
        {
            @Override
            public boolean isEnabled(int position)
            {
                return true;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0)
                {
                    mTextView.setTextColor(Color.BLACK);
                }
                else
                {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };
        sAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerFields.setAdapter(sAdapter);
    }

    //for Signin_refresh
    public static void signUpAddDummyFirstEntryToSpinner(Activity activity, int spinnerResourceId, int formatstringid,
                                                         int arrayHasDummyFirstItemResourceId, String field)
    {
        Spinner spinner = (Spinner) activity.findViewById(spinnerResourceId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, arrayHasDummyFirstItemResourceId, android.R.layout.simple_spinner_item);
        String spinnerFirstItemPrefix = activity.getString(R.string.spinner_first_item_prefix);
        String spinnerFirstItemSuffix = activity.getString(R.string.spinner_first_item_suffix);
        // A field that getRequired finds in the sign-up required lists gets an asterisk after the
        // suffix in its prompt row.
        boolean required = getRequired(activity, field);

        if (required == true)
        {
            spinnerFirstItemSuffix = spinnerFirstItemSuffix + "*";
        }
        // The prompt is added before the array items, so it sits at position 0 just as in
        // addDummyFirstEntryToSpinner.
        ArrayAdapter<CharSequence> dadapter = new CustomArrayAdapter(activity,
                R.layout.simple_spinner_item_loader);
        dadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dadapter.add(spinnerFirstItemPrefix.trim() + activity.getString(formatstringid,
                arrayHasDummyFirstItemResourceId) + spinnerFirstItemSuffix);
        for (int i = 0; i < adapter.getCount(); i++)
        {
            dadapter.add(adapter.getItem(i));
        }
        spinner.setAdapter(dadapter);
    }


    /**
     * Returns the selected row's text, or null when the prompt at position 0 is selected or
     * trimOrNull yields null. A spinner with no selected item makes toString throw
     * NullPointerException.
     */
    public static String getSpinnerEntryWithDummyFirstEntry(Activity activity, int spinnerResourceId)
    {
        Spinner spinner = (Spinner) activity.findViewById(spinnerResourceId);
        Object selectedItem = spinner.getSelectedItem();
        int selectedPos = spinner.getSelectedItemPosition();

        String selection = StringUtil.trimOrNull(selectedItem.toString());
        if (selection == null)
        {
            return null;
        }
        else
        {
            if (selectedPos == 0)
            {
                return null;
            }
            else
            {
                return selection;
            }
        }
    }

    /**
     * Returns the TextView's text, or null when trimOrNull yields null or an empty value.
     */
    public static String getTextEntryWithDummyFirstEntry(Activity activity, int textResourceId)
    {
        TextView tv = (TextView) activity.findViewById(textResourceId);
        String selection = StringUtil.trimOrNull(tv.getText().toString());
        if (TextUtils.isEmpty(selection))
        {
            return null;
        }
        else
        {
            return selection;
        }
    }

    /**
     * Stores the token in default preferences under PROVIDER_TOKEN; getProviderToken returns null
     * until one has been saved.
     */
    public static void setProviderToken(Context activity, String token)
    {
        AppUtil.saveStringToPrefs(activity, PROVIDER_TOKEN, token);
    }

    public static String getProviderToken(Context activity)
    {
        return AppUtil.getStringToPrefs(activity, PROVIDER_TOKEN);
    }

    /**
     * Delegates to setProviderToken, so the access token and the provider token share one
     * preference key.
     */
    public static void updateOloAccessToken(Context context, String token)
    {
        setProviderToken(context, token);
    }

    public static void saveStringToPrefs(Context activity, String key, String value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the write finishes,
        // unlike the apply used by setUserNameValue and saveLongToPrefs.
        editor.commit();
    }

    /**
     * Opens the app database, stores the message with its expiry and the current time, and closes
     * the database again.
     */
    public static void saveNotification(Context applicationContext, String message,
                                        Date notificationExpiresAt)
    {
        AppDatabase internalStorage = new AppDatabase(applicationContext);
        internalStorage.setNotification(message, notificationExpiresAt, new Date());
        internalStorage.close();
    }

    /**
     * Opens the database, reads its notification and closes it; the ternary passes a null result
     * through unchanged.
     */
    public static Notification getLatestNotification(Context applicationContext)
    {

        AppDatabase internalStorage = new AppDatabase(applicationContext);
        Notification saveNotification = internalStorage.getNotification();
        internalStorage.close();
        return saveNotification != null ? (Notification) saveNotification : null;
    }

    /**
     * Returns null for a key that was never saved.
     */
    public static String getStringToPrefs(Context activity, String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String value = sharedPreferences.getString(key, null);
        return value;
    }

    public static void saveBoolToPrefs(Context activity, String key, Boolean value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A key that was never saved reads as false.
     */
    public static boolean getBoolToPrefs(Context activity, String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean value = sharedPreferences.getBoolean(key, false);
        return value;
    }

    public static void saveIntegerToPrefs(Context activity, String key, int value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Accepts a local part of word characters, dots and hyphens, an @, one or more word-or-hyphen
     * labels each ending in a dot, and a final label of 2 to 4 letters in either case. A final
     * label of 5 or more letters, or one containing digits, fails; a null email throws.
     */
    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }


    /**
     * Hides the soft keyboard tied to the view's window; a null view does nothing.
     */
    public static void hideKeyboard(View view, Context context)
    {
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Picks the store group code at the index of the selected server in server_url: the first
     * three servers map to the first three codes and any other URL gives null. When
     * locations_store_group_code is non-empty, both arrays need at least three entries.
     */
    public static String getLocationStoreGroupCode(Context context)
    {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String server = prefs.getString(SERVER_KEY, context.getString(R.string.server_selection_default));
        String[] storeGroupCodes = context.getResources().getStringArray(R.array.locations_store_group_code);
        String[] serverURL = context.getResources().getStringArray(R.array.server_url);
        if (storeGroupCodes.length > 0)
        {
            if (server.equals(serverURL[0]))
            {
                return storeGroupCodes[0];
            }
            else if (server.equals(serverURL[1]))
            {
                return storeGroupCodes[1];
            }
            else if (server.equals(serverURL[2]))
            {
                return storeGroupCodes[2];
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Registers the stored FCM token with the server as an external account.
     */
    public static void registerBackground(final Context context)
    {
        AsyncTask<Void, Void, String> task;

        task = new AsyncTask<Void, Void, String>()
        {

            @SuppressWarnings("deprecation")
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {

                    // Runs off the main thread: reads the saved FCM token and, when one exists,
                    // registers it through sPxAPI as an external account tagged with the client
                    // id, package name and a device description.
                    sRegId = AppUtil.getFCMNotificationToken();

                    if (sRegId != null)
                    {
                        final String msg = "Device registered, registration id=" + sRegId;

                        ExternalAccount externalAccount = new ExternalAccount();
                        StringBuilder integrationDetails = new StringBuilder();
                        String clientId = context.getString(R.string.client_id);
                        String osVersion = Build.VERSION.RELEASE;
                        String brand = Build.BRAND;
                        String deviceModel = Build.MODEL;
                        String mid = context.getString(R.string.mid);
                        String restVersion = context.getString(R.string.rest_version);
                        String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                        String integrator = "Jalvivio";
                        String appVersion = context.getPackageManager().getPackageInfo(
                                context.getPackageName(), 0).versionName;
                        PackageManager manager = context.getPackageManager();
                        int appVersionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
                        // The result has the form "os=Android|osversion=<release>|device=<brand> -
                        // <model>|merchantId=<mid>|integrator=Jalvivio|version=REST:<rest> -
                        // API:<versionName> - APP:<versionCode> - SDK:<sdkInt>". Whatever parses
                        // it depends on the pipe and " - " separators.
                        integrationDetails.append("os=").append("Android")
                                .append("|osversion=").append(osVersion).append("|device=").append(brand)
                                .append(" - ").append(deviceModel).append("|merchantId=").append(mid)
                                .append("|integrator=").append(integrator).append("|version=").append("REST:")
                                .append(restVersion).append(" - API:").append(appVersion).append(" - APP:")
                                .append(appVersionCode).append(" - SDK:").append(sdkVersion);
                        externalAccount.setIntegration(clientId);
                        externalAccount.setAccountCode(sRegId);
                        externalAccount.setAppIdentifier(context.getPackageName());
                        externalAccount.setintegrationDetail(integrationDetails.toString());
                        List<ExternalAccount> accountList = new ArrayList<ExternalAccount>();
                        accountList.add(externalAccount);
                        // The fcmRegister flag is saved only after this call returns; an exception
                        // from it, or from the package lookups above, skips the flag and returns
                        // the exception's message instead.
                        AppUtil.sPxAPI.editExternalAccounts(context, clientId, "add", accountList);

                        AppUtil.saveBoolToPrefs(context, "fcmRegister", true);
                        return msg;
                    }
                    else
                    {
                        return null;
                    }
                }
                catch (Exception ex)
                {
                    return ex.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String msg)
            {

                // The result, whether the success text, null or an error message, is not acted on
                // after the task finishes.
                super.onPostExecute(msg);

                if (msg != null)
                {

                }
            }
        };
        // execute runs the task on AsyncTask's default serial executor, so repeated calls queue
        // one after another.
        task.execute();
    }

    /*
     * Checks whether the device is a tablet
     */
    public static boolean isTableDevice(Context context)
    {

        // Counts as a tablet only when the screen layout is at least large and the density is one
        // of the listed buckets from medium upwards; low density or an unlisted value returns
        // false. The context must be an Activity, or the cast below throws ClassCastException.
        boolean tabletSize = context.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (tabletSize)
        {

            switch (metrics.densityDpi)
            {
            case DisplayMetrics.DENSITY_MEDIUM:
                return true;

            case DisplayMetrics.DENSITY_TV:
                return true;

            case DisplayMetrics.DENSITY_HIGH:
                return true;

            case DisplayMetrics.DENSITY_280:
                return true;

            case DisplayMetrics.DENSITY_XHIGH:
                return true;

            case DisplayMetrics.DENSITY_400:
                return true;

            case DisplayMetrics.DENSITY_XXHIGH:
                return true;

            case DisplayMetrics.DENSITY_560:
                return true;

            case DisplayMetrics.DENSITY_XXXHIGH:
                return true;

            default:
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Creates the font from the assets path once and applies it to every view; each view must be a
     * TextView or the cast throws.
     */
    public static void convertTextViewFont(Context context, String fontPath, View... textMember)
    {
        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
        for (View tv : textMember)
        {

            ((TextView) tv).setTypeface(typeface);
        }
    }

    public static final String FONT_FILE_PATH = "fonts";
    /**
     * These run during class initialisation, so BaseAndroidApp's application context must exist
     * before any AppUtil member is first used.
     */
    public static final String BEBAS_FONT_TYPE = BaseAndroidApp.getAppContext().getString(R.string.header_font);
    public static final String CENTURY_GOTHIC_BOLD_FONT_TYPE = BaseAndroidApp.getAppContext().getString(R.string.secondary_font_bold);
    public static final String CENTURY_GOTHIC_REGULAR_FONT_TYPE = BaseAndroidApp.getAppContext().getString(R.string.secondary_font);

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true when the activity should no longer be touched: from API 17 only isDestroyed is
     * checked, before that isFinishing.
     */
    public static boolean doVersionCheck(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if (activity.isDestroyed())
            {
                return true;
            }
        }
        else if (activity.isFinishing())
        {
            return true;
        }
        return false;
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 16 dp at density 2.0 gives 32, and 15 dp
     * at density 1.5 gives 23. A null context gives 0.
     */
    public static int dpToPixel(Context context, int dp)
    {
        if (context != null)
        {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        return 0;
    }

    /**
     * A missing gifloader name resolves to id 0, getDrawable then throws NotFoundException, and
     * the catch turns that into false.
     */
    public static boolean isGifAvaialble(Activity activity)
    {
        try
        {
            Drawable dr = activity.getResources().getDrawable(activity.getResources().getIdentifier("gifloader",
                    "drawable", activity.getPackageName()));
            if (dr != null)
                return true;

        }
        catch (Resources.NotFoundException ex)
        {
        }


        return false;
    }

    /**
     * Builds, without showing, a transparent non-cancelable loader dialog from gif_loader whose
     * image is 18 percent of the screen width and height, e.g. 194 by 345 pixels on a 1080 by 1920
     * display; the container background is set to half opacity, 128 of 255.
     */
    public static Dialog showValidSelectionDialog(@NonNull Context context)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Java assertions are off by default at runtime, so a null WindowManager would fail on the
        // next line instead of here.
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.gif_loader);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.3f);

        Img = (ImageView) dialog.findViewById(R.id.gif);
        Img.setVisibility(View.VISIBLE);
        rl = (RelativeLayout) dialog.findViewById(R.id.rl);
        rl.getBackground().setAlpha(128);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Img.getLayoutParams();
        params.width = (int) (width * 0.18);
        params.height = (int) (height * 0.18);
        Img.setLayoutParams(params);
        return dialog;
    }

    public static void notConnectedToast(Context context)
    {
        Toast.makeText(context, context.getText(R.string.not_connected), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Shows the checkin-not-ready message with an OK button that only dismisses the dialog.
     */
    public static void checkinCodeNotReadyAlert(Activity activity)
    {
        CustomDialogModal.newInstance(activity,
                activity.getResources().getString(R.string.payment_card_setting_switch_dialog_title),
                activity.getResources().getString(R.string.checkin_not_ready_alert), "OK",
                CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner()
                {
                    @Override
                    public void onClick(int resourceId, Dialog dialogInterface, String event)
                    {
                        if (resourceId == R.id.okButton)
                        {
                            dialogInterface.dismiss();
                        }
                    }
                });
    }

    /**
     * Same OK-only alert, for a user without a default card.
     */
    public static void noDefaultCardAlertDialog(Activity activity)
    {
        CustomDialogModal.newInstance(activity,
                activity.getResources().getString(R.string.payment_card_setting_switch_dialog_title),
                activity.getResources().getString(R.string.not_set_default_card), "OK",
                CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner()
                {
                    @Override
                    public void onClick(int resourceId, Dialog dialogInterface, String event)
                    {
                        if (resourceId == R.id.okButton)
                        {
                            dialogInterface.dismiss();
                        }
                    }
                });
    }

    /**
     * OK dismisses the dialog; with navigateHome it also starts the <package>.HomeActivity action
     * in a cleared new task without animation, so a manifest entry with that action has to exist.
     */
    public static void payByMobileAlertDialog(final Activity activity, final boolean navigateHome)
    {
        CustomDialogModal.newInstance(activity, activity.getResources().getString(R.string.checkin_code_expire_text), "OK",
                CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner()
                {
                    @Override
                    public void onClick(int resourceId, Dialog dialogInterface, String event)
                    {
                        if (resourceId == R.id.okButton)
                        {
                            dialogInterface.dismiss();
                        }
                        if (resourceId == R.id.okButton && navigateHome)
                        {
                            Intent intent = new Intent(activity.getPackageName() + ".HomeActivity");
                            intent.putExtra(IS_NEED_TO_CLEAR_ADAPTER_OBJECT, true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Shows a non-cancelable rating dialog. Both buttons store shouldShowAlert as the text false
     * and close it; the feedback button also sends a plain-text intent with the configured
     * recipient, subject and HTML-rendered body.
     */
    public static void rateAlertDialog(final Activity activity)
    {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.rate_alertdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_DeviceDefault));
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Button feedbackButton = (Button) dialogView.findViewById(R.id.btnFeedack);
        Button notNowButton = (Button) dialogView.findViewById(R.id.btnNotNow);
        feedbackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                AppUtil.saveStringToPrefs(activity.getApplicationContext(), "shouldShowAlert", "false");
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{activity.getResources().getString(R.string.appreview_feedback_receiver_emailid)});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getResources().getString(R.string.appreview_feedback_email_subject));
                intent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(activity.getString(R.string.appreview_feedback_email_body)));
                // prefer a Gmail client when one is installed
                ResolveInfo gmailInfo = null;
                // Picks a Gmail activity when one resolves; if several match, the last one found
                // is used, and without a match the intent is sent without a fixed component.
                for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0))
                {
                    if (info.activityInfo.packageName.endsWith(".gm")
                            || info.activityInfo.name.toLowerCase().contains("gmail"))
                    {
                        gmailInfo = info;
                    }
                }
                if (gmailInfo != null)
                {
                    intent.setClassName(gmailInfo.activityInfo.packageName, gmailInfo.activityInfo.name);
                }
                activity.startActivity(intent);
                alertDialog.cancel();
            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.cancel();
                AppUtil.saveStringToPrefs(activity.getApplicationContext(), "shouldShowAlert", "false");
            }
        });
    }

    /**
     * Starts the home action without the task-clearing flags used by payByMobileAlertDialog, so
     * the current activity stays on the stack unless the caller finishes it.
     */
    public static void navigateHomeScreen(Activity activity)
    {
        Intent intent = new Intent(activity.getPackageName() + ".HomeActivity");
        intent.putExtra(IS_NEED_TO_CLEAR_ADAPTER_OBJECT, true);
        activity.startActivity(intent);
    }

    /**
     * A key that was never saved reads as 0.
     */
    public static int getIntegerToPrefs(Context activity, String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int value = sharedPreferences.getInt(key, 0);
        return value;
    }

    /**
     * Removes the key and commits synchronously.
     */
    public static void removePreferences(Context activity, String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Uses the application context, so the token can be saved where no Activity is at hand;
     * registerBackground reads it back through getFCMNotificationToken.
     */
    public static void saveFCMNotificationToken(String registrationToken)
    {
        saveStringToPrefs(BaseAndroidApp.getAppContext(), "FCMNotificationToken", registrationToken);
    }

    public static String getFCMNotificationToken()
    {
        return getStringToPrefs(BaseAndroidApp.getAppContext(), "FCMNotificationToken");
    }


    public static void setRegistrationId(Context activity, String registrationId)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("regid", registrationId);
        editor.commit();
    }

    /**
     * Read from the regid key; a missing or empty value is returned as null.
     */
    public static String getRegistrationId(Context activity)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String registrationId = sharedPreferences.getString("regid", "");
        if (registrationId.length() == 0)
        {
            registrationId = null;
        }
        return registrationId;
    }

    /**
     * apply saves asynchronously, yet getUserNameValue sees the new name at once through the
     * in-memory copy of the preferences.
     */
    public static void setUserNameValue(Context activity, String username)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserName", username);
        editor.apply();
    }

    public static String getUserNameValue(Context activity)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String username = sharedPreferences.getString("UserName", null);
        return username;
    }

    //check the required fields for sign up
    public static boolean getRequired(Activity activity, final String fieldApiName)
    {
        // Joins the first-page and second-page required lists with a comma. When both
        // is_birthmonth_enabled and is_Signin_refresh_enabled are set, the list is appended again
        // with dateOfBirth renamed to birthmonth, so both names count as required.
        String listedFields = activity.getResources().getString(
                R.string.signup_required_fields_firstpage)
                + ","
                + activity.getResources().getString(R.string.signup_required_fields_secondpage);

        String requiredText = activity.getResources().getString(R.string.signup_required_fields_firstpage)
                + ","
                + activity.getResources().getString(R.string.signup_required_fields_secondpage);


        String[] fieldArray = listedFields.split(",");

        for (int i = 0; i < fieldArray.length; i++)
        {

            String element = fieldArray[i];
            if (element.equals("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled) && activity.getResources().getBoolean(R.bool.is_Signin_refresh_enabled))
            {
                fieldArray[i] = element.replaceAll("dateOfBirth", "birthmonth");
            }

        }
        boolean iBirthmonthEnabled = activity.getResources().getBoolean(R.bool.is_birthmonth_enabled);
        boolean iSignInRefreshEnabled = activity.getResources().getBoolean(R.bool.is_Signin_refresh_enabled);

        if (iBirthmonthEnabled && iSignInRefreshEnabled)
        {
            for (String field : fieldArray)
            {
                requiredText = requiredText + "," + field;
            }
        }

        // The test is a substring match on the joined text, so a name contained in a longer listed
        // name also counts, e.g. Name inside firstName.
        return !TextUtils.isEmpty(requiredText) && requiredText.contains(fieldApiName) ? true : false;
    }

    //check the required for Edit profile
    public static boolean getEditRequired(Activity activity, final String fieldApiName)
    {
        // Same substring test, against edit_required_fields alone.
        String required_Fields = activity.getResources().getString(
                R.string.edit_required_fields);

        return !TextUtils.isEmpty(required_Fields) && required_Fields.contains(fieldApiName) ? true : false;
    }


    //for Signin_refresh
    public static List<String> requiredFields(Activity activity, List<String> fields,
                                              Map<String, DatePickerHelper> datePickers, Map<String, CheckBoxHelper> checkBoxes,
                                              List<String> spinners, List<String> phoneFields, List<String> listViews)
    {
        // Returns the labels of listed fields still empty, dispatching by the first collection
        // holding the trimmed name: date picker, check box, spinner, list view, phone, else
        // EditText. Fields whose view id does not resolve are not reported, and a field without a
        // _label string adds a null entry.
        List<String> missingFields = new ArrayList<String>();
        for (String field : fields)
        {
            field = field.trim();
            boolean keep = false;
            if (datePickers.containsKey(field))
            {
                if (datePickers.get(field).asDate() == null)
                {
                    keep = true;
                }
            }
            else if (checkBoxes.containsKey(field))
            {
                if (checkBoxes.get(field).getValue() == null)
                {
                    keep = true;
                }
            }
            else if (spinners.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    // A spinner counts as empty while its prompt row at position 0 is selected.
                    if (getSpinnerEntryWithDummyFirstEntry(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else if (listViews.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    // A list view counts as empty only when it exists and has no checked rows.
                    if (getListViewEntry(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else if (phoneFields.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getPhoneValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getEditTextValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            if (keep)
            {
                missingFields.add(getFieldLabel(activity, field));
            }
        }
        return missingFields;
    }

    /**
     * OLO variant taking a resource id; unlike requiredFields there is no spinner check.
     */
    public static List<String> requiredFieldsolo(Activity activity, int fieldListResourceId,
                                                 Map<String, DatePickerHelper> datePickers, Map<String, CheckBoxHelper> checkBoxes,
                                                 List<String> phoneFields, List<String> listViews)
    {
        List<String> missingFields = new ArrayList<String>();
        String requiredFields = activity.getString(fieldListResourceId);
        if ((requiredFields != null) && (requiredFields.trim().length() > 0))
        {
            String[] fieldArray = requiredFields.split(",");
            List<String> fields = Arrays.asList(fieldArray);
            missingFields = requiredFieldsolo(activity, fields, datePickers, checkBoxes, phoneFields, listViews);
        }
        return missingFields;
    }

    /**
     * Finds the required fields that are still empty, for OLO.
     *
     * @param activity
     * @param fields
     * @param datePickers
     * @param checkBoxes
     * @param phoneFields
     * @param listViews
     * @return the names of the missing fields
     */
    public static List<String> requiredFieldsolo(Activity activity, List<String> fields,
                                                 Map<String, DatePickerHelper> datePickers, Map<String, CheckBoxHelper> checkBoxes,
                                                 List<String> phoneFields, List<String> listViews)
    {
        // Same dispatch as requiredFields without the spinner branch; the result holds the raw
        // field names rather than labels.
        List<String> missingFields = new ArrayList<String>();
        for (String field : fields)
        {
            field = field.trim();
            boolean keep = false;
            if (datePickers.containsKey(field))
            {
                if (datePickers.get(field).asDate() == null)
                {
                    keep = true;
                }
            }
            else if (checkBoxes.containsKey(field))
            {
                if (checkBoxes.get(field).getValue() == null)
                {
                    keep = true;
                }
            }
            else if (listViews.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getListViewEntry(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else if (phoneFields.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getPhoneValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getEditTextValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            if (keep)
            {
                missingFields.add(field);
            }
        }
        return missingFields;
    }


    //For Olo specific
    public static List<String> oloUniqueFields(Activity activity, int fieldListResourceId,
                                               Map<String, CheckBoxHelper> checkBoxes, List<String> phoneFields, List<String> spinners, boolean excludeEmailForUniqueness)
    {
        // OLO variant of uniqueFields: check boxes, phones, TextView-backed spinners read with
        // getTextValue, then EditTexts. spinners may be null. Names are used untrimmed, so the
        // list must have no spaces after its commas.
        List<String> uniqueFields = new ArrayList<String>();
        String requiredFields = activity.getString(fieldListResourceId);
        if ((requiredFields != null) && (requiredFields.trim().length() > 0))
        {
            String[] fieldArray = requiredFields.split(",");
            List<String> fields = Arrays.asList(fieldArray);
            for (String field : fields)
            {
                boolean keep = false;
                if (checkBoxes.containsKey(field))
                {
                    if (checkBoxes.get(field).getValue() != null)
                    {
                        keep = true;
                    }
                }
                else if (phoneFields.contains(field))
                {
                    int resourceId = activity.getResources().getIdentifier(field, "id",
                            activity.getPackageName());
                    if (resourceId != 0)
                    {
                        if (getPhoneValue(activity, resourceId) != null)
                        {
                            keep = true;
                        }
                    }
                }
                else if (spinners != null && spinners.contains(field))
                {
                    int resourceId = activity.getResources().getIdentifier(field, "id",
                            activity.getPackageName());
                    if (resourceId != 0)
                    {
                        if (getTextValue(activity, resourceId) != null)
                        {
                            keep = true;
                        }
                    }
                }
                else
                {
                    int resourceId = activity.getResources().getIdentifier(field, "id",
                            activity.getPackageName());
                    if (resourceId != 0)
                    {
                        if (getEditTextValue(activity, resourceId) != null)
                        {
                            keep = true;
                        }
                    }
                }
                if (keep)
                {
                    uniqueFields.add(field);
                }
            }
        }
        // email is removed only when excludeEmailForUniqueness is set and email is not the
        // username.
        boolean emailUsername = activity.getResources().getBoolean(R.bool.is_email_as_username_enabled);
        if (excludeEmailForUniqueness)
        {
            if (!emailUsername && uniqueFields.contains("email"))
            {
                uniqueFields.remove("email");
            }
        }
        return uniqueFields;
    }

    /**
     * Splits the given comma list and checks it with oloRequiredFields; a null or blank list
     * returns an empty list.
     */
    public static List<String> oloSignUpRequiredFields(Activity activity, String requiredFields,
                                                       Map<String, CheckBoxHelper> checkBoxes, List<String> phoneFields, List<String> listViews, List<String> spinners)
    {

        List<String> missingFields = new ArrayList<String>();
        if ((requiredFields != null) && (requiredFields.trim().length() > 0))
        {
            String[] fieldArray = requiredFields.split(",");
            List<String> fields = Arrays.asList(fieldArray);
            missingFields = oloRequiredFields(activity, fields, checkBoxes, phoneFields, listViews, spinners);
        }
        return missingFields;
    }

    public static List<String> oloRequiredFields(Activity activity, List<String> fields,
                                                 Map<String, CheckBoxHelper> checkBoxes, List<String> phoneFields, List<String> listViews, List<String> spinners)
    {
        // Checks run in the order check box, phone, list view, TextView spinner, EditText; the
        // result holds labels, null for fields without a _label string.
        List<String> missingFields = new ArrayList<String>();
        for (String field : fields)
        {
            field = field.trim();
            boolean keep = false;
            if (checkBoxes.containsKey(field))
            {
                if (checkBoxes.get(field).getValue() == null)
                {
                    keep = true;
                }
            }
            else if (phoneFields.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getPhoneValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else if (listViews.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getListViewEntry(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else if (spinners != null && spinners.contains(field))
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getTextValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            else
            {
                int resourceId = activity.getResources().getIdentifier(field, "id",
                        activity.getPackageName());
                if (resourceId != 0)
                {
                    if (getEditTextValue(activity, resourceId) == null)
                    {
                        keep = true;
                    }
                }
            }
            if (keep)
            {
                missingFields.add(getFieldLabel(activity, field));
            }
        }
        return missingFields;
    }

    /**
     * Shows each listed field together with its <field>_lay container.
     */
    public static void signUpdisplayFields(Activity activity, List<String> fieldList)
    {

        if (fieldList != null)
        {
            for (String field : fieldList)
            {
                makeVisible(activity, field);
                makeVisible(activity, field + "_lay");

            }
        }
    }

    /**
     * Reads up to third_party_sso_list_size providers from the typed arrays third_party_sso_0,
     * third_party_sso_1 and so on, capped by how many were found; items 0 to 3 of each array are
     * the icon, name, logged-in URL and non-logged-in URL.
     */
    public static ArrayList<MultiThirdPartySSOModel> getTriedPartyServicesList(Context context)
    {
        int triedpartysso_list_size = context.getResources().getInteger(R.integer.third_party_sso_list_size);
        List<TypedArray> typedArrayList = getMultiTypedArray(context, MULTI_THIRD_PARTY_ACTION);
        if (triedpartysso_list_size > typedArrayList.size())
        {
            triedpartysso_list_size = typedArrayList.size();
        }
        ArrayList<MultiThirdPartySSOModel> multiThirdPartySSOModelArrayList = new ArrayList<>();
        for (int i = 0; i < triedpartysso_list_size; i++)
        {
            TypedArray multiTypedArray = typedArrayList.get(i);
            String iconResId = multiTypedArray.getString(0);
            String nameResId = multiTypedArray.getString(1);
            String loggedInUrl = multiTypedArray.getString(2);
            String nonLoggedInUrl = multiTypedArray.getString(3);
            MultiThirdPartySSOModel multiThirdPartySSOModel = new MultiThirdPartySSOModel(iconResId, nameResId, loggedInUrl, nonLoggedInUrl);
            multiThirdPartySSOModelArrayList.add(multiThirdPartySSOModel);
        }
        return multiThirdPartySSOModelArrayList;
    }

    /**
     * Collects the typed arrays named {@code name_0}, {@code name_1}, ... until a lookup fails.
     */
    public static List<TypedArray> getMultiTypedArray(Context context, String name)
    {
        List<TypedArray> typedArrayList = new ArrayList<>();
        int index = 0;
        try
        {
            int resourceId;
            // A missing name gives id 0, for which obtainTypedArray throws
            // Resources.NotFoundException; the catch below then returns the arrays gathered so
            // far, so that exception is what ends the loop.
            do
            {
                resourceId = context.getResources().getIdentifier(name + "_" + index, "array", context.getPackageName());
                typedArrayList.add(context.getResources().obtainTypedArray(resourceId));
                index++;
            }
            while (resourceId != -1);
            return typedArrayList;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return typedArrayList;
        }
    }

    /**
     * Builds and shows a non-cancelable fingerprint opt-in sheet sized from the given screen width
     * and height, storing its views in static fields shared with checkFingerPrintEnable. The apply
     * button stays disabled until the check box is ticked; applying then runs
     * checkFingerPrintEnable, while the close icon stores isFingerPrintEnable as true and
     * dismisses.
     */
    @SuppressLint({"ResourceAsColor", "InflateParams", "NewApi"})
    public static void showBottomSheetDialogFingerPrint(final Activity activity, int width, int height, String bottomSheetStatus)
    {
        fingerprintSheetView = activity.getLayoutInflater().inflate(R.layout.fingerprint_sheet, null);
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(fingerprintSheetView);
        // Margins scale with the screen: at 1080 wide and 1920 high, padding_ten and padding_two
        // are 10 and padding_ten_height is 20.
        int padding_ten = (int) (0.0099 * width);
        int padding_two = (int) (0.0099 * width);
        int padding_ten_height = (int) (0.0109 * height);
        fingerTitleView = (TextView) fingerprintSheetView.findViewById(R.id.tv_finger_title);
        closeImage = (ImageView) fingerprintSheetView.findViewById(R.id.img_close);
        mainTextView = (TextView) fingerprintSheetView.findViewById(R.id.tv_main_txt);
        fingerImage = (ImageView) fingerprintSheetView.findViewById(R.id.img_finger);
        subTextView = (TextView) fingerprintSheetView.findViewById(R.id.tv_sub_txt);
        enableFingerView = (TextView) fingerprintSheetView.findViewById(R.id.tv_enable_finger);
        checkboxLayout = (RelativeLayout) fingerprintSheetView.findViewById(R.id.rl_checkbox);

        checkbox_enable = (CheckBox) fingerprintSheetView.findViewById(R.id.checkbox_enable);
        btn_apply = (Button) fingerprintSheetView.findViewById(R.id.btn_apply);

        ll_content = (LinearLayout) fingerprintSheetView.findViewById(R.id.ll_content);
        btn_apply.setEnabled(false);
        // The managers are fetched only on API 23 and above; on older devices they keep their
        // previous value, possibly null, so checkFingerPrintEnable must not run there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            keyguardManager =
                    activity.getSystemService(KeyguardManager.class);

            fingerprintManager =
                    activity.getSystemService(FingerprintManager.class);
        }

        // The close icon is 8 percent of each dimension, e.g. 86 by 153 pixels on 1080 by 1920.
        int imageWidth = (int) (width * 0.08);
        int imageHeight = (int) (height * 0.08);
        RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) closeImage.getLayoutParams();
        relLayoutParams.width = imageWidth;
        relLayoutParams.height = imageHeight;
        closeImage.setLayoutParams(relLayoutParams);


        String secondaryFont = activity.getResources().getString(R.string.secondary_font);
        String primaryFont = activity.getResources().getString(R.string.primary_font);
        AssetManager am = activity.getResources().getAssets();
        // The primary font goes to the title and apply button, the secondary font to the three
        // texts; assetExists throws when a font file is missing, the catch absorbs it and the
        // default font stays.
        if (!TextUtils.isEmpty(primaryFont))
        {
            try
            {
                if (assetExists(am, primaryFont))
                {

                    Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), primaryFont);

                    fingerTitleView.setTypeface(typeFace);
                    btn_apply.setTypeface(typeFace);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
        if (!TextUtils.isEmpty(secondaryFont))
        {
            try
            {
                if (assetExists(am, secondaryFont))
                {

                    Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), secondaryFont);

                    mainTextView.setTypeface(typeFace);
                    subTextView.setTypeface(typeFace);
                    enableFingerView.setTypeface(typeFace);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }


        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
        linearLayoutParams.setMargins((padding_ten_height * 3), padding_two, (padding_ten_height * 3), 0);
        ll_content.setLayoutParams(linearLayoutParams);

        LinearLayout.LayoutParams fingerImageLayout = (LinearLayout.LayoutParams) fingerImage.getLayoutParams();
        fingerImageLayout.setMargins((padding_ten_height * 5), (padding_two * 2), (padding_ten_height * 5), (padding_two * 2));
        fingerImage.setLayoutParams(fingerImageLayout);

        LinearLayout.LayoutParams mainTextViewLayout = (LinearLayout.LayoutParams) mainTextView.getLayoutParams();
        mainTextViewLayout.setMargins(0, (padding_ten * 3), 0, (padding_two * 2));
        mainTextView.setLayoutParams(mainTextViewLayout);

        LinearLayout.LayoutParams subTextViewLayout = (LinearLayout.LayoutParams) subTextView.getLayoutParams();
        subTextViewLayout.setMargins((padding_ten_height), (padding_two * 2), 0, (padding_ten * 4));
        subTextView.setLayoutParams(subTextViewLayout);

        LinearLayout.LayoutParams checkBoxLayout = (LinearLayout.LayoutParams) checkboxLayout.getLayoutParams();
        checkBoxLayout.setMargins(0, (padding_ten * 3), 0, (padding_two * 2));
        checkboxLayout.setLayoutParams(checkBoxLayout);

        LinearLayout.LayoutParams applyLayoutParams = (LinearLayout.LayoutParams) btn_apply.getLayoutParams();
        applyLayoutParams.setMargins(0, (padding_two * 2), 0, (padding_ten * 6));
        btn_apply.setLayoutParams(applyLayoutParams);

        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtil.saveBoolToPrefs(activity, "isFingerPrintEnable", true);
                bottomSheetDialog.dismiss();
            }
        });

        // The sheet has a parent once setContentView has run, which BottomSheetBehavior.from
        // needs. Peek height is 170 times padding_two, e.g. 1700 pixels at 1080 wide.
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) fingerprintSheetView.getParent());
        bottomSheetBehavior.setPeekHeight(padding_two * 170);
        checkbox_enable.setChecked(false);

        // afterEnable also resets switchaccountenable to false and shows the switch-account text
        // instead of the enable text.
        if (bottomSheetStatus.equals("afterEnable"))
        {
            AppUtil.saveBoolToPrefs(activity, "switchaccountenable", false);
            enableFingerView.setText(R.string.switch_account_text);
        }
        else
        {
            enableFingerView.setText(R.string.finger_print_enable_text);
        }
        // Ticking enables the apply button and switches both backgrounds to the enabled look;
        // unticking disables it and restores the low-contrast and disabled backgrounds.
        checkbox_enable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkbox_enable.isChecked() == true)
                {
                    btn_apply.setEnabled(true);
                    btn_apply.setBackgroundResource(R.drawable.button_primary_color_bg_design1);
                    checkboxLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
                }
                else
                {
                    btn_apply.setEnabled(false);
                    btn_apply.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
                    checkboxLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
                }

            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is enabled only while the box is ticked; the else branch stores
                // isEnableFingerPrint as false.
                if (checkbox_enable.isChecked())
                {
                    checkFingerPrintEnable(activity, bottomSheetStatus);
                }
                else
                {
                    AppUtil.saveBoolToPrefs(activity, "isEnableFingerPrint", false);
                }
            }
        });
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
    }


    /**
     * Continues only when a sensor exists and USE_FINGERPRINT is granted. With no enrolled
     * fingerprint it offers the add-finger dialog; with a secure lock screen it hands over to the
     * sign-in flow or the activity's own authentication. Otherwise nothing happens and the sheet
     * stays open.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void checkFingerPrintEnable(Activity activity, String bottomSheetStatus)
    {

        // Check whether the device has a fingerprint sensor.
        if (fingerprintManager.isHardwareDetected())
        {
            // Checks whether the fingerprint permission is granted
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED)
            {
                //check for atleast one finger print added in device
                if (!fingerprintManager.hasEnrolledFingerprints())
                {

                    showAddFingerDialog(activity);


                }
                else if (keyguardManager.isKeyguardSecure())
                {

                    // On the sign-in/sign-up screen, the choice is stored and login continues in
                    // LoginActivity. Any other activity must implement FingerprintAuth, or
                    // the cast below throws ClassCastException.
                    if (activity instanceof SignInSignUpActivityDesign1)
                    {
                        bottomSheetDialog.dismiss();
                        AppUtil.saveBoolToPrefs(activity, "isEnableFingerPrint", true);
                        AppUtil.saveStringToPrefs(activity, "SignInSignUp", "fingerprint");

                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                    else
                    {
                        ((FingerprintAuth) activity).showFingerPrintAutheticate(bottomSheetStatus);
                        bottomSheetDialog.dismiss();
                    }

                }
            }
        }
    }

    /**
     * The button reported as confirm_yes_btn is labelled No and stores isEnableFingerPrint as
     * false; confirm_no_btn, labelled Go to Settings, stores true and opens the security settings
     * screen.
     */
    private static void showAddFingerDialog(final Activity activity)
    {
        String title = "";
        String message = activity.getResources().getString(R.string.finger_add_atleast_one_finger);
        String questionYes = "No";
        String questionNo = "Go to Settings";
        CustomDialogModal.DialogType dialogType = CustomDialogModal.DialogType.ALERTDELETE;

        CustomDialogModal.newInstance(activity, title, message, questionYes, questionNo, dialogType, new DialogClickListner()
        {
            @Override
            public void onClick(int resourceId, Dialog dialogInterface, String event)
            {
                if (resourceId == R.id.confirm_yes_btn)
                {
                    AppUtil.saveBoolToPrefs(activity, "isEnableFingerPrint", false);
                    dialogInterface.dismiss();
                }
                else if (resourceId == R.id.confirm_no_btn)
                {
                    AppUtil.saveBoolToPrefs(activity, "isEnableFingerPrint", true);
                    activity.startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));

                    dialogInterface.dismiss();
                }
            }
        });

    }

    /**
     * Initialises the cipher for encryption with the keystore key stored under the given alias.
     * Returns false when that key is permanently invalidated, as happens to the DEFAULT_KEY_NAME
     * key once a new fingerprint is enrolled; other keystore failures are rethrown as
     * RuntimeException. keyStore must already have been set by generateKey.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean initCipher(Cipher cipher, String keyName)
    {
        try
        {
            // A new AES/CBC/PKCS7 instance is created only when no Cipher is passed in, and the
            // cipher in use is initialised with the stored key.
            if (cipher == null)
            cipher = Cipher.getInstance("AES" + "/"
                    + KeyProperties.BLOCK_MODE_CBC
                    + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (NoSuchAlgorithmException |
                NoSuchPaddingException e)
        {
            throw new RuntimeException("Failed to get Cipher", e);
        }


        try
        {
            // The AndroidKeyStore has to be loaded before keys can be read from it; load(null)
            // does that without a stream.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        }
        catch (KeyPermanentlyInvalidatedException e)
        {
            return false;
        }
        catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e)
        {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Sets up the keystore, an AES key generator inside it and both ciphers, then creates two
     * keys: DEFAULT_KEY_NAME, invalidated by new fingerprint enrolment, and key_not_invalidated,
     * kept across it. Every setup failure is rethrown as RuntimeException. It has to run before
     * createKey or initCipher.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void generateKey()
    {
        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (KeyStoreException e)
        {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try
        {
            keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e)
        {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }


        try
        {
            encryptCipher = Cipher
                    .getInstance("AES"
                            + "/"
                            + KeyProperties.BLOCK_MODE_CBC
                            + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            decryptCipher = Cipher
                    .getInstance("AES"
                            + "/"
                            + KeyProperties.BLOCK_MODE_CBC
                            + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        createKey(DEFAULT_KEY_NAME, true);
        createKey("key_not_invalidated", false);
    }

    /**
     * Generates an AES key under keyName for encryption and decryption with CBC and PKCS7 that can
     * only be used after the user authenticates. The enrolment flag is applied only on API 24 and
     * above; below that the builder is left without it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void createKey(String keyName, boolean invalidatedByBiometricEnrollment)
    {
        try
        {
            keyStore.load(null);
            KeyGenParameterSpec.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                builder = new KeyGenParameterSpec.Builder(keyName,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }

            // generateKey stores the new key in AndroidKeyStore under keyName, which is the alias
            // initCipher later reads.
            keyGenerator.init(builder.build());

            keyGenerator.generateKey();
        }
        catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc)
        {
            throw new RuntimeException(exc);
        }

    }

    /**
     * Preference keys for the OLO guest details, which clearGuestinfo blanks.
     */
    public static final String CONTACT_NUMBER = "contactnumber";
    public static final String LAST_NAME = "lastname";
    public static final String EMAIL_ADDRESS = "emailaddress";
    public static final String IS_OLO_GUEST = "isguest";
    /**
     * Preference key of the basket item count kept by saveBasketProductListCount and read by
     * getBasketProductListCount.
     */
    public static final String BASKET_PRODUCT_LIST_COUNT = "BasketProductListCount";
    public static final String FIRST_NAME = "firstname";
    /**
     * Last watcher created by ellipsizeTextWatcher.
     */
    private static TextWatcher ellipsizeTextWatcher;
    /**
     * Check box row of the current fingerprint sheet, restyled when the box is toggled.
     */
    private static RelativeLayout checkboxLayout;

    /**
     * Stores a long under the key with commit; getDateToPrefs returns 0 when nothing was saved.
     */
    public static void saveDateToPrefs(Context activity, String key, long value)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getDateToPrefs(Context activity, String key)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        return pref.getLong(key, 0);
    }

    /**
     * Parses date with the pattern in the default locale into a Calendar; text that does not match
     * returns null after the stack trace is printed.
     */
    public static Calendar getCalender(String date, String pattern)
    {
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
            return calendar;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the drawable id named after the file name (without extension) at the end of the path.
     */
    public static int getDrawableResourceID(Context context, String path)
    {
        Resources resources = context.getResources();
        String[] pathParts = path.split(File.separator);
        int pathPartCount = pathParts.length;
        String[] nameParts = null;
        String fileName;
        if (pathPartCount > 1)
        {
            fileName = pathParts[pathPartCount - 1];
        }
        else
        {
            fileName = null;
        }
        int namePartCount;
        if (fileName != null)
        {
            nameParts = !TextUtils.isEmpty(fileName) ? fileName.split("\\.") : new String[0];
            namePartCount = nameParts.length;
        }
        else
        {
            namePartCount = 0;
        }
        // For images/icons/logo.png the file part is logo.png and the lookup uses logo; for
        // a/logo.v2.png only the first dot-separated part, logo, is used. A path with no
        // separator, or a file name with no dot, falls back to an empty name.
        return resources.getIdentifier(namePartCount > 1 ? nameParts[0] : "", "drawable", context.getPackageName());
    }

    /**
     * Builds, without showing, an indeterminate dialog whose cancellation calls cancel(true) on
     * forTask, which may interrupt the task's background thread.
     */
    public static ProgressDialog showProgressDialog(Context context, int titleResourceId,
                                                    int messageResourceId, final AsyncTask<?, ?, ?> forTask)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(titleResourceId);
        progressDialog.setMessage(context.getString(messageResourceId));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                forTask.cancel(true);
            }
        });
        return progressDialog;
    }

    /**
     * Without Signin_refresh and design1 the platform toast is shown; with either flag a custom
     * layout at 220 of 255 opacity, in the primary font when that asset exists, is shown at the
     * bottom offset 60 pixels upwards.
     */
    public static Toast showToast(Activity activity, String message, boolean isLongDuration)
    {
        Toast toast = new Toast(activity);
        boolean isSignInRefreshEnabled = activity.getResources().getBoolean(R.bool.is_Signin_refresh_enabled);
        boolean isDesign1Enabled = activity.getResources().getBoolean(R.bool.is_design1_enabled);
        if (!isSignInRefreshEnabled && !isDesign1Enabled)
        {
            if (isLongDuration)
            {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root));
            layout.getBackground().setAlpha(220);

            AssetManager am = activity.getResources().getAssets();

            TextView text = (TextView) layout.findViewById(R.id.tvtoast);
            String primaryFont = activity.getResources().getString(R.string.primary_font);
            text.setText(message);
            if (!TextUtils.isEmpty(primaryFont))
            {
                try
                {
                    if (assetExists(am, primaryFont))
                    {

                        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), primaryFont);
                        text.setTypeface(typeFace);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
            toast.setGravity(Gravity.BOTTOM, 0, 60);
            if (isLongDuration)
            {

                toast.setDuration(Toast.LENGTH_LONG);
            }
            else
            {

                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.setView(layout);
            toast.show();
            return toast;

        }
        return toast;
    }

    /**
     * Opens the asset only to test that it exists, and closes it; a missing asset throws.
     */
    public static boolean assetExists(AssetManager am, String name) throws IOException
    {
        am.open(name).close();
        return true;
    }

    /**
     * Reorders views like orderFields but places spinners by <name>Wrapper and every other field
     * by <name>_lay, without the birthmonth swap; removeView only detaches direct children of
     * parent.
     */
    public static void signUpOrderFields(Activity activity, int fieldListResourceId, int parentResourceId,
                                         List<String> spinners)
    {
        ViewGroup parent = (ViewGroup) activity.findViewById(parentResourceId);
        String fieldOrder = activity.getString(fieldListResourceId);
        if ((fieldOrder != null) && (fieldOrder.trim().length() > 0))
        {
            String[] fieldOrderArray = fieldOrder.split(",");
            int fieldIndex = 0;
            for (String field : fieldOrderArray)
            {
                field = field.trim();
                if (spinners.contains(field))
                {
                    field = field + "Wrapper";
                }
                else
                {
                    field = field + "_lay";
                }
                int resourceId = activity.getResources().getIdentifier(field, "id", activity.getPackageName());
                if (resourceId > 0)
                {
                    View view = activity.findViewById(resourceId);
                    parent.removeView(view);
                    parent.addView(view, fieldIndex);
                    fieldIndex++;
                }
            }
        }
    }


    /**
     * Sets up the home button of the bottom bar according to the saved tab preference.
     *
     * @param activity
     * @param isTabEnabled
     */
    public static void tab_Preferences(final Activity activity, final boolean isTabEnabled)
    {
        Button accountBtn = (Button) activity.findViewById(R.id.accountbtn);
        accountBtn.setVisibility(View.GONE);
        Button homeBtn = (Button) activity.findViewById(R.id.homebtn);
        homeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Routes by the stored tab_pref: 1 goes to HomeScreen with Signin_refresh on or
                // SocialLogin otherwise, 2 to AddCard and 4 to ResetPassword; 3 or no value takes
                // the HomeScreen or SocialLogin route, and any other number starts nothing. A
                // non-numeric value makes parseInt throw.
                if (AppUtil.getStringToPrefs(activity, "tab_pref") != null)
                {
                    String preference = AppUtil.getStringToPrefs(activity, "tab_pref");
                    int pref = Integer.parseInt(preference);
                    if (pref != 3)
                    {
                        switch (pref)
                        {
                        case 1:
                            if ((activity.getResources().getBoolean(R.bool
                                    .is_Signin_refresh_enabled)))
                            {
                                activity.startActivity(new Intent(activity, HomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                            }
                            else
                            {
                                activity.startActivity(new Intent(activity, SocialLogin.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                            }
                            break;
                        case 2:
                            activity.startActivity(new Intent(activity, AddCard.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            break;
                        case 3:
                            activity.startActivity(new Intent(activity, Enroll.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            break;
                        case 4:
                            activity.startActivity(new Intent(activity, ResetPassword.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            break;

                        }
                    }
                    else
                    {
                        if ((activity.getResources().getBoolean(R.bool
                                .is_Signin_refresh_enabled)))
                        {
                            activity.startActivity(new Intent(activity, HomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                        }
                        else
                        {
                            activity.startActivity(new Intent(activity, SocialLogin.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                        }
                    }
                }
                else
                {
                    if ((activity.getResources().getBoolean(R.bool
                            .is_Signin_refresh_enabled)))
                    {
                        activity.startActivity(new Intent(activity, HomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                    }
                    else
                    {
                        activity.startActivity(new Intent(activity, SocialLogin.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                    }
                }

                // With isTabEnabled the current screen is finished after the click, whether or not
                // a target was started.
                if (isTabEnabled)
                {
                    activity.finish();
                }
            }
        });

    }

    /**
     * Adds the bottom bar into the given layout and wires its buttons. The location button saves
     * this screen's tabPreferences as tab_pref, which tab_Preferences later reads, and opens map,
     * details or list according to locations_tab. One extra button is shown, by precedence:
     * third-party SSO, then OLO SSO, then the embedded browser.
     */
    public static void tab_UI(final Activity activity, String tabPreferences, int id)
    {
        final String Preference = tabPreferences;

        final LinearLayout linearlayout = (LinearLayout) activity.findViewById(id);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup ParentView = (ViewGroup) activity.findViewById(R.id.bottombar);
        View bottomBar = inflater.inflate(R.layout.bottombar, ParentView, true);
        // Padding is in raw pixels, 5 at the top and bottom.
        bottomBar.setPadding(0, 5, 0, 5);
        bottomBar.setVisibility(View.VISIBLE);
        linearlayout.addView(bottomBar);

        Button homeBtn = (Button) activity.findViewById(R.id.homebtn);
        homeBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                activity.startActivity(new Intent(activity, SocialLogin.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        Button accountBtn = (Button) activity.findViewById(R.id.accountbtn);
        accountBtn.setVisibility(View.GONE);

        Button locationBtn = (Button) activity.findViewById(R.id.locationbtn);
        locationBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                AppUtil.saveStringToPrefs(activity, "tab_pref", Preference);
                String preference = getStringToPrefs(activity, "locations_tab");
                // locations_tab 2 opens the map, 3 the details screen, and anything else,
                // including no value, the list.
                if ("2".equals(preference))
                {

                    activity.startActivity(new Intent(activity, LocationsMap.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                }
                else if ("3".equals(preference))
                {

                    activity.startActivity(new Intent(activity, LocationsDetails.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                }
                else
                {
                    activity.startActivity(new Intent(activity, LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                }

            }
        });

        Button EmbededBtn = (Button) activity.findViewById(R.id.embeddedbrowserbtn);
        Boolean EmbededBrowser = activity.getResources().getBoolean(R.bool.embedded_browser_enabled);
        Button oloSsoBtn = (Button) activity.findViewById(R.id.olossobtn);
        if (activity.getResources().getBoolean(R.bool.is_third_party_sso_enabled))
        {
            Button btnThirdPartySso = (Button) activity.findViewById(R.id.btnThirdPartySso);
            btnThirdPartySso.setVisibility(View.VISIBLE);
            btnThirdPartySso.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The literal text null passed as the redirect value is non-empty, so
                    // validation depends on the model's URLs and client id; an icon position that
                    // does not parse gives -1 from parseInt.
                    String iconPosition = activity.getResources().getString(R.string.bottom_bar_third_party_sso_index_position);
                    int position = AppUtil.parseInt(iconPosition);
                    MultiThirdPartySSOModel multiThirdPartySSOModel = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(position);
                    if (AppUtil.validateOloUrl(activity, true, activity.getResources().getBoolean(R.bool.is_third_party_sso_enabled),
                            multiThirdPartySSOModel.getLoggedUrl(), multiThirdPartySSOModel.getNonLoggedUrl(), "null", multiThirdPartySSOModel.getClientId()))
                    {
                        Intent i = new Intent(activity, OloSSO.class);
                        i.putExtra("MultiThiredParySsoApiPositionArg", position);
                        activity.startActivity(i);
                    }

                }
            });

        }
        else if (Boolean.valueOf(activity.getResources().getBoolean(R.bool.is_olo_configuration_enabled)))
        {

            oloSsoBtn.setVisibility(View.VISIBLE);
            oloSsoBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String oloLoggedinUrl = activity.getResources().getString(R.string.olo_loggedin_url);
                    String oloNonLoggedInUrl = activity.getResources().getString(R.string.olo_non_loggedin_url);
                    String oloRedirectUrl = activity.getResources().getString(R.string.olo_redirect_uri);
                    String oloSsoClientId = activity.getResources().getString(R.string.olo_sso_client_id);
                    // tab_pref is saved only once the OLO configuration validates.
                    if (AppUtil.validateOloUrl(activity, true, activity.getResources().getBoolean(R.bool.is_olo_configuration_enabled), oloLoggedinUrl, oloNonLoggedInUrl, oloRedirectUrl, oloSsoClientId))
                    {
                        AppUtil.saveStringToPrefs(activity, "tab_pref", Preference);
                        Intent i = new Intent(activity, OloSSO.class);
                        activity.startActivity(i);
                    }
                }
            });

        }
        else if (EmbededBrowser)
        {
            EmbededBtn.setVisibility(View.VISIBLE);
            EmbededBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    AppUtil.saveStringToPrefs(activity, "tab_pref", Preference);

                    URLValidation urlValidation = new URLValidation(activity);


                    // With multi-SSO configured the MultiSSO screen opens without URL validation;
                    // otherwise EmbeddedBrowser opens only if URLValidation accepts the URL.
                    if (Boolean.valueOf(activity.getResources().getBoolean(R.bool.is_multisso_configured)))
                    {
                        Intent i = new Intent(activity, MultiSSO.class);
                        activity.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                    }
                    else if (urlValidation.validateUrl())
                    {
                        Intent i = new Intent(activity, EmbeddedBrowser.class);
                        activity.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                    }


                }

            });

        }

    }

    /**
     * Returns -1 for null or non-numeric text, which callers see the same way as a parsed -1.
     */
    public static int parseInt(String value)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException | NullPointerException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Stored under AUTO_INTERVAL with apply; getAutoInterValTime returns 0 until a value is saved.
     */
    public static void saveAutoInterValTime(Context context, long autoInterVaTime)
    {
        saveLongToPrefs(context, AUTO_INTERVAL, autoInterVaTime);
    }

    public static void saveLongToPrefs(Context activity, String key, long value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();

    }

    public static long getAutoInterValTime(Context context)
    {
        return getLongToPrefs(context, AUTO_INTERVAL);
    }

    public static long getLongToPrefs(Context activity, String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        long value = sharedPreferences.getLong(key, 0);
        return value;
    }

    /**
     * Blanks BasketID and basketCost, sets the item count to 0 and, through
     * clearBasketProductListCount, also blanks the guest details.
     */
    public static void clearOloBasket(Context context)
    {
        saveStringToPrefs(context, "BasketID", "");
        saveStringToPrefs(context, "basketCost", "");
        clearBasketProductListCount(context);
    }

    /**
     * Writes blank strings instead of removing the keys, so getStringToPrefs afterwards returns a
     * blank value rather than null.
     */
    public static void clearGuestinfo(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        saveStringToPrefs(context, FIRST_NAME, "");
        saveStringToPrefs(context, LAST_NAME, "");
        saveStringToPrefs(context, EMAIL_ADDRESS, "");
        saveStringToPrefs(context, CONTACT_NUMBER, "");
    }

    /**
     * Resets the item count and the guest details together.
     */
    public static void clearBasketProductListCount(Context context)
    {
        AppUtil.saveBasketProductListCount(context, 0);
        AppUtil.clearGuestinfo(context);

    }

    public static void saveBasketProductListCount(Context activity, int value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AppUtil.BASKET_PRODUCT_LIST_COUNT, value);
        editor.apply();
    }

    public static int getBasketProductListCount(Context activity)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int value = sharedPreferences.getInt(AppUtil.BASKET_PRODUCT_LIST_COUNT, 0);
        return value;
    }


    /**
     * Validates the URL configuration of an SSO integration.
     *
     * @param activity
     * @param iswhitespace
     * @param confEnable
     * @param oloLoggedinUrl
     * @param oloNonLoggedInUrl
     * @param oloRedirectUrl
     * @param oloSsoClientId
     * @return true if the integration is enabled and every value is set
     */
    public static boolean validateOloUrl(Activity activity, boolean iswhitespace, boolean confEnable, String oloLoggedinUrl, String oloNonLoggedInUrl, String oloRedirectUrl, String oloSsoClientId)
    {
        if (confEnable)
        {


            // Every value must be non-null, since isEmpty is called on each; with iswhitespace set
            // a failing check also shows the Invalid Configuration toast. A disabled configuration
            // returns false without a toast.
            if (!oloLoggedinUrl.isEmpty() && !oloNonLoggedInUrl.isEmpty() && !oloNonLoggedInUrl.isEmpty() && !oloRedirectUrl.isEmpty() && !oloSsoClientId.isEmpty())
            {
                return true;
            }
            else
            {
                if (iswhitespace)
                {
                    AppUtil.showToast(activity, "Invalid Configuration for Olo", false);
                }

                return false;
            }

        }
        else
        {
            return false;

        }


    }

    /**
     * Upserts the coordinates under the fixed LAST_ME key, so only one last position is kept;
     * getMyLastLocation reads it back.
     */
    public static void updateMyLocation(Context context, double mLattitude, double mLongitude)
    {
        AppDatabase internalStorage = new AppDatabase(context);
        internalStorage.updateOrInsertLocation("LAST_ME", mLattitude, mLongitude);
        internalStorage.close();

    }

    public static Location getMyLastLocation(Context context)
    {

        AppDatabase internalStorage = new AppDatabase(context);
        Location myLastLocation = internalStorage.getLocation("LAST_ME");
        internalStorage.close();
        return myLastLocation;
    }

    /**
     * Returns the freshest known location from GPS, network or the stored last location.
     */
    public static Location getBestLocation(Context context, LocationManager locationManager)
    {
        Location bestLocation = null;
        Location location;
        // Both the fine and the coarse location permission are required before a provider is
        // asked; without them both provider readings stay null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        else
        {
            location = null;
        }
        // A fix less than 20 minutes old is returned at once, so a fresh GPS fix always wins over
        // the network provider.
        if (!locationTooOld(location))
        {
            return location;
        }
        // locationIsOlder with a null first argument is always true, so the GPS reading, even a
        // null one, becomes the first candidate.
        if (locationIsOlder(null, location))
        {
            bestLocation = location;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (!locationTooOld(location))
        {
            return location;
        }
        if (locationIsOlder(bestLocation, location))
        {
            bestLocation = location;
        }
        // Worked case: GPS 25 minutes old, network 30 and stored 22. The network fix is older than
        // GPS, so GPS stays best; the stored fix is newer than GPS and is returned.
        Location myLastLocation = getMyLastLocation(context);
        if (!locationTooOld(myLastLocation))
        {
            return myLastLocation;
        }
        if (locationIsOlder(bestLocation, myLastLocation))
        {
            return myLastLocation;
        }
        return bestLocation;
    }

    /**
     * True when location's fix time is earlier than otherLocation's. A null first argument counts
     * as older than anything, and a null second argument as older than any non-null first.
     */
    public static boolean locationIsOlder(Location location, Location otherLocation)
    {
        if (location == null)
        {
            return true;
        }
        if (otherLocation == null)
        {
            return false;
        }
        return location.getTime() < otherLocation.getTime();
    }

    // a location older than 20 minutes is considered stale
    public static boolean locationTooOld(Location location)
    {
        if (location == null)
        {
            return true;
        }
        return new Date().getTime() - location.getTime() > 1200000L;
    }

    /**
     * Message of the dialog that confirms deleting the saved card on the reload screen.
     */
    public static final String deleteCardMessage = "Do you want to delete this saved card?";

    /**
     * Set by the enrolment flow when it already holds the new user's information; null otherwise.
     */
    private static UserInformation enrollUserInfo;

    public static UserInformation getEnrollUserInfo()
    {
        return enrollUserInfo;
    }

    /**
     * Opens the user's mail app with the given recipients, subject and body. Without a mail app a
     * toast says so.
     */
    public static void sendEmail(Activity activity, String[] to, String[] cc, String subject, String body)
    {
        // ACTION_SENDTO with a mailto: URI restricts the choice to mail apps; a null cc leaves the
        // copy field out.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        if (cc != null)
        {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, "No email app found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the chosen amount field or button as selected and gives the others their plain,
     * unselected look; the caller then colours the selected one.
     */
    public static void editTextBackground(View selected, View... others)
    {
        // The selected view's background is left to the caller; every other view also gets black
        // text when it is a TextView, which includes EditText and Button.
        selected.setSelected(true);
        for (View other : others)
        {
            other.setSelected(false);
            other.setBackgroundResource(R.drawable.input_field_bg);
            if (other instanceof TextView)
            {
                ((TextView) other).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Age on the given day, for a birth date "M-d-yyyy" and a day "yyyy-M-d": element 0 holds the
     * months past the last birthday, element 1 the full years. Dates that do not parse give 0 and 0.
     */
    public static String[] calculateAgeAudit(String birthDate, String onDay)
    {
        Calendar birth = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        try
        {
            // SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll
            // over into the next year instead of failing.
            birth.setTime(new SimpleDateFormat("M-d-yyyy", Locale.US).parse(birthDate));
            day.setTime(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(onDay));
        }
        catch (ParseException e)
        {
            return new String[]{"0", "0"};
        }
        // Worked case: birth 3-15-1990 and day 2024-3-10 give 34 times 12 plus 0, 408 months,
        // minus one because the 10th is before the 15th, so 407, returned as 11 and 33. A birth
        // date after the day gives negative values; 5 months ahead on the same day gives -5 and 0.
        int months = (day.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + day.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (day.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
        {
            months--;
        }
        return new String[]{String.valueOf(months % 12), String.valueOf(months / 12)};
    }

    /**
     * Where a user goes once the third-party page has loaded after enrolment: one who came from
     * sign-in or Facebook goes home, a new user to the welcome screen. The loaded page's state
     * travels as "loadWebview".
     */
    public static void gotoHomePage(Activity activity, boolean fromSignIn, boolean fromFacebook, Bundle result)
    {
        Resources resources = activity.getResources();
        Intent intent;
        if (!fromSignIn && !fromFacebook)
        {
            intent = new Intent(activity, Welcome.class);
        }
        else if (resources.getBoolean(R.bool.is_home_screen_enabled))
        {
            // With the order-takeout drawer or design1, the home action is started instead, and
            // result is not passed on.
            if (resources.getBoolean(R.bool.order_takeout_navigation_drawer_enable) || resources.getBoolean(R.bool.is_design1_enabled))
            {
                navigateHomeScreen(activity);
                activity.finish();
                return;
            }
            intent = new Intent(activity, Home.class);
        }
        else
        {
            intent = new Intent(activity, Balance.class);
        }
        activity.startActivity(intent.putExtra("loadWebview", result));
        activity.finish();
    }
}
