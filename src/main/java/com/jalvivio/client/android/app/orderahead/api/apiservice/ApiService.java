/*
 * Builds and queues Volley HTTP requests for one REST backend, with one public method per
 * endpoint. An endpoint method joins ApiBase URL parts, adds query parameters through
 * buildSanitizedRequest, may store a form body in the shared params field with setParams, and then
 * calls one of the low-level builders. Each builder wraps a StringRequest or JsonObjectRequest
 * with a ResponseListener and ErrorListener bound to this instance's NetworkListener and a tag. It
 * then attaches a DefaultRetryPolicy and adds the request to the RequestManager that initialize
 * fetches from the constructors. Server answers arrive only through those listener callbacks,
 * never through the boolean the endpoint methods return.
 */
package com.jalvivio.client.android.app.orderahead.api.apiservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.orderahead.api.R;
import com.jalvivio.client.android.app.orderahead.api.helper.CacheNotFoundException;
import com.jalvivio.client.android.app.orderahead.api.helper.Utils;
import com.jalvivio.client.android.app.orderahead.api.listeners.ErrorListener;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.listeners.ResponseListener;
import com.jalvivio.client.android.app.orderahead.api.model.AddOdOrderItems;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.api.model.OdOrderOptions;
import com.jalvivio.client.android.app.orderahead.api.model.OdOrderValues;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Responsible for handling request and section for sending request to remote server.
 */
public class ApiService {
    /**
     * Read in this class only by initialize, which hands its application context to
     * RequestManager.getInstance; the offline branch of makeJSONObjectPutRequest takes its context
     * from BaseAndroidApp instead.
     */
    Context context;
    /**
     * Passed into the ResponseListener and ErrorListener that each builder creates, using whatever
     * value the field holds when the request is built. The two-argument constructor leaves it
     * null, and there is no setter for it in this class; only the offline branch of
     * makeJSONObjectPutRequest checks it for null before use.
     */
    private NetworkListener networkListener;
    /**
     * Assigned by initialize. The request builders, getImageLoader and getCache dereference it
     * without a null check; only cancelRequest and makeTitleRequest test it first.
     */
    private RequestManager requestManager;
    /**
     * retryTimeoutMs is the starting timeout for every DefaultRetryPolicy built here. With
     * Volley's defaults of one retry and a backoff multiplier of 1, a request that times out after
     * 50000 ms is tried once more with the timeout grown by 50000 × 1 to 100000 ms, so a caller
     * may wait roughly 150 seconds before the error listener fires.
     */
    private static int retryTimeoutMs = 50000, longTimeoutMs = 100000;
    /**
     * params is shared by every form-body request this instance builds. Each form builder takes the
     * map that is set when it builds the request, so a later setParams on the same instance does
     * not change what an earlier queued POST, PUT or DELETE sends. The map also stays set after a request, so a later
     * form request whose builder never calls setParams sends whatever map was last set.
     */
    private HashMap<String, String> params;
    /**
     * Used in this class only as the cancelRequest fallback when that method is given a null tag;
     * the builders tag requests with the tag passed to them, not with this field.
     */
    private String tagName = null;

    /**
     * public constructor with parameter to send to used for initializing
     *
     * @param context         - activity context
     * @param networkListener - listener notified of responses and errors
     * @param tagName         - tag used when cancelling requests
     */
    public ApiService(Context context, NetworkListener networkListener, String tagName) {
        this.context = context;
        this.tagName = tagName;
        // A null argument leaves the field at its default null, the same state the two-argument
        // constructor produces.
        if (networkListener != null) {
            this.networkListener = networkListener;
        }
        // initialize reads this.context, so it has to come after the assignment above; run earlier
        // it would throw NullPointerException.
        initialize();
    }

    /**
     * public constructor with parameter to send to used for initializing
     *
     * @param context         - activity context
     * @param tagName         - tag used when cancelling requests
     */
    public ApiService(Context context, String tagName) {
        this.context = context;
        this.tagName = tagName;
        // Same order as the other constructor, context first and then initialize. No
        // NetworkListener is assigned on this path, so every listener this instance builds
        // receives null.
        initialize();
    }

    /**
     * Get auth headers
     *
     * @return auth header map
     */
    static Map getAuthorizationHeaders() {
        Map<String, String> headers = new HashMap<>();
        // NO_WRAP yields the Base64 text on one line with no trailing newline; Base64.DEFAULT
        // would add a line break, which would end the header value early. getBytes uses the
        // platform default charset, UTF-8 on Android.
        String base64EncodedCredentials =
                Base64.encodeToString(
                        "API_USERNAME:API_PASSWORD".getBytes(),
                        Base64.NO_WRAP);
        // The value is "Basic " followed by the encoded pair. A new map is created on each call,
        // so the headers handed to one request are not shared with another.
        headers.put("Authorization", "Basic " + base64EncodedCredentials);
        return headers;
    }

    /**
     * Make string get request open dining.
     *
     * @param requestUrl the request url
     */
    public void makeStringGetRequestOpenDining(final String requestUrl, final String tag) {
        // replaceAll takes a regular expression, here a single space, so only spaces become %20:
        // "a b" turns into "a%20b", while characters such as & or # pass through unchanged.
        String url = requestUrl.replaceAll(" ", "%20");
        // The tag given to both listeners comes back with the callback, which is how one
        // NetworkListener serving several calls tells which request answered.
        ResponseListener responseListener = new ResponseListener<String>(
                networkListener, tag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, tag);
        // Open Dining style GET: the overrides send a form Content-Type header and no
        // Authorization header, unlike makeStringGetRequest, which sends the Basic credentials
        // from getAuthorizationHeaders.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                responseListener, errorListener) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // This override reads the shared params field at the moment Volley calls it rather
            // than a copy taken when the request was built, so a setParams made after queueing but
            // before dispatch is what it sees; a null field yields an empty map.
            @Override
            protected Map<String, String> getParams() {

                if (getParamsValues() != null) {
                    return getParamsValues();
                } else {
                    return new HashMap<>();
                }
            }
        };

