/*
 * JavaScript interface for a CSWebView. The page calls the @JavascriptInterface methods, which act
 * on the user session, location services, preferences, cookies and delegates, and answer through
 * respond. respond wraps each result in a JSON envelope and posts a NativeResponseTask to webView,
 * which calls the page's nativeResponse. Calls that start asynchronous work first subscribe a
 * one-shot subscriber to the matching event-bus type, then start the work and reply "Started"
 * right away; the subscriber sends the second, final reply. The constructor sets only hostView, so
 * webView must be assigned before any reply is sent.
 */
package com.elvetro.sdk;

import android.content.Context;
import android.location.Location;
import android.webkit.JavascriptInterface;

import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.util.ErrorCodeResolver;
import com.elvetro.sdk.util.Logger;
import com.google.gson.Gson;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class WebBridge {
    /**
     * Target of every reply; respond posts to it, and the constructor does not set it.
     */
    CSWebView webView;
    private Context mContext;
    /**
     * Owning view: it holds the per-call subscriptions, the login and analytics delegates, and the
     * Context used for location requests.
     */
    final CSWebView hostView;

    public WebBridge(CSWebView webView, Context context) {
        hostView = webView;
        mContext = context;
    }

    /**
     * Returns true when the call may go ahead; otherwise it sends a failed reply and returns
     * false. Invalid API keys (1002) are checked before a missing user (1001), so when both apply
     * the page sees 1002. With requireUser false, the tracking-id check is skipped.
     */
    private boolean checkSession(boolean requireUser, String methodName) {
        String message = null;
        String code = null;

        CSUserSession session = CSUserSession.getInstance();
        CSSessionState state = session.getState();
        if (state == CSSessionState.InvalidAuth) {
            message = "Invalid API Keys";
            code = "1002";
        } else if (requireUser && session.getTrackingIdentifier() == null) {
            message = "No User logged in";
            code = "1001";
        } else {
            return true;
        }

        respond(methodName, false, null, message, code, null);
        return false;
    }

    /**
     * The envelope always has method_name and success, the latter as the string "true" or "false".
     * info_msg, error_msg, error_code and response_dict are added only when they are non-null. For
     * example, respond("x", false, null, "bad", "1001", null) gives
     * {"method_name":"x","success":"false","error_msg":"bad","error_code":"1001"}, in whatever key
     * order the HashMap yields.
     */
    public final void respond(String methodName, boolean status, String message, String error, String errorCode, HashMap<String, Object> response) {
        HashMap<String, Object> realResponse = new HashMap<String, Object>();
        realResponse.put("method_name", methodName);
        realResponse.put("success", status ? "true" : "false");
        if (message != null) {
            realResponse.put("info_msg", message);
        }
        if (error != null) {
            realResponse.put("error_msg", error);
        }
        if (errorCode != null) {
            realResponse.put("error_code", errorCode);
        }
        Gson gson = new Gson();
        if (response != null) {
            realResponse.put("response_dict", response);
        }
        String json = gson.toJson(realResponse);
        // JavascriptInterface methods are called on a background thread, while WebView calls
        // belong on the view's thread, so the JavaScript call is posted rather than run here.
        webView.post(new NativeResponseTask(this, json));
    }

    @JavascriptInterface
    public final void enableDebug() {
        CSWebView.setWebContentsDebuggingEnabled(true);
    }

    @JavascriptInterface
    public final void disableDebug() {
        CSWebView.setWebContentsDebuggingEnabled(false);
    }

    @JavascriptInterface
    public final void showSettings() {
        CSWebView.openLocationSettings(hostView, webView);
    }

    @JavascriptInterface
    public final void clearRequestContext() {
        // Clears the stored context without sending any reply.
        webView.setRequestContext(null);
    }

    @JavascriptInterface
    public final void getRequestContext() {
        // When no context is set, an empty map is sent rather than leaving response_dict out.
        HashMap<String, Object> map = webView.getRequestContext();
        if (map == null) {
            map = new HashMap<String, Object>();
        }
        respond("getRequestContext", true, null, null, null, map);
    }

    /**
     * Fills lat_lng from the last entry of the pending location report, or else from the
     * provider's last known fix. It then adds sdk_version, is_tracking as "1" or "0",
     * location_status and, when a user is logged in, tid. If no coordinates were found, the reply
     * is left to ConfigLocationResponder, which completes this same map after a fresh lookup.
     */
    @JavascriptInterface
    public final void getConfig() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String latLng;
        int locCount;

        ADData data = LocationWatcher.getInstance().buildReportData();
        if (data == null)
            locCount = 0;
        else
            locCount = data.locations.size();
        if (locCount > 0) {
            LocationReport.Location loc = data
                    .locations.get(locCount - 1);
            // %s prints each value's own string form, unlike the six-decimal %f the location
            // responders use.
            latLng = String.format("%s,%s", loc.lat, loc.lng);
            map.put("lat_lng", latLng);
        } else {
            Location loc = LocationProvider.getLastLocation();
            if (loc != null) {
                latLng = String.format("%s,%s", loc.getLatitude(), loc.getLongitude());
                map.put("lat_lng", latLng);
            }
        }

        CSUserSession.getInstance();
        map.put("sdk_version", CSUserSession.getSDKVersion());
        map.put("is_tracking", CSUserSession.getInstance().isTracking() ? "1" : "0");
        // Only codes 3 or 2 are sent from here; UNDETERMINED's 0 is never chosen by this method.
        LocationStatus locationStatus = (ErrorCodeResolver.isLocationEnabled()) ? LocationStatus.LOCATION_ENABLED
                : LocationStatus.LOCATION_DISABLED;
        map.put("location_status", locationStatus.code);

        String tid = CSUserSession.getInstance().getTrackingIdentifier();
        if (tid != null) {
            map.put("tid", tid);
        }

        // If neither source gave coordinates, no reply is sent now; it arrives once the location
        // request ends, with either lat_lng or location_error.
        Object knownLatLng = map.get("lat_lng");
        if (knownLatLng == null) {
            LocationProvider provider = new LocationProvider(hostView.getContext());
            provider.requestLocation(new ConfigLocationResponder(this, map));
        } else {
            respond("getConfig", true, null, null, null, map);
        }
    }

    /**
     * tid is added only when a user is logged in. store_ids_to_notify is added only while tracking
     * and when the set is not empty, as the Set's toString such as "[12, 40]" rather than a JSON
     * array. The reply is always a success, possibly with an empty map.
     */
    @JavascriptInterface
    public final void getStoreOpsToNotify() {
        HashMap<String, Object> map = new HashMap<String, Object>();

        String tid = CSUserSession.getInstance().getTrackingIdentifier();
        if (tid != null) {
            map.put("tid", tid);
            if (CSUserSession.getInstance().isTracking()) // filter only if tracking
            {
                Set<String> storeIds = CSUserSession.getInstance().getSitesToNotifyMonitoringSessionUserOfArrival();
                if (storeIds.size() > 0) {
                    map.put("store_ids_to_notify", storeIds.toString());
                }
            }
        }

        respond("getStoreOpsToNotify", true, null, null, null, map);

    }

    @JavascriptInterface
    public final void getCurrentLocation() {
        // begin a location request
        LocationProvider provider = new LocationProvider(hostView.getContext());
        // The reply is sent later by LocationResponder, on success or on error.
        provider.requestLocation(new LocationResponder(this));
    }

    /**
     * Replies under method_name "disableLogging", which differs from this method's own name.
     */
    @JavascriptInterface
    public final void disableCVSLogging() {
        Logger.disableLogging();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("status", "success");
        String methodName = "disableLogging";
        respond(methodName, true, null, null, null, map);
    }

    @JavascriptInterface
    public final void enableCVSLogging() {
        // Replies under method_name "enableLogging".
        Logger.enableLogging();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("status", "success");
        String methodName = "enableLogging";
        respond(methodName, true, null, null, null, map);
    }

    /**
     * Expects a JSON object whose first entry maps a store id to a site csin: {"S1":"C9"} gives
     * storeId S1 and siteCsin C9. Any further entries are ignored, and HashMap iteration order
     * decides which entry counts as first.
     */
    @JavascriptInterface
    public final void trackStore(String jsonData) {

        if (!checkSession(true, "trackStore")) {
            return;
        }
        String storeId = null;
        String siteCsin = null;
        HashMap map = null;

        java.lang.reflect.Type type = new TrackStoreTypeToken(this).getType();
        Gson gson = new Gson();
        // Gson returns null for null or empty input, which the fallback below turns into an empty
        // map.
        map = gson.fromJson(jsonData, type);
        if (map == null) {
            map = new HashMap();
        }

        if (!map.isEmpty()) {
            storeId = (String) map.keySet().iterator().next();
            if (storeId != null) {
                siteCsin = map.get(storeId).toString();
            }
        }
        // The subscriber is registered before the trip starts and keeps this same map; it later
        // overwrites status when START_TRIP arrives.
        TrackStoreSubscriber trackStoreSubscriber = new TrackStoreSubscriber(this, map);
        this.hostView.trackStoreSubscription = MobileSession.getMobileSession().getEventBus
                ().getObservable(Path.USER, Type.START_TRIP).subscribe(trackStoreSubscriber);

        String message;

        new StringBuilder("RADLOG : trackStore ").append(storeId).append(" orders ").append(siteCsin);

        // A missing id or csin still gives a reply with success true; only status and the message
        // show that no trip was started.
        if (storeId != null && siteCsin != null) {
            CSUserSession.getInstance().startTripToSiteWithIdentifier(storeId, siteCsin);
            message = "started tracking store";
            map.put("status", "Started");
        } else {
            message = "did not start tracking store";
            map.put("status", "Failure");
        }

        String methodName = "trackStore";
        respond(methodName, true, message, null, null, map);
    }


    @JavascriptInterface
    public final void notifyAssociate(String storeId) {
        // Unlike the other session calls, this does not use checkSession. With no user, or with a
        // null storeId, it returns without sending any reply.
        if( CSUserSession.getInstance().getTrackingIdentifier() == null){ // no tracking identifier registered yet
            return;
        }
        if( storeId == null){
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        String key = "storeops_notified_at_store";
        map.put(key, storeId);

        // The map already holds the store id, so the subscriber's later reply also carries it.
        NotifyAssociateSubscriber notifyAssociateSubscriber = new NotifyAssociateSubscriber(this, map);
        this.hostView.notifyAssociateSubscription = MobileSession.getMobileSession().getEventBus
                ().getObservable(Path.USER, Type.NOTIFY_MONITORING_SESSION_USER).subscribe(notifyAssociateSubscriber);

        String message;
        String methodName = "notifyAssociate";
        CSUserSession.getInstance().notifyMonitoringSessionUserOfArrivalAtSite(new CSSite(storeId));
        message = "started to notify store ops";
        map.put("status", "Started");
        respond(methodName, true, message, null, null, map);
    }

    @JavascriptInterface
    public final void stopAllTracking() {

        if (!checkSession(true, "stopAllTracking")) {
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();

        StopAllTrackingSubscriber stopAllTrackingSubscriber = new StopAllTrackingSubscriber(this, map);
        this.hostView.stopAllTrackingSubscription = MobileSession.getMobileSession().getEventBus
                ().getObservable(Path.USER, Type.COMPLETE_ALL_TRIPS).subscribe(stopAllTrackingSubscriber);


        String message;
        // This method_name ends with a space, so it differs from the "stopAllTracking" the
        // subscriber uses and from the name checkSession reports.
        String methodName = "stopAllTracking ";
        CSUserSession.getInstance().completeAllTrips();
        message = "started stopping all tracking";
        map.put("status", "Started");
        respond(methodName, true, message, null, null, map);
    }

    @JavascriptInterface
    public final void stopTracking(String storeId) {

        if (!checkSession(true, "stopTracking")) {
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        // storeId is passed on as given, including null, both into the map and to
        // completeTripToSiteWithIdentifier.
        map.put("storeId", storeId);

        StopTrackingSubscriber stopTrackingSubscriber = new StopTrackingSubscriber(this, map);
        this.hostView.stopTrackingSubscription = MobileSession.getMobileSession().getEventBus
                ().getObservable(Path.USER, Type.COMPLETE_TRIP).subscribe(stopTrackingSubscriber);

        String message;
        String methodName = "stopTracking";
        CSUserSession.getInstance().completeTripToSiteWithIdentifier(storeId, null);
        message = "started stop tracking store";
        map.put("status", "Started");
        respond(methodName, true, message, null, null, map);
    }


    @JavascriptInterface
    public final void login(String tid) {

        // requireUser is false because no user exists yet; only invalid API keys stop a login.
        if (!checkSession(false, "login")) {
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A null or empty tid is left out of the map but is still passed to
        // registerTrackingIdentifier.
        if (tid != null && !tid.isEmpty())
            map.put("tid", tid);

        LoginSubscriber loginSubscriber = new LoginSubscriber(this, map);
        this.hostView.loginSubscription = MobileSession.getMobileSession().getEventBus
                ().getObservable(Path.USER, Type.REGISTER_TRACKING_ID).subscribe(loginSubscriber);

        CSUserSession.getInstance().registerTrackingIdentifier(tid);

        String message;
        // This method_name ends with a space, while LoginSubscriber and checkSession both use
        // "login".
        String methodName = "login ";
        message = "started registering tid";
        map.put("status", "Started");
        respond(methodName, true, message, null, null, map);
    }

    @JavascriptInterface
    public final void logout() {

        if (!checkSession(true, "logout")) {
            return;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();

        LogoutSubscriber logoutSubscriber = new LogoutSubscriber(this, map);
        this.hostView.logoutSubscription = MobileSession.getMobileSession().getEventBus
                ().getObservable(Path.USER, Type.UNREGISTER_TRACKING_ID).subscribe(logoutSubscriber);

        CSUserSession.getInstance().unregisterTrackingIdentifier();

        String message;
        // This method_name ends with a space, while LogoutSubscriber and checkSession both use
        // "logout".
        String methodName = "logout ";
        message = "started unregistering tid";
        map.put("status", "Started");
        respond(methodName, true, message, null, null, map);
    }

    @JavascriptInterface
    public final String readFromDefaults(String key) {
        MobileSession session = MobileSession.getMobileSession();
        if (key == null) {
            return "";
        }
        return session.prefs.getString(key, "");
    }

    @JavascriptInterface
    public final void writeToDefaults(String key, String val) {
        // A null key stores nothing, and a null value is stored as "". apply() commits in memory
        // at once and writes to disk in the background.
        MobileSession session = MobileSession.getMobileSession();
        if (key != null) {
            String value = val == null ? "" : val;
            session.prefs.edit().putString(key, value).apply();
        }
    }

    @JavascriptInterface
    public final void oauthLogin() {
        // Nothing happens, and no reply is sent, when no login delegate is set.
        if (hostView.loginDelegate != null)
            hostView.loginDelegate.csWebViewRequiresOAuthToken();
    }

    @JavascriptInterface
    public final void oauthValidationError(String errorCode) {
        if (hostView.loginDelegate != null)
        {
            // "401" becomes 401; a null or non-numeric code makes Integer.valueOf throw
            // NumberFormatException.
            int code = Integer.valueOf(errorCode);
            hostView.loginDelegate.csWebViewTokenValidationFailedWithErrorCode(code);
        }
    }

 // cookies stuff
    @JavascriptInterface
    public final void storeElvetroCookies()
    {
        // Copies each cookie whose domain matches the host shop.example from the default java.net
        // cookie store into a name-to-value map. The map is saved as JSON under the
        // elvetro-cookies preference. A later cookie with the same name overwrites an earlier one,
        // and nothing is saved when no default handler is set.
        Map<String, String> cookies = new HashMap<String, String>();

    CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
    if (cookieManager != null)
    {
		    CookieStore cookieJar =  cookieManager.getCookieStore();
		    List<HttpCookie> elvetroCookies = cookieJar.getCookies();
		    for (HttpCookie cookie : elvetroCookies) {
		      if (cookie.domainMatches(cookie.getDomain(), "shop.example")) {
		    	  cookies.put(cookie.getName(), cookie.getValue());
		      }
		    }
		    MobileSession session = MobileSession.getMobileSession();
	        String value = new Gson().toJson(cookies);
	        session.prefs.edit().putString("elvetro-cookies", value).apply();
    }
        
    }

    @JavascriptInterface
    public final void clearElvetroCookies()
    {
        // Empties the entire cookie store, not only the shop.example cookies, then calls
        // MobileSession.clearCookies; neither step runs without a default handler and store.
        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        if (cookieManager != null) {
            CookieStore cookieJar = cookieManager.getCookieStore();
            if (cookieJar != null) {
                cookieJar.removeAll();
                MobileSession.getMobileSession().clearCookies();
            }
        }

    }

    @JavascriptInterface
    public final void tagScreen(String screenName)
    {
    	// Forwarded only when an analytics delegate is set; no reply is sent.
    	if (hostView.analyticsDelegate != null)
    		hostView.analyticsDelegate.csWebViewTaggedScreen(screenName);
    }
    
    @JavascriptInterface
    public final void tagEvent(String eventName, String properties)
    {
    	if (hostView.analyticsDelegate != null)
    	{
    		Map<String, String> props = null;
    		if (properties != null)
            {
                // properties must be a JSON object whose values are strings; null properties
                // forwards a null map.
                java.lang.reflect.Type type = new MapTypeToken(this).getType();
                props = new Gson().fromJson(properties, type);
            }
    		hostView.analyticsDelegate.csWebViewTaggedEvent(eventName, props);
    		new StringBuilder("*** tagEvent called : ").append(eventName).append(" properties : ").append(props);
    	}
    }
}
