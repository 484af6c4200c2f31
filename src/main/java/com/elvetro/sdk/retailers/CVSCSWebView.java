/*
 * Web view for the CVS flow that collects customer details through setters and, on loadPage, posts
 * them as a URL-encoded form body to a store endpoint chosen by the session's environment. The
 * setters only store values, so they must run before loadPage for those values to be sent.
 * setRxInfo parses a JSON object into the inherited request context under rxContext, apart from
 * the post.
 */
package com.elvetro.sdk.retailers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.AttributeSet;

import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.CSWebView;
import com.elvetro.sdk.config.CSEnvironment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

@SuppressWarnings("unused")
public class CVSCSWebView extends CSWebView {

    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String extraCareNumber;
    private String crbsCVS;

    public CVSCSWebView(final Context context) {
        super(context);
    }

    public CVSCSWebView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CVSCSWebView(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    public String getCrbsCVS() {
        return crbsCVS;
    }

    public String getEmail() {
        return email;
    }

    public String getExtraCareNumber() {
        return extraCareNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void loadPage() {
        super.loadPage();

        // PRODUCTION selects the first host, and any other environment value, including null, uses
        // the second.
        final String endpoint = (CSUserSession.getInstance().getEnvironment() == CSEnvironment.PRODUCTION ?
                "https://store.example" :
                "https://store-q2.example");

        // Starts with provider=cvs so every later parameter can be appended with a leading
        // ampersand and no separator check.
        final StringBuilder stb = new StringBuilder("provider=cvs");

        final String oauth = super.getOauthToken();

        // Stays 0 if the package lookup fails, and since 0 is skipped below, a failed lookup or a
        // real version code of 0 simply omits app-major-version.
        int versionCode = 0;
        try {
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (oauth != null) {
            stb.append("&oauth-token=" + encodeValue(oauth));
        }

        // Each optional field is appended only when non-null, and an empty string still yields a
        // key with an empty value. For example, firstName "Ann Lee" appends &first-name=Ann+Lee
        // because URLEncoder turns spaces into plus signs.
        if (userId != null) {
            stb.append("&user-id=" + encodeValue(userId));
        }
        if (firstName != null) {
            stb.append("&first-name=" + encodeValue(firstName));
        }
        if (lastName != null) {
            stb.append("&last-name=" + encodeValue(lastName));
        }
        if (email != null) {
            stb.append("&email=" + encodeValue(email));
        }
        if (phone != null) {
            stb.append("&phone=" + encodeValue(phone));
        }
        if (extraCareNumber != null) {
            stb.append("&extracare=" + encodeValue(extraCareNumber));
        }
        if (crbsCVS != null) {
            stb.append("&crbscvs=" + encodeValue(crbsCVS));
        }

        if (versionCode != 0) {
            stb.append("&app-major-version=" + versionCode);
        }
        // The SDK version is appended as is, without encodeValue.
        if (getSDKVersion() != null) {
            stb.append("&sdk-version=" + getSDKVersion());
        }

        final Location location = CSUserSession.getInstance().getCurrentLocation();
        if (location != null) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale, and %f
            // gives six decimals, so 40.7128 and -74.006 become 40.712800,-74.006000.
            stb.append("&current-loc=" + String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude()));
        }

        // The whole query string goes out as the POST body, turned into bytes through
        // EncodingUtils, rather than being appended to the URL.
        postUrl(
                endpoint,
                EncodingUtils.getBytes(stb.toString(), "base64")
        );

    }

    public void setCrbsCVS(final String crbsCVS) {
        this.crbsCVS = crbsCVS;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setExtraCareNumber(final String extraCareNumber) {
        this.extraCareNumber = extraCareNumber;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    /**
     * Returns false and leaves the request context untouched when the JSON is malformed or Gson
     * yields null, as for null input. Otherwise it stores the map and returns true.
     */
    public boolean setRxInfo(final String json) {
        Map<String, Object> rxObjectMap;

        try {
            rxObjectMap = new Gson().fromJson(json, new RxContextTypeToken(this).getType());
        } catch (JsonSyntaxException e) {
            rxObjectMap = null;
        }

        if (rxObjectMap == null) {
            return false;
        }

        HashMap<String, Object> requestContext = getRequestContext();
        // Creates and registers a context map when none exists yet, so the rxContext entry has a
        // map to go into.
        if (requestContext == null) {
            requestContext = new HashMap<String, Object>();
            setRequestContext(requestContext);
        }
        // A later successful call replaces the previous rxContext entry.
        requestContext.put("rxContext", rxObjectMap);
        return true;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    private static String encodeValue(final String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch exists only to
            // satisfy the checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