        // setShouldCache(false) means Volley neither answers this GET from its cache nor stores
        // the response, so each call goes to the network.
        request.setRetryPolicy(createRetryPolicy());
        request.setShouldCache(false);
        // The tag is stored with the request in the RequestManager, so cancelRequest with the same
        // tag can drop it while it is still pending.
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Make string post request open dining.
     *
     * @param requestUrl the request url
     */
    public void makeStringPostRequestOpenDining(final String requestUrl, final String tag) {
        String url = requestUrl;
        ResponseListener responseListener = new ResponseListener<String>(
                networkListener, tag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, tag);
        // Captured into a final local so the anonymous request can read it. It holds the map
        // reference, not a copy, so entries a caller adds to that same map before Volley builds
        // the body are still sent.
        final HashMap<String, String> formParams = getParamsValues();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                responseListener, errorListener) {

            // Volley URL-encodes the map returned by getParams with the params encoding, UTF-8 by
            // default, matching the charset declared here. For example {type=takeout, force=true}
            // becomes the body "type=takeout&force=true", with pairs in HashMap iteration order.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            // Only Content-Type is added; no Authorization header goes out with the Open Dining
            // form requests.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                // An empty map makes Volley's getBody return null, so the POST is sent with no
                // body instead of failing on a null map.
                if (formParams != null) {
                    return formParams;
                } else {
                    return new HashMap<>();
                }
            }
        };

        request.setRetryPolicy(createRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Make string post request open dining with the given JSON sent as the body.
     *
     * @param requestUrl the request url
     */
    public void makeStringPostRequestOpenDining1(final String requestUrl, final String tag, final JSONObject request_params) {
        String url = requestUrl;
        ResponseListener responseListener = new ResponseListener<String>(
                networkListener, tag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, tag);
        // Sends request_params as a raw JSON body. Because getBody is overridden, getParams is
        // never consulted and the shared params field has no effect on this request.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                responseListener, errorListener) {

            @Override
            public byte[] getBody() {
                // toString gives compact JSON text and getBytes uses the platform default charset,
                // UTF-8 on Android, which matches the declared charset. request_params must not be
                // null, because toString runs when Volley writes the body.
                return request_params.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        request.setRetryPolicy(createRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Make string delete request open dining.
     *
     * @param requestUrl the request url
     */
    private void makeStringDeleteRequestOpenDining(final String requestUrl, final String tag) {
        // Called in this class by removeCouponToOpenDiningOrder, makeDeleteItemOpenDining and
        // makeDeleteAddressOpenDining. None of them calls setParams first, so formParams is
        // whatever map an earlier call left in the field, or null.
        String url = requestUrl;
        ResponseListener responseListener = new ResponseListener<String>(
                networkListener, tag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, tag);
        final HashMap<String, String> formParams = getParamsValues();
        StringRequest request = new StringRequest(Request.Method.DELETE, url,
                responseListener, errorListener) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                if (formParams != null) {
                    return formParams;
                } else {
                    return new HashMap<>();
                }
            }
        };

        request.setRetryPolicy(createRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Changing tagName affects only later cancelRequest(null) calls; requests already queued keep
     * the tag they were given.
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Initialize.
     */
    public void initialize() {
        // Passes the application context rather than the activity context the constructor
        // received. Calling initialize again only fetches the RequestManager instance once more.
        requestManager = RequestManager.getInstance(context.getApplicationContext());
    }


    /**
     * Cancel the pending requests for the given tag, or for this service's tag name when it is null.
     */
    public void cancelRequest(String tag) {
        // Cancellation is keyed on the given tag; a null tag falls back to the tagName field, set
        // in the constructor or by setTagName. A service whose requestManager is null does nothing.
        if (requestManager != null) {
            requestManager.cancelPendingRequest(tag != null ? tag : tagName);
        }
    }

    /**
     * Gets http request
     *
     * @param requestUrl the request url
     */
    public void makeStringGetRequest(final String requestUrl, final String tag) {
        // Same space escaping as the Open Dining GET. Query values from buildSanitizedRequest
        // already have their spaces encoded, so this mainly affects spaces left in the
        // concatenated path.
        String url = requestUrl.replaceAll(" ", "%20");
        ResponseListener responseListener = new ResponseListener<String>(
                networkListener, tag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, tag);
        // No getParams override and no body; the only custom header is the Basic Authorization
        // one.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationHeaders();
            }

        };
        request.setRetryPolicy(createRetryPolicy());
        request.setShouldCache(false);
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Make http string post request.
     *
     * @param requestUrl the request url
     */
    public void makeStringPostRequest(final String requestUrl, final String tag) {
        // Form POST with Basic credentials. In this class it is called only by
        // makeCreateFavoriteStoreRequest, which sets no params, so the body comes from whatever
        // map is currently in the field.
        ResponseListener responseListener = new ResponseListener<String>(
                networkListener, tag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, tag);
        final HashMap<String, String> formParams = getParamsValues();
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                responseListener, errorListener) {

            // Returning super keeps Volley's default application/x-www-form-urlencoded type with
            // the params encoding, UTF-8 unless overridden. The body format therefore matches the
            // Open Dining builders, while the header map carries only Authorization.
            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                if (formParams != null) {
                    return formParams;
                } else {
                    return new HashMap<>();
                }
            }
        };
        request.setRetryPolicy(createRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Make http json object post request.
     *
     * @param requestUrl     the request url
     * @param params         the params
     * @param requestTag     the request tag
     * @param shouldBeCached it will store the api result in cache if cache true
     */
    public void makeJSONObjectPostRequest(final String requestUrl,
                                          JSONObject params, final String requestTag, boolean shouldBeCached) {
        // JsonObjectRequest serializes params into the body with an application/json content type
        // and parses the response into a JSONObject before ResponseListener sees it; a non-JSON
        // reply reaches the ErrorListener as a parse error.
        String url = requestUrl;
        ResponseListener responseListener = new ResponseListener<JSONObject>(
                networkListener, requestTag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, requestTag);
        // A null params sends no body, because JsonObjectRequest passes a null request body when
        // the JSONObject is null.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                params, responseListener, errorListener);
        request.setRetryPolicy(createRetryPolicy());
        // The three-argument add forwards shouldBeCached to RequestManager; getCache later reads
        // Volley's cache directly by key.
        requestManager.addRequestToQueue(request, requestTag, shouldBeCached);
    }

    /**
     * Make http json object get request.
     *
     * @param requestUrl the request url
     * @param params     the params
     * @param requestTag the request tag
     */
    public void makeJSONObjectGetRequest(final String requestUrl,
                                         JSONObject params, final String requestTag) {
        String url = requestUrl;
        ResponseListener responseListener = new ResponseListener<JSONObject>(
                networkListener, requestTag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, requestTag);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                params, responseListener, errorListener);
        request.setRetryPolicy(createRetryPolicy());
        // Uses the two-argument add, so no caching flag is passed, unlike the POST, PUT and DELETE
        // JSON builders.
        requestManager.addRequestToQueue(request, requestTag);
    }

    /**
     * Form PUT with Basic credentials, built like makeStringPostRequest. Its callers are
     * makeApplyCouponRequest, which sets params first, and makeAddDeliveryModeRequest, which does
     * not.
     */
    public void makeStringPutRequest(final String requestUrl, final String tag) {
        ResponseListener responseListener = new ResponseListener<String>(
                networkListener, tag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, tag);
        final HashMap<String, String> formParams = getParamsValues();
        StringRequest request = new StringRequest(Request.Method.PUT, requestUrl,
                responseListener, errorListener) {

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                if (formParams != null) {
                    return formParams;
                } else {
                    return new HashMap<>();
                }
            }
        };
        request.setRetryPolicy(createRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Make http json object put request.
     *
     * @param requestUrl     the request url
     * @param params         the params
     * @param requestTag     the request tag
     * @param shouldBeCached it will store the api result in cache if cache true
     */
    public void makeJSONObjectPutRequest(final String requestUrl, JSONObject params,
                                         final String requestTag, boolean shouldBeCached) {
        // The connectivity check runs before anything is built, so when offline no request is
        // queued and the caller gets an immediate error instead of waiting out the retry policy.
        if (Utils.isNetworkAvailable(BaseAndroidApp.getAppContext())) {
            String url = requestUrl;
            ResponseListener responseListener = new ResponseListener<JSONObject>(
                    networkListener, requestTag);
            ErrorListener errorListener = new ErrorListener(
                    networkListener, requestTag);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url,
                    params, responseListener, errorListener);
            request.setRetryPolicy(createRetryPolicy());
            requestManager.addRequestToQueue(request, requestTag, shouldBeCached);
        } else {
            if (networkListener != null) {

                // The failure is delivered synchronously on the calling thread as a VolleyError
                // whose message is the no-internet string, tagged with requestTag, so the listener
                // can handle it like any other failure of this request.
                networkListener.onError(new VolleyError(BaseAndroidApp.getAppContext().getString(R.string.no_internet_text)), requestTag);

            }
            // The Toast is shown whether or not a listener exists. Toast.makeText needs a thread
            // with a Looper, so offline calls have to come from such a thread, normally the main
            // one.
            Toast.makeText(BaseAndroidApp.getAppContext(), BaseAndroidApp.getAppContext().getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Make http json object delete request.
     *
     * @param requestUrl     the request url
     * @param params         the params
     * @param requestTag     the request tag
     * @param shouldBeCached it will store the api result in cache if cache true
     */
    public void makeJSONObjectDeleteRequest(final String requestUrl, JSONObject params,
                                            final String requestTag, boolean shouldBeCached) {
        // Same shape as makeJSONObjectPostRequest with DELETE; params becomes the JSON body and
        // shouldBeCached goes to RequestManager.
        String url = requestUrl;
        ResponseListener responseListener = new ResponseListener<JSONObject>(
                networkListener, requestTag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, requestTag);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url,
                params, responseListener, errorListener);
        request.setRetryPolicy(createRetryPolicy());
        requestManager.addRequestToQueue(request, requestTag, shouldBeCached);
    }

    /**
     * Make string delete request.
     *
     * @param requestUrl the request url
     */
    public void makeStringDeleteRequest(final String requestUrl, final String tag) {
        // Form DELETE with Basic credentials. None of its callers in this class calls setParams
        // first, so formParams is whatever map was last set, or null.
        ResponseListener responseListener = new ResponseListener<String>(
                networkListener, tag);
        ErrorListener errorListener = new ErrorListener(
                networkListener, tag);
        final HashMap<String, String> formParams = getParamsValues();
        StringRequest request = new StringRequest(Request.Method.DELETE, requestUrl,
                responseListener, errorListener) {

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizationHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                if (formParams != null) {
                    return formParams;
                } else {
                    return new HashMap<>();
                }
            }
        };
        request.setRetryPolicy(createRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * The caller supplies Volley's own listeners, so results bypass the NetworkListener wrappers,
     * and no custom headers are sent. When requestManager is null the call does nothing and no
     * callback fires.
     */
    public void makeTitleRequest(String tag, String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        if (requestManager != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, responseListener, errorListener);
            // Builds its own policy inline with the same values createRetryPolicy uses: 50000 ms
            // start, Volley's default retry count and backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(retryTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestManager.addRequestToQueue(stringRequest, tag);
        }
    }

    /**
     * Gets params values.
     *
     * @return the params values
     */
    public HashMap<String, String> getParamsValues() {
        // Returns the field itself, not a copy, so changes made to the returned map reach any
        // queued form request that captured the same reference.
        return params;
    }

    /**
     * Sets params.
     *
     * @param params the params
     */
    public void setParams(HashMap<String, String> params) {
        // Stores the reference as given. Form builders that capture the field take it at build
        // time, so setParams has to run before the builder call for its map to be sent.
        this.params = params;
    }

    /**
     * Create a default retry policy
     *
     * @return DefaultRetryPolicy
     */
    private static RetryPolicy createRetryPolicy() {
        // A new policy per request is needed because DefaultRetryPolicy keeps the retry count and
        // current timeout of the request it serves; one shared instance would carry that state
        // from one request to the next.
        return new DefaultRetryPolicy(
                retryTimeoutMs,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public ImageLoader getImageLoader() {
        // Delegates to RequestManager; requestManager must already be set by initialize.
        return requestManager.getImageLoader();
    }

    public JSONObject getCache(String cacheKey) throws CacheNotFoundException {
        // Reads Volley's cache directly by key, so the key must equal the one Volley stored the
        // response under; only responses Volley actually cached can be found.
        Cache.Entry entry = requestManager.getRequestQueue().getCache().get(cacheKey);
        if (entry == null) {
            // A missing entry is reported as a checked exception, which callers can tell apart
            // from the null returned below.
            throw new CacheNotFoundException(cacheKey, "Requested Cache Not found.");
        } else {
            try {
                // The stored bytes are decoded as UTF-8 whatever charset the response declared.
                String data = new String(entry.data, "UTF-8");
                return new JSONObject(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when the entry existed but could not be turned into a JSONObject.
        return null;
    }


    public String buildSanitizedRequest(String url, Map<String, String> params) throws Exception {
        Uri.Builder uriBuilder = new Uri.Builder();
        // encodedPath takes the whole URL, scheme and host included, as already encoded text, so
        // nothing in it is escaped here.
        uriBuilder.encodedPath(url);
        // appendQueryParameter percent-encodes each key and value, so "a b&c" is sent as
        // "a%20b%26c". Pairs follow HashMap iteration order, and a null map throws
        // NullPointerException, which the calling endpoint method catches.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        // Build once so that a malformed url surfaces as a checked exception
        try {
            uriBuilder.build().toString();
        } catch (Exception e) {
            // Only the message is kept; the cause is null, so the original exception's stack trace
            // does not travel with the rethrown one.
            throw new Exception(e.getMessage(), null);
        }

        // Builds again from the same builder state, giving the same string as the check above.
        return uriBuilder.build().toString();
    }

    /**
     * Get or create the user token.
     *
     * @param request_params the request body
     */
    public boolean makeGetOrCreateTokenRequest(JSONObject request_params) {
        // Its return value is discarded; the call comes before any ApiBase getter is read, the
        // same order the other endpoint methods follow.
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // The URL is rest URL + version + path constant joined with no separators added, so
            // the constants themselves must carry any slashes; buildSanitizedRequest then appends
            // ?key=.
            String resourceURL = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USER_GET_OR_CREATE;
            resourceURL = buildSanitizedRequest(resourceURL, params);
            // The JSON body is request_params as given, and false means the response is not
            // cached.
            this.makeJSONObjectPostRequest(resourceURL, request_params, "user_get_or_create", false);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only when something above threw. No request is queued and no listener callback
        // happens then, so false is the caller's only signal.
        return false;
    }

    /**
     * Get an Open Dining order.
     *
     * @param orderId the order Id
     */
    public boolean makeBasketListRequestOD(String orderId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("order_id", orderId);
            // makeStringGetRequestOpenDining reads the params field when Volley asks for it, so a
            // setParams made on this instance before the request is dispatched replaces this map.
            this.setParams(params1);

            // orderId is joined into the path after "/" without encoding; only spaces are escaped
            // later by the GET builder.
            String resourceURL = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS_OD + "/" + orderId;
            resourceURL = buildSanitizedRequest(resourceURL, params);
            this.makeStringGetRequestOpenDining(resourceURL, "post_orders_list_tag");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Submit an Open Dining order.
     *
     * @param orderId the order Id
     */
    public boolean postBasketSubmitMultipleRequestOD(String orderId, String client_id, String order_type, String first_name, String last_name, String phone, String email,
                                                     String payment_type, String order_date, String eta, String address, String address_line_2, String zip) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // All thirteen fields go in even when null, since HashMap accepts null values.
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("order_id", orderId);
            params1.put("client_id", client_id);
            params1.put("order_type", order_type);
            params1.put("first_name", first_name);
            params1.put("last_name", last_name);
            params1.put("phone", phone);
            params1.put("email", email);
            params1.put("payment_type", payment_type);
            params1.put("order_date", order_date);
            params1.put("eta", eta);
            params1.put("address", address);
            params1.put("address_line_2", address_line_2);
            params1.put("zip", zip);
            // setParams has to precede makeStringPostRequestOpenDining, which captures the field
            // when it builds the request; called afterwards, the previously set map would be sent
            // instead.
            this.setParams(params1);

            // The submit URL is the order path with SUBMIT_OD_URL appended, and only the key goes
            // in the query; the customer fields travel in the form body.
            String resourceURL = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS_OD + "/" + orderId + ApiBase.SUBMIT_OD_URL;
            resourceURL = buildSanitizedRequest(resourceURL, params);
            this.makeStringPostRequestOpenDining(resourceURL, "submit_orders_multiple_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Create an empty Open Dining order.
     */
    public boolean createEmptyOrderInOpenDining(String restaurant_id, String type) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("restaurant_id", restaurant_id);
            params1.put("type", type);
            // force is sent as the literal text "true" in the form body.
            params1.put("force", "true");
            this.setParams(params1);

            String resourceURL = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS_CREATE_URL;
            resourceURL = buildSanitizedRequest(resourceURL, params);
            // Posts to BASKETS_CREATE_URL with restaurant_id, type and force as form fields and
            // the app key in the query.
            this.makeStringPostRequestOpenDining(resourceURL, "create_open_dining_order");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Add a coupon to an Open Dining order.
     */
    public boolean addCouponToOpenDiningOrder(String orderId, String couponCode) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();
            // The coupon code goes in the form body as "code"; only the key is in the query
            // string.
            params1.put("code", couponCode);
            this.setParams(params1);

            // orderId is placed directly between ORDERS and COUPON_URL with no separator added
            // here.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + orderId + ApiBase.COUPON_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringPostRequestOpenDining(url, "add_coupons_to_order_open_dining_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Remove a coupon from an Open Dining order.
     */
    public boolean removeCouponToOpenDiningOrder(String orderId, String couponId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // The coupon id ends the path after "/", so the DELETE targets one coupon on the
            // order.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + orderId
                    + ApiBase.COUPON_URL + "/" + couponId;
            url = this.buildSanitizedRequest(url, params);
            // No setParams here; the private DELETE builder captures whatever map the field
            // currently holds.
            this.makeStringDeleteRequestOpenDining(url, "remove_coupons_from_order_open_dining_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean getMenuForRestaurant(String token, String restaurantId) {
        try {
            ApiBase.getApiProvider();
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.RESTAURANTS + restaurantId + ApiBase.MENU_URL;

            // The query comes from ApiBase.getRequestParams(true) rather than a local map, and the
            // token argument is not part of this request.
            url = this.buildSanitizedRequest(url, ApiBase.getRequestParams(true));

            this.makeStringGetRequest(url, "get_menu");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;

    }

    /**
     * Get Restaurants list using request api.
     *
     * @param token the token
     */
    public boolean getRestaurantsList(String token) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            // The caller's token is sent as key, where most endpoint methods send
            // ApiBase.APP_API_KEY.
            params.put("key", token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.GET_RESTAURANTS_URL;
            url = this.buildSanitizedRequest(url, params);
            // The tag "get_restaurants" comes back with the callback so the listener can tell this
            // answer from others.
            this.makeStringGetRequest(url, "get_restaurants");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get Restaurants by restaurant id
     *
     * @param restaurantId the restaurant id
     */
    public boolean getRestaurantsById(String restaurantId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.RESTAURANTS + restaurantId;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringGetRequest(url, "get_restaurants_by_id_tag");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Get a restaurant by its store number.
     */
    public boolean getRestaurantsWithStoreNumber(String token, String storeNumber) {
        try {
            ApiBase.getApiProvider();
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            // The query parameter name comes from ApiBase.API_KEY_FIELD instead of the literal
            // "key" used elsewhere.
            params.put(ApiBase.API_KEY_FIELD, ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.RESTAURANT_BY_REF + storeNumber;
            url = this.buildSanitizedRequest(url, params);
            // storeNumber is joined directly after RESTAURANT_BY_REF with no encoding.
            this.makeStringGetRequest(url, "restaurants_byref");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get Nearby Restaurants list using request api.
     *
     * @param token the token
     */
    public boolean makeNearByRestaurantsList(String token, String latitude, String longitude, String radiusKey, String limitKey) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            // All five values are sent as strings exactly as given, e.g.
            // key=T&lat=40.1&long=-73.9&radius=5&limit=10, in HashMap order and percent-encoded.
            params.put("key", token);
            params.put("lat", latitude);
            params.put("long", longitude);
            params.put("radius", radiusKey);
            params.put("limit", limitKey);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.GET_NEARBY_RESTAURANTS_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringGetRequest(url, "get_nearby_restaurants");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get the modifiers of a product.
     *
     * @param productId the product id
     */
    public boolean getModifiersForProduct(String token, String productId) {
        try {
            ApiBase.getApiProvider();
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.PRODUCTS + productId + ApiBase.MODIFIERS_URL;
            url = this.buildSanitizedRequest(url, params);
            // getModifiersForProduct and getModifiersForProductOenDining both use the tag
            // "get_modifiers", so a listener cannot tell their responses apart by tag, and
            // cancelling that tag drops both.
            this.makeStringGetRequest(url, "get_modifiers");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get modifiers list for an Open Dining product.
     *
     * @param productId the product id
     */
    public boolean getModifiersForProductOenDining(String token, String productId) {
        try {
            ApiBase.getApiProvider();
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.MODIFIERS_URL + productId;
            url = this.buildSanitizedRequest(url, params);
            // Here the product id follows MODIFIERS_URL, whereas getModifiersForProduct places it
            // between PRODUCTS and MODIFIERS_URL.
            this.makeStringGetRequest(url, "get_modifiers");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Create basket api is used for making a first api call for getting basket id,
     * which is needed in most of the calls for our app
     *
     * @return true, if the request was queued, otherwise false
     */
    public boolean makeCreateBasketRequest(String apiKey, String vendorId, String authToken) {
        ApiBase.getApiProvider();
        try {
            JSONObject params = new JSONObject();
            // JSONObject.put with a null value removes the key instead of storing null, so a null
            // vendorId or authToken leaves that field out of the body.
            params.put("vendorid", vendorId);
            params.put("authtoken", authToken);

            /*************Parameters setting***************/
            Map<String, String> urlPrams = new HashMap<>();
            urlPrams.put(ApiBase.API_KEY_FIELD, ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS_CREATE_URL;
            url = this.buildSanitizedRequest(url, urlPrams);
            // Shares the tag "post_create_basket_tag" with makeCreateBasketRequestOpenDining, so
            // both answers reach the listener under the same tag.
            this.makeJSONObjectPostRequest(url, params, "post_create_basket_tag", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Create a takeout Open Dining order for a fixed restaurant.
     */
    public boolean makeCreateBasketRequestOpenDining(String authToken, String vendorId, String apiKey) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();
            // The restaurant id and type are fixed literals; none of the three arguments reaches
            // the request.
            params1.put("restaurant_id", "5098898296ba1cb906000001");
            params1.put("type", "takeout");
            this.setParams(params1);

            String resourceURL = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS_CREATE_URL;
            resourceURL = buildSanitizedRequest(resourceURL, params);
            // Form POST with the fixed fields as the body and the app key in the query.
            this.makeStringPostRequestOpenDining(resourceURL, "post_create_basket_tag");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public boolean makeItemDeleteRequest(String basketId, long productId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // The long productId is joined as its decimal text, e.g. 42 becomes "42" in the path.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId +
                    ApiBase.PRODUCTS + productId;
            url = this.buildSanitizedRequest(url, params);
            // The tag "delete_basket_item_tag" is also used by makeDeleteItemFromBasketRequest, so
            // both answers arrive under one tag.
            this.makeStringDeleteRequest(url, "delete_basket_item_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Delete an item from an Open Dining order.
     *
     * @param productId the item id
     */
    public boolean makeDeleteItemOpenDining(String orderId, String productId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // productId ends the path after ADD_ORDER_ITEM_URL and "/", so the DELETE targets one
            // item of the order.
            String resourceURL = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + orderId + ApiBase.ADD_ORDER_ITEM_URL + "/" + productId;
            resourceURL = buildSanitizedRequest(resourceURL, params);
            this.makeStringDeleteRequestOpenDining(resourceURL, "delete_od_order_item_tag");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Get the store's business hours between two dates.
     */
    public boolean makeStoreHoursRequest(String restaurantId, String fromDate, String toDate) {
        ApiBase.getApiProvider();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // Built by plain concatenation without buildSanitizedRequest, so fromDate, toDate and
            // the key go into the query exactly as given. Only spaces are escaped by
            // makeStringGetRequest; a value containing & or # would change the query.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.RESTAURANTS + restaurantId + ApiBase.CALENDARS_FROM + fromDate + ApiBase.CALENDARS_TO_URL + toDate + "&key=" + ApiBase.APP_API_KEY;
            this.makeStringGetRequest(url, "get_store_business_hours_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    public boolean makeAddProductToBasket(String basketId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        Map<String, String> params = new HashMap<>();
        params.put("key", ApiBase.APP_API_KEY);
        try {
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.PRODUCTS_URL;
            // The query comes from ApiBase.getRequestParams(true); the local params map built
            // above is not used for the URL.
            url = this.buildSanitizedRequest(url, ApiBase.getRequestParams(true));
            // JsonObject becomes the request body unchanged, and the response is not cached.
            this.makeJSONObjectPostRequest(url, JsonObject, "add_product_to_basket_tag", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean makeDeleteProductFromBasketRequest(String apiKey, String basketId, String productId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            // The caller's apiKey is sent as key instead of ApiBase.APP_API_KEY.
            params.put("key", apiKey);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId +
                    ApiBase.PRODUCTS + productId;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringDeleteRequest(url, "delete_basket_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Update a product in the basket.
     */
    public boolean makeUpdateBasketRequest(String apiKey, String basketId, String productId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", apiKey);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId +
                    ApiBase.PRODUCTS + productId;
            url = this.buildSanitizedRequest(url, params);
            // makeJSONObjectPutRequest checks connectivity first, so offline this reports the
            // no-internet error through the listener and shows a Toast rather than queueing.
            this.makeJSONObjectPutRequest(url, JsonObject, "put_update_basket_tag", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean makeListRewardsRequest(String apiKey, String basketId, String authtoken, String membershipId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", apiKey);
            params.put("authtoken", authtoken);
            // authtoken and membershipId travel in the query string, percent-encoded by
            // buildSanitizedRequest.
            params.put("membershipId", membershipId);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.LOYALTY_REWARDS_QUALIFYING_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringGetRequest(url, "get_rewards_list_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get the loyalty schemes of a basket.
     */
    public boolean makeLoyaltyRewardListRequest(String authToken, Boolean checkBalance, Boolean checkRewards, String basketId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);
            params.put("authtoken", authToken);
            // String.valueOf on a Boolean gives "true" or "false"; a null Boolean falls to the
            // Object overload and yields the text "null", so checkbalance=null is sent rather than
            // the parameter being left out.
            params.put("checkbalance", String.valueOf(checkBalance));
            params.put("checkrewards", String.valueOf(checkRewards));

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.LOYALTY_SCHEMES;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringGetRequest(url, "get_loyalty_schemes_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Basket transfer request.
     *
     * @param basketId the basket id, it is a MANDATORY field
     * @return false in every case
     */
    public boolean makeBasketTransferRequest(String basketId, JSONObject basketTransferJson) {
        try {
            ApiBase.getApiProvider();
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.TRANSFER_URL;
            url = this.buildSanitizedRequest(url, params);
            // The transfer JSON is the body and the response is not cached.
            this.makeJSONObjectPostRequest(url, basketTransferJson, "basket_transfer_tag", false);

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Basket validate request is used to fetch the order amount
     *
     * @param basketId the basket id, it is the mandatory field
     * @return true, if the request was queued, otherwise false
     */
    public boolean makeBasketValidateRequest(String basketId, JSONObject basketValidateJson) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.VALIDATE;
            url = this.buildSanitizedRequest(url, params);
            // Passing true lets RequestManager cache the validate response, which getCache can
            // later read by key.
            this.makeJSONObjectPostRequest(url, basketValidateJson, "basket_validate_tag", true);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get the baskets of the given id.
     */
    public boolean makeBasketListRequest(String basketId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId;
            url = this.buildSanitizedRequest(url, params);
            // GET with Basic credentials; the basket id is the last path segment.
            this.makeStringGetRequest(url, "get_basket_list_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Make delete applied coupon request.
     *
     * @param basketId the basket id
     */
    public boolean makeDeleteAppliedCouponRequest(String basketId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.BASKETS + basketId + ApiBase.COUPON_URL;
            url = this.buildSanitizedRequest(url, params);
            // DELETE on the basket's coupon path; no coupon id is given, so the path targets the
            // basket's coupon resource as a whole.
            this.makeStringDeleteRequest(url, "delete_coupon_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Delivery time asap request is used to DELETE the delivery time
     *
     * @param basketId - basket id, it is a MANDATORY field
     * @return false in every case
     */
    public boolean makeDeliveryTimeAsapRequest(String basketId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.TIME_WANTED_URL;
            url = this.buildSanitizedRequest(url, params);
            // Sends DELETE to TIME_WANTED_URL, the same path makeDeliveryTimeSetRequest sends its
            // PUT to.
            this.makeStringDeleteRequest(url, "delete_order_delivery_time_asap_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Delivery time set request is used to set the delivery time PUT
     *
     * @param basketId - basket id, it is a MANDATORY field
     * @return true, if the request was queued, otherwise false
     */
    public boolean makeDeliveryTimeSetRequest(String basketId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.TIME_WANTED_URL;
            url = this.buildSanitizedRequest(url, params);
            // PUT with the JSON body on the same TIME_WANTED_URL path; offline handling comes from
            // makeJSONObjectPutRequest.
            this.makeJSONObjectPutRequest(url, JsonObject, "put_order_delivery_time_wanted_tag", true);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Basket billing schemes options request is used to get the payment options (GET)
     *
     * @param basketId the basket id, it is a MANDATORY field
     * @return true, if the request was queued, otherwise false
     */
    public boolean makeBillingSchemesOptionRequest(String basketId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.BILLINGS_SCHEMES;
            url = this.buildSanitizedRequest(url, params);
            // Same URL as makeBillingSchemesRequest but a different tag, so the listener can tell
            // which caller asked.
            this.makeStringGetRequest(url, "get_payment_option_list_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Make basket submit multiple request.
     *
     * @param basketId        the basket id
     * @param mmBillingSchema the mm billing schema
     * @return the boolean
     */
    public boolean postBasketSubmitMultipleRequest(String basketId, JSONObject mmBillingSchema) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.SUBMIT + ApiBase.MULTIPLE_PAYMENTS;
            url = this.buildSanitizedRequest(url, params);
            // The billing JSON is posted to SUBMIT followed by MULTIPLE_PAYMENTS on the basket
            // path.
            this.makeJSONObjectPostRequest(url, mmBillingSchema, "submit_basket_multiple_tag", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Basket billing schemes request is used to fetch the billing schemes (GET)
     *
     * @param basketId - basket id, it is a MANDATORY field
     * @return false in every case
     */
    public boolean makeBillingSchemesRequest(String basketId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.BILLINGS_SCHEMES;
            url = this.buildSanitizedRequest(url, params);
            // Same URL as makeBillingSchemesOptionRequest with the tag "billings_schemes_tag".
            this.makeStringGetRequest(url, "billings_schemes_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Create a basket from a favorite (POST).
     *
     * @param referenceId - the auth token, MANDATORY field
     * @return false in every case
     */
    public boolean postBasketCreateFromFavorite(String referenceId, JSONObject request_params) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);
            // referenceId is sent in the query as authtoken, and BASKETS is followed directly by
            // CREATE_FROM_FAVE with no basket id.
            params.put("authtoken", referenceId);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + ApiBase.CREATE_FROM_FAVE;
            url = this.buildSanitizedRequest(url, params);
            this.makeJSONObjectPostRequest(url, request_params, "basket_create_from_favorite_tag", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Basket submit request.
     *
     * @param basketId - the basket id, it is a MANDATORY field
     * @return false in every case
     */
    public boolean postBasketSubmitRequest(String basketId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.SUBMIT;
            url = this.buildSanitizedRequest(url, params);
            // Posts the JSON body to the basket's SUBMIT path without caching.
            this.makeJSONObjectPostRequest(url, JsonObject, "submit_basket_tag", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Make retrieve gift card balance.
     *
     * @param basketId             the basket id
     * @param mmBillingSchemaToken the mm billing schema token
     * @param retrieveBalance      the retrieve balance
     * @return the boolean
     */
    public boolean makeRetrieveGiftCardBalance(String basketId, String mmBillingSchemaToken, JSONObject retrieveBalance) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // The billing scheme token sits between BILLINGS_SCHEMES and RETRIEVE_BALANCE in the
            // path.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.BILLINGS_SCHEMES + mmBillingSchemaToken + ApiBase.RETRIEVE_BALANCE;

            url = this.buildSanitizedRequest(url, params);
            this.makeJSONObjectPostRequest(url, retrieveBalance, "post_retrieve_gift_card_balance", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    public boolean makeApplyRewardsRequest(String apiKey, String basketId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", apiKey);

            String url;
            url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.LOYALTY_REWARDS_BY_REF_URL;

            url = this.buildSanitizedRequest(url, params);

            // PUT through makeJSONObjectPutRequest, so it gets the same connectivity check and
            // offline Toast.
            this.makeJSONObjectPutRequest(url, JsonObject, "put_apply_rewards_tag", true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    public boolean makeDeleteSelectedRewardsRequest(String apiKey, String basketId, String memberShipId) {
        ApiBase.getApiProvider();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", apiKey);

            String url;
            // memberShipId is appended directly after LOYALTY_REWARDS to name the reward being
            // removed.
            url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.LOYALTY_REWARDS + memberShipId;

            url = this.buildSanitizedRequest(url, params);
            this.makeStringDeleteRequest(url, "delete_selected_rewards_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }

    /**
     * Make apply coupon request.
     *
     * @param basketId   the basket id
     * @param couponCode the coupon code
     * @return the boolean
     */
    public boolean makeApplyCouponRequest(String basketId, String couponCode) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("couponcode", couponCode);

            // Set before makeStringPutRequest so the PUT captures this map; the body becomes
            // couponcode=<code>, URL-encoded by Volley.
            this.setParams(params1);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.COUPON_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringPutRequest(url, "put_apply_coupon_tag");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Make add delivery mode request.
     *
     * @param basketId the basket id
     * @return the boolean
     */
    public boolean makeAddDeliveryModeRequest(String basketId) {
        ApiBase.getApiProvider();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.DELIVERY_MODE_URL;

            url = this.buildSanitizedRequest(url, params);
            // No setParams here, so the PUT captures whatever map the field already holds, or
            // sends no body when it is null.
            this.makeStringPutRequest(url, "put_add_delivery_mode_tag");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Set the delivery address of a basket.
     */
    public boolean makeAddDeliveryAddressRequest(String basketId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.DELIVERY_ADDRESS_URL;

            url = this.buildSanitizedRequest(url, params);
            // PUT with the address JSON as the body, cached per the flag, with the usual offline
            // check.
            this.makeJSONObjectPutRequest(url, JsonObject, "put_add_delivery_address_tag", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Set the dispatch address of a basket.
     */
    public boolean makeAddDispatchAddressRequest(String basketId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.DISPATCH_ADDRESS_URL;

            url = this.buildSanitizedRequest(url, params);
            // Same pattern as the delivery address call, on the DISPATCH_ADDRESS_URL path.
            this.makeJSONObjectPutRequest(url, JsonObject, "put_add_dispatch_address_tag", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * List the delivery addresses of a basket.
     */
    public boolean makeListDeliveryAddressRequest(String basketId) {
        ApiBase.getApiProvider();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.DELIVERY_ADDRESS_URL;

            url = this.buildSanitizedRequest(url, params);
            // GET on the same DELIVERY_ADDRESS_URL path the PUT above writes to.
            this.makeStringGetRequest(url, "get_delivery_address_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Update the vehicle info custom fields of a basket.
     */
    public boolean makeUpdateVehicleInfoRequest(String basketId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.CUSTOM_FIELDS_URL;

            url = this.buildSanitizedRequest(url, params);
            // PUT on the basket's CUSTOM_FIELDS_URL path with the caller's JSON.
            this.makeJSONObjectPutRequest(url, JsonObject, "put_vehicle_info_tag", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Make add tip request boolean.
     *
     * @param basketId   the basket id
     * @param JsonObject the json object
     * @return the boolean
     */
    public boolean makeAddTipRequest(String basketId, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS + basketId + ApiBase.TIP_URL;
            url = this.buildSanitizedRequest(url, params);
            // The tip JSON is sent by PUT; true is returned once the call returns, even on the
            // offline branch.
            this.makeJSONObjectPutRequest(url, JsonObject, "add_tip_tag", true);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Make order type update od boolean.
     *
     * @param orderId    the order id
     * @param type       the type
     * @param orderingFor the ordering for
     * @param orderDate  the order date
     * @param eta        the eta
     * @return the boolean
     */
    public boolean makeOrderTypeUpdateOD(String orderId, String type, String orderingFor, String orderDate, String eta) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();
            // Each field is added only when non-null. For example type "delivery" with the other
            // three null gives the form body "type=delivery", so the server sees only the fields
            // being changed.
            if (type != null) {
                params1.put("type", type);
            }
            if (orderingFor != null) {
                params1.put("ordering_for", orderingFor);
            }
            if (orderDate != null) {
                params1.put("order_date", orderDate);
            }
            if (eta != null) {
                params1.put("eta", eta);
            }
            // Set before makeStringPostRequestOpenDining, which captures the field at build time.
            this.setParams(params1);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + orderId;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringPostRequestOpenDining(url, "post_update_order_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Make gift card pin validation.
     *
     * @param mmBillingSchemaDataToken the mm billing schema data token
     * @param JsonObject               the json object
     * @return the boolean
     */
    public boolean makeGiftCardPinValidation(String mmBillingSchemaDataToken, JSONObject JsonObject) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // The schema token is placed between BILLINGS_SCHEMES and BIN_VALIDATION_URL, with no
            // basket id in the path.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BILLINGS_SCHEMES + mmBillingSchemaDataToken + ApiBase.BIN_VALIDATION_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeJSONObjectPostRequest(url, JsonObject, "post_gift_card_pin_validation_tag", false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Feedback issue request boolean.
     *
     * @param request_params the request params
     * @return the boolean
     */
    public boolean makeSubmitFeedbackRequest(String token, JSONObject request_params) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            // The token argument is sent as key.
            params.put("key", token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.FEEDBACK_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeJSONObjectPostRequest(url, request_params, "post_submit_feedback_tag", false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Create new access token
     */
    public boolean makeNewAccessTokenRequest() {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<String, String>();
            // Client id and secret go in the query string of a GET; makeStringGetRequest also adds
            // the Basic Authorization header.
            params.put(ApiBase.CLIENT_ID_KEY, ApiBase.CLIENT_ID_VALUE);
            params.put(ApiBase.CLIENT_SECRET_KEY, ApiBase.CLIENT_SECRET_VALUE);
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.MONKEY_TOKEN;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringGetRequest(url, "get_new_access_token_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Create new account
     */
    public boolean makeAccountCreateUserOD(String email, String passwrod) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("email", email);
            params1.put("password", passwrod);
            // Email and password travel in the form body, not the URL; only the key is in the
            // query string.
            this.setParams(params1);
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.ACCOUNT_CREATE_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringPostRequestOpenDining(url, "post_account_create_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Get authentication token for OPEN DINING
     *
     * @param email_id the email id
     * @param password the password
     * @param token    the client id
     */
    public boolean makeAccountUserTokenOD(String email_id, String password, String token) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("email", email_id);
            params1.put("password", password);
            // token is sent as the client_id form field alongside email and password.
            params1.put("client_id", token);
            this.setParams(params1);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USER_TOKEN_URL;
            url = buildSanitizedRequest(url, params);
            this.makeStringPostRequestOpenDining(url, "post_user_token_tag");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Get account info for OPEN DINING
     *
     * @param account_id   the account id
     * @param access_token the access token
     */
    public boolean makeGetAccountInfoOpenDining(String account_id, String access_token) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);
            // access_token is sent in the query string next to the key.
            params.put("access_token", access_token);
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ACCOUNT + "/" + account_id;
            url = this.buildSanitizedRequest(url, params);
            // The Open Dining GET reads the shared params field when Volley asks for it, so
            // whatever map was last set on this instance is what its getParams returns.
            this.makeStringGetRequestOpenDining(url, "get_od_account_info_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Delete an item from a basket by updating the order.
     *
     * @param order_id       the order id
     * @param request_params the request params
     */
    public boolean makeDeleteItemFromBasketRequest(String order_id, JSONObject request_params) {
        ApiBase.getApiProvider();
        try {
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + order_id;
            // The query comes from ApiBase.getRequestParams(false), where most other callers pass
            // true.
            url = buildSanitizedRequest(url, ApiBase.getRequestParams(false));
            // The item is removed by PUTting the updated order JSON to the order path, not by a
            // DELETE.
            this.makeJSONObjectPutRequest(url, request_params, "delete_basket_item_tag", true);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Add an address to the Open Dining account.
     *
     * @param odAddress    the address
     * @param access_token the access token
     */
    public boolean makeAddAddressOpenDining(ODAddress odAddress, String access_token) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);
            params.put("access_token", access_token);

            HashMap<String, String> params1 = new HashMap<>();

            params1.put("id", "");

            // The four address fields come from the ODAddress getters and are stored as returned,
            // null included.
            params1.put("address", odAddress.getAddress());
            params1.put("address_line_2", odAddress.getAddress_line_2());
            params1.put("zip", odAddress.getZip());
            params1.put("special_instructions", odAddress.getSpecial_instructions());
            // Set before the POST builder captures the field; access_token and key stay in the
            // query string.
            this.setParams(params1);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.ACCOUNT + ApiBase.ADDRESSES;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringPostRequestOpenDining(url, "add_od_address_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Delete an address from the Open Dining account.
     *
     * @param address_id   the address id
     * @param access_token the access token
     */
    public boolean makeDeleteAddressOpenDining(String address_id, String access_token) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);
            params.put("access_token", access_token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.ACCOUNT + ApiBase.ADDRESSES + "/" + address_id;
            url = this.buildSanitizedRequest(url, params);
            // DELETE on the address path with access_token in the query; no body map is set here.
            this.makeStringDeleteRequestOpenDining(url, "delete_od_address_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Add an item to an existing Open Dining order.
     *
     * @param addOdOrderItems the add od order items
     * @param order_id        the orderId
     * @return the boolean
     */
    public boolean addItemToExistingOpenDiningOrder(AddOdOrderItems addOdOrderItems, String order_id) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> params1 = new HashMap<>();

            // quantity is turned into text with String.valueOf so it fits the String map.
            params1.put("id", addOdOrderItems.getId());
            params1.put("quantity", String.valueOf(addOdOrderItems.getQuantity()));

            // TextUtils.isEmpty is true for both null and "", so size is left out of the body
            // unless it has text.
            if (!TextUtils.isEmpty(addOdOrderItems.getSize())) {
                params1.put("size", addOdOrderItems.getSize());
            }
            // force and notes are put as returned, including null.
            params1.put("force", addOdOrderItems.getForce());
            params1.put("notes", addOdOrderItems.getNotes());

            // Options are read only when the list is non-null and non-empty; the same check guards
            // each option's value list.
            if (addOdOrderItems.getOptions() != null && !addOdOrderItems.getOptions().isEmpty()) {
                for (int i = 0; i < addOdOrderItems.getOptions().size(); i++) {
                    OdOrderOptions od_order_options = addOdOrderItems.getOptions().get(i);

                    if (od_order_options.getValue() != null && !od_order_options.getValue().isEmpty()) {
                        for (int j = 0; j < od_order_options.getValue().size(); j++) {
                            // Example: option key "Sauce" with values [A, B, C] gives
                            // options[Sauce][]=A, options[Sauce][1]=B and options[Sauce][2]=C.
                            // Volley then URL-encodes the brackets, and two options with the same
                            // key overwrite each other's entries in the map.
                            OdOrderValues od_order_values = od_order_options.getValue().get(j);
                            // The first value uses "[]", later ones are indexed
                            params1.put("options[" + od_order_options.getKey() + "][" + (j > 0 ? j : "") + "]",
                                    od_order_values.getName());
                        }
                    }
                }
            }

            // Must come before makeStringPostRequestOpenDining, which captures the field when it
            // builds the request.
            this.setParams(params1);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.ORDERS + order_id + ApiBase.ADD_ORDER_ITEM_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringPostRequestOpenDining(url, "add_item_to_existing_order_open_dining_tag");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


    /**
     * Cancel an order.
     *
     * @param access_token the access token
     * @param order_id     the order id
     */
    public boolean postCancelItemRequest(String access_token, String order_id) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", access_token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + order_id + ApiBase.CANCEL_OREDR_lIST;
            url = buildSanitizedRequest(url, params);
            // Sends an empty JSON object "{}" as the body, with access_token as the key in the
            // query.
            this.makeJSONObjectPostRequest(url, new JSONObject(), "post_cancel_order_tag", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Edit an order.
     *
     * @param access_token the access token
     * @param order_id     the order id
     */
    public boolean postEditItemRequest(String access_token, String order_id) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", access_token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + order_id + ApiBase.EDIT_OREDR_lIST;
            url = buildSanitizedRequest(url, params);
            // Same as postCancelItemRequest but on the EDIT_OREDR_lIST path with its own tag.
            this.makeJSONObjectPostRequest(url, new JSONObject(), "post_edit_order_tag", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Set the favorite item name.
     *
     * @param access_token   the access token
     * @param request_params the request params
     * @param user_id        the user id
     */
    public boolean postFavoriteItemRequest(String access_token, JSONObject request_params, String user_id) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", access_token);

            // user_id is placed between USERS and FAVORITE_ITEM_NAME in the path.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + user_id + ApiBase.FAVORITE_ITEM_NAME;
            url = buildSanitizedRequest(url, params);

            this.makeJSONObjectPostRequest(url, request_params, "post_favorite_item_name_tag", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get the user's contact details.
     */
    public boolean getContactDetailsForUsers(String authToken) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // authToken is used as a path segment after USERS, not as a query parameter.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken + ApiBase.CONTACT_DETAILS;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringGetRequest(url, "get_contact_details_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Delete a billing account of the user.
     */
    public boolean deleteBillingAccountRequest(String authToken, String billingAccountId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken
                    + ApiBase.BILLING_ACCOUNTS + billingAccountId;
            url = this.buildSanitizedRequest(url, params);
            // DELETE with the billing account id after BILLING_ACCOUNTS; its body is whatever map
            // the params field holds.
            this.makeStringDeleteRequest(url, "delete_billing_account_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get the user's favorite locations.
     */
    public boolean getFavoriteLocationStore(String authToken) {
        try {
            ApiBase.getApiProvider();
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            // Uses ApiBase.API_KEY_FIELD as the parameter name, as getRestaurantsWithStoreNumber
            // does.
            params.put(ApiBase.API_KEY_FIELD, ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken + ApiBase.FAVE_LOCATIONS;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringGetRequest(url, "get_favorite_location_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Remove a favorite location of the user.
     */
    public boolean deleteFavoriteSelectionRequest(String authToken, String restaurantId) {
        ApiBase.getApiProvider();
        try {
            ApiBase.getApiProvider();
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken
                    + ApiBase.FAVE_LOCATIONS + "/" + restaurantId;
            url = this.buildSanitizedRequest(url, params);
            // DELETE on the same path makeCreateFavoriteStoreRequest POSTs to, with the restaurant
            // id as the last segment.
            this.makeStringDeleteRequest(url, "delete_favorite_selection_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Add a favorite location for the user.
     */
    public boolean makeCreateFavoriteStoreRequest(String authToken, String restaurantId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken
                    + ApiBase.FAVE_LOCATIONS + "/" + restaurantId;
            url = this.buildSanitizedRequest(url, params);
            // makeStringPostRequest captures the params field as it stands; nothing is set here,
            // so the body is whatever map was last set, or empty.
            this.makeStringPostRequest(url, "post_create_favorite_store_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Delete a favorite of the user.
     */
    public boolean makeDeleteFavoriteStoreRequest(String authToken, String favoriteId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken
                    + ApiBase.FAVES + "/" + favoriteId;
            url = this.buildSanitizedRequest(url, params);
            // Unlike deleteFavoriteSelectionRequest, this targets FAVES with a favorite id rather
            // than FAVE_LOCATIONS with a restaurant id.
            this.makeStringDeleteRequest(url, "delete_favorite_store_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * List the favorites of the user.
     */
    public boolean makeListFavoriteStoreRequest(String authToken) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken + ApiBase.FAVES;
            url = this.buildSanitizedRequest(url, params);
            // GET on the user's FAVES path with Basic credentials.
            this.makeStringGetRequest(url, "get_favorite_store_list_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * List the recent orders of the user.
     */
    public boolean makeListRecentOrderRequest(String authToken) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken + ApiBase.RECENT_ORDER_LIST;
            url = this.buildSanitizedRequest(url, params);
            // GET on the user's recent order path, with authToken in the path.
            this.makeStringGetRequest(url, "get_recent_order_list_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * List the delivery addresses of the user.
     */
    public boolean makeListUserDeliveryAddressRequest(String authToken) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.USERS + authToken + ApiBase.USER_DELIVERY_ADDRESSES_URL;
            url = this.buildSanitizedRequest(url, params);
            // GET on the user's delivery address path.
            this.makeStringGetRequest(url, "get_user_delivery_addresses_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get the details of an order.
     */
    public boolean makeOrderDetailsRequest(String orderId) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);

            // ORDERS followed directly by the order id, with only the key in the query.
            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + orderId;
            url = this.buildSanitizedRequest(url, params);
            this.makeStringGetRequest(url, "get_order_details_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Build order again list.
     *
     * @param request_params the params
     */
    public boolean makeOrderAgainRequest(String account_id, JSONObject request_params) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<String, String>();

            // account_id is sent as authtoken in the query string.
            params.put("authtoken", account_id);
            params.put("key", ApiBase.APP_API_KEY);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.BASKETS + ApiBase.CREATE_FROM_ORDER_URL;
            url = this.buildSanitizedRequest(url, params);
            this.makeJSONObjectPostRequest(url, request_params, "post_create_from_order_tag", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Post the suggestion (upsell) list.
     *
     * @param request_params the request params
     */
    public boolean postMayWeSuggestItemRequest(String access_token, JSONObject request_params, String basket_id) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<String, String>();

            params.put("key", access_token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.BASKETS + basket_id + ApiBase.UPSELL_lIST;
            url = this.buildSanitizedRequest(url, params);
            // POST to the basket's UPSELL_lIST path; getMayBeSuggestItems sends a GET to the same
            // URL under a different tag.
            this.makeJSONObjectPostRequest(url, request_params, "post_suggest_list_tag", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Get the suggestion (upsell) list.
     */
    public boolean getMayBeSuggestItems(String access_token, String basket_id) {
        ApiBase.getApiProvider();
        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<String, String>();

            params.put("key", access_token);

            String url = ApiBase.getRestUrl() + ApiBase.getRestVersion()
                    + ApiBase.BASKETS + basket_id + ApiBase.UPSELL_lIST;
            url = this.buildSanitizedRequest(url, params);
            // Same URL as postMayWeSuggestItemRequest, read with GET and Basic credentials.
            this.makeStringGetRequest(url, "get_suggest_list_tag");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Add an order to the basket.
     *
     * @param auth_token     the order id
     * @param request_params the request params
     */
    public boolean makeAddMmOrderToBasket(String auth_token, JSONObject request_params) {
        ApiBase.getApiProvider();

        Map<String, String> params = new HashMap<>();
        params.put(ApiBase.ACCESS_TOKEN, ApiBase.APP_API_KEY);
        try {
            // The URL is ORDERS followed by auth_token, with its query from
            // ApiBase.getRequestParams(true); the local params map is not used.
            this.makeJSONObjectPostRequest(this.buildSanitizedRequest(ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.ORDERS + auth_token,
                    ApiBase.getRequestParams(true)), request_params, "add_product_to_mm_basket_tag", false);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Get the details of an order.
     *
     * @param order_id     the order id
     * @param access_token the access token, sent only when not empty
     */
    public boolean makeGetOrderDetilsListOD(String order_id, String access_token) {
        ApiBase.getApiProvider();

        try {
            /*************Parameters setting***************/
            Map<String, String> params = new HashMap<>();
            params.put("key", ApiBase.APP_API_KEY);
            // Only a non-null, non-empty token is added, so an empty one leaves access_token out
            // of the query instead of sending "access_token=".
            if (access_token != null && !access_token.equals("") && !TextUtils.isEmpty(access_token)) {
                params.put("access_token", access_token);
            }

            // order_id follows BASKETS_CREATE_URL and "/", so this reads the order created through
            // that same path.
            String resourceURL = ApiBase.getRestUrl() + ApiBase.getRestVersion() + ApiBase.BASKETS_CREATE_URL + "/" + order_id;
            resourceURL = buildSanitizedRequest(resourceURL, params);
            // A GET despite the "post_" prefix of its tag; the listener receives that tag with the
            // result.
            this.makeStringGetRequest(resourceURL, "post_orders_display_tag");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


}
