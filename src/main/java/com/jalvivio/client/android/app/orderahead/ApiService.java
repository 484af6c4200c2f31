/*
 * Builds HTTP calls against a REST API, queues them through a shared Volley-backed RequestManager,
 * and reports the results to the NetworkListener held by the instance. Each endpoint method joins
 * ApiBase's base URL and version to a path, adds query parameters through buildSanitizedRequest,
 * and passes the URL to one of the generic GET, POST, PUT or DELETE helpers under a fixed tag so
 * callers can tell responses apart and cancel them. The JSON helpers send a JSONObject body. The
 * string helpers send form fields from the shared paramsValues map and add a Basic Authorization
 * header. Results arrive later on Volley's callbacks, so the boolean an endpoint method returns
 * never carries the server's answer.
 */
package com.jalvivio.client.android.app.orderahead;

import android.content.Context;
import android.net.Uri;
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
import com.jalvivio.client.android.app.orderahead.Exceptions.CacheNotFoundException;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.listeners.ErrorListener;
import com.jalvivio.client.android.app.orderahead.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.listeners.ResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ApiService {

    /**
     * Initial per-attempt timeout, in milliseconds, for the Volley retry policy that
     * getRetryPolicy and makeTitleRequest build. 50000 ms is 50 seconds.
     */
    private static int requestTimeout = 50000;
    private static int maxTimeout = 100000;
    /**
     * Used only to reach the application context in initialize. The network check and the toast in
     * makeJSONObjectPutRequest get their context from BaseAndroidApp.getAppContext instead.
     */
    Context context;
    private RequestManager requestManager;
    /**
     * Every ResponseListener and ErrorListener built here wraps this listener together with the
     * call's tag. It stays null when the two-argument constructor is used, and the same happens
     * when null is passed to the three-argument one.
     */
    private NetworkListener networkListener;
    /**
     * Only getTagName and setTagName read or write this. Every request method queues under its own
     * per-call tag, so changing tagName does not affect queuing or cancelling.
     */
    private String tagName = null;
    /**
     * Form fields for the string POST, PUT and DELETE helpers. Null is allowed, and their
     * getParams turns it into an empty map.
     */
    private HashMap<String, String> paramsValues;


    /**
     * The servicePath argument becomes tagName. No listener is set, so responses and errors from
     * requests made through this instance reach the wrapper listeners with a null NetworkListener.
     */
    public ApiService(Context context, String servicePath) {
        this.context = context;
        tagName = servicePath;
        initialize();

    }

    /**
     * A null networkListener leaves the field null, just as the two-argument constructor does.
     * Both constructors end in initialize, so requestManager is ready before any request method
     * runs.
     */
    public ApiService(Context context, NetworkListener networkListener, String tag) {
        this.context = context;
        tagName = tag;
        if (networkListener != null) {
            this.networkListener = networkListener;
        }
        initialize();
    }

    /**
     * Fetches the RequestManager through its getInstance factory, using the application context
     * rather than the caller's context. Every request method and getCache dereference
     * requestManager, so this must have run first, which both constructors ensure.
     */
    public void initialize() {
        requestManager = RequestManager.getInstance(context.getApplicationContext());
    }


    /**
     * Returns a new HashMap on each call holding a single Authorization header. The value is
     * "Basic " followed by the Base64 form of the fixed credentials string. Only the
     * string-request helpers attach it. The JSON helpers and makeTitleRequest send no
     * Authorization header from here.
     */
    static Map getAuthHeaders() {
        Map headers = new HashMap();
        String creds = "API_USERNAME:API_PASSWORD";
        // NO_WRAP keeps Base64 from appending a line break. A newline inside the header value
        // would corrupt the HTTP header.
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", auth);

        return headers;
    }

    /**
     * A new policy per request, because Volley's DefaultRetryPolicy tracks the retry count and the
     * current timeout inside the object. With Volley's defaults of one retry and a backoff
     * multiplier of 1, the first attempt waits 50000 ms and the retry waits 50000 + 50000 × 1 =
     * 100000 ms.
     */
    private static RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    }


    /**
     * Sends params as the JSON body of a GET and queues it through the two-argument
     * addRequestToQueue, which takes no cache flag, unlike the other JSON helpers. No endpoint
     * method in this class calls it.
     */
    public void makeJSONObjectGetRequest(String servicePath, JSONObject params, String tag) {
        // The tag is bound into both wrappers so that, when the callback fires, the listener
        // learns which call produced the response or error.
        ResponseListener<JSONObject> _response_listener = new ResponseListener<JSONObject>(networkListener, tag);
        ErrorListener _error_listener = new ErrorListener(networkListener, tag);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, servicePath, params,
                _response_listener, _error_listener);

        jsonObjectRequest.setRetryPolicy(getRetryPolicy());
        requestManager.addRequestToQueue(jsonObjectRequest, tag);
    }

    /**
     * Generic JSON POST used by most endpoint methods that send a body. The request is built with
     * Volley's JsonObjectRequest, so params is serialized as the request body, and shouldCache is
     * passed through to RequestManager unchanged.
     */
    public void makeJSONObjectPostRequest(String servicePath, JSONObject params, String tag, boolean shouldCache) {

        new StringBuilder(" The request url: ").append(servicePath).append(" ,param: ").append(params);

        ResponseListener<JSONObject> _response_listener = new ResponseListener<JSONObject>(networkListener, tag);
        ErrorListener _error_listener = new ErrorListener(networkListener, tag);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, servicePath,
                params,
                _response_listener, _error_listener);

        jsonObjectRequest.setRetryPolicy(getRetryPolicy());
        // The shouldCache flag from the endpoint method travels into RequestManager alongside the
        // tag. For example, makeBasketValidateRequest passes true and makeBasketTransferRequest
        // passes false.
        requestManager.addRequestToQueue(jsonObjectRequest, tag, shouldCache);
    }


    /**
     * Generic JSON PUT. It is the only helper here that checks connectivity before queuing. When
     * offline it reports the failure through the listener and a toast instead of building a
     * request.
     */
    public void makeJSONObjectPutRequest(String servicePath, JSONObject params, String tag, boolean shouldCache) {

        // When there is no network, nothing is queued and no exception is thrown. Callers such as
        // makeDeliveryTimeSetRequest therefore still return true even though no request was sent.
        if (!Utils.isNetworkAvailable(BaseAndroidApp.getAppContext())) {
            // The listener receives a VolleyError whose message is the no-internet string
            // resource, under the same tag a real failure would carry. That lets it handle the
            // offline case like any other error.
            if (networkListener != null)
                networkListener.onError(new VolleyError(BaseAndroidApp.getAppContext().getString(R.string.no_internet_text)), tag);
            // The toast is shown whether or not a listener exists, so the user is told even when
            // the first constructor left networkListener null.
            Toast.makeText(BaseAndroidApp.getAppContext(), BaseAndroidApp.getAppContext().getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        } else {

            new StringBuilder(" The request url: ").append(servicePath).append(" ,param: ").append(params);

            ResponseListener<JSONObject> _response_listener = new ResponseListener<JSONObject>(networkListener, tag);
            ErrorListener _error_listener = new ErrorListener(networkListener, tag);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, servicePath,
                    params,
                    _response_listener, _error_listener);

            jsonObjectRequest.setRetryPolicy(getRetryPolicy());
            requestManager.addRequestToQueue(jsonObjectRequest, tag, shouldCache);
        }
    }

    /**
     * Generic JSON DELETE. params becomes the JSON body, and the request goes to RequestManager
     * with the caller's cache flag. No endpoint method here calls it; the DELETE endpoints use
     * makeStringDeleteRequest instead.
     */
    public void makeJSONObjectDeleteRequest(String servicePath, JSONObject params, String tag, boolean shouldCache) {
        ResponseListener<JSONObject> _response_listener = new ResponseListener<JSONObject>(networkListener, tag);
        ErrorListener _error_listener = new ErrorListener(networkListener, tag);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, servicePath,
                params,
                _response_listener, _error_listener);

        jsonObjectRequest.setRetryPolicy(getRetryPolicy());
        requestManager.addRequestToQueue(jsonObjectRequest, tag, shouldCache);
    }

    /**
     * Generic form POST. The fields come from paramsValues, and the Basic Authorization header
     * from getAuthHeaders is added.
     */
    public void makeStringPostRequest(String url, String tag) {
        ResponseListener _response_listener = new ResponseListener<String>(networkListener, tag);
        ErrorListener _error_listener = new ErrorListener(networkListener, tag);

        final HashMap<String, String> formParams = getParamsValues();
        StringRequest request = new StringRequest(Request.Method.POST, url, _response_listener, _error_listener) {
            // The paramsValues map as it stands when the request is built is what gets sent, even
            // though Volley calls getParams later on its network thread. It is never cleared, so
            // later string POST, PUT or DELETE calls on the same instance send the same fields.
            @Override
            protected final Map<String, String> getParams() {
                // An empty map and null lead to the same outcome in Volley's getBody: with no
                // fields to encode, no body is sent.
                if (formParams != null) {
                    return formParams;
                } else {
                    HashMap<String, String> emptyMap = new HashMap<String, String>();
                    return emptyMap;
                }
            }

            // Defers to Volley's default form content type, application/x-www-form-urlencoded with
            // UTF-8, which matches how Volley encodes getParams.
            @Override
            public final String getBodyContentType() {
                return super.getBodyContentType();
            }

            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's default empty header map, so every string POST carries the
                // Basic credentials.
                return getAuthHeaders();
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Generic form PUT, built the same way as makeStringPostRequest: fields come from paramsValues
     * and the Basic header is added. makeApplyCouponRequest and makeAddDeliveryModeRequest send
     * through it.
     */
    public void makeStringPutRequest(String url, String tag) {
        new StringBuilder(" The request url: ").append(url).append(" ,param: ").append(getParamsValues() != null ? getParamsValues() : "");

        ResponseListener _response_listener = new ResponseListener<String>(networkListener, tag);
        ErrorListener _error_listener = new ErrorListener(networkListener, tag);

        // paramsValues is read once here, before the anonymous request exists. A later setParams
        // call does not change what this request sends, but changes made inside the same map
        // object do.
        final HashMap<String, String> formParams = getParamsValues();
        StringRequest request = new StringRequest(Request.Method.PUT, url, _response_listener, _error_listener) {
            @Override
            protected final Map<String, String> getParams() {
                if (formParams != null) {
                    return formParams;
                } else {
                    HashMap<String, String> emptyMap = new HashMap<String, String>();
                    return emptyMap;
                }
            }

            @Override
            public final String getBodyContentType() {
                return super.getBodyContentType();
            }

            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                // Same Basic Authorization header as the POST and DELETE variants.
                return getAuthHeaders();
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Generic form DELETE that carries paramsValues as form fields and the Basic header. The
     * response listener is typed as Object, unlike the String type used by the POST and PUT
     * variants.
     */
    public void makeStringDeleteRequest(String url, String tag) {
        ResponseListener _response_listener = new ResponseListener<Object>(networkListener, tag);
        ErrorListener _error_listener = new ErrorListener(networkListener, tag);

        // Captures whatever paramsValues holds at this moment. After makeApplyCouponRequest has
        // run, for example, a later DELETE on the same instance carries couponcode as well.
        final HashMap<String, String> formParams = getParamsValues();
        StringRequest request = new StringRequest(Request.Method.DELETE, url, _response_listener, _error_listener) {

            @Override
            protected final Map<String, String> getParams() {
                if (formParams != null) {
                    return formParams;
                } else {
                    HashMap<String, String> emptyMap = new HashMap<String, String>();
                    return emptyMap;
                }
            }

            @Override
            public final String getBodyContentType() {
                return super.getBodyContentType();
            }

            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthHeaders();
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Generic GET for plain-text or JSON-as-text responses. It has no body and no form fields,
     * only the Basic header.
     */
    public void makeStringGetRequest(String url, String tag) {

        // Only spaces are escaped. For example, "a b" becomes "a%20b" and other characters pass
        // through untouched. This matters for URLs concatenated by hand, as in
        // makeStoreHoursRequest, and for raw path segments that buildSanitizedRequest places with
        // encodedPath.
        url = url.replaceAll(" ", "%20");

        ResponseListener _response_listener = new ResponseListener<Object>(networkListener, tag);
        ErrorListener _error_listener = new ErrorListener(networkListener, tag);

        // No getParams override is needed, because Volley does not send a body for GET.
        StringRequest request = new StringRequest(Request.Method.GET, url, _response_listener, _error_listener) {

            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthHeaders();
            }

        };
        request.setRetryPolicy(getRetryPolicy());
        // Volley will neither read nor write its cache for these GETs, so getCache has nothing
        // stored under their URLs from this path.
        request.setShouldCache(false);
        requestManager.addRequestToQueue(request, tag);
    }

    /**
     * Pending requests are cancelled under the given tag, the same per-call tag they were queued
     * with.
     */
    public void cancelRequest(String tag) {
        if (requestManager != null) {
            requestManager.cancelPendingRequest(tag);
        }
    }

    /**
     * Reads a Volley cache entry directly and parses its bytes as JSON. It throws
     * CacheNotFoundException when no entry exists for the key, and returns null when an entry
     * exists but cannot be decoded or parsed.
     */
    public JSONObject getCache(String key) throws CacheNotFoundException {
        String resp = null;

        // The cache is the one owned by the RequestManager's request queue, so only responses that
        // went through that queue with caching allowed can appear here.
        Cache cache = requestManager.getRequestQueue().getCache();
        Cache.Entry entry = cache.get(key);

        if (entry != null) {
            try {
                // The bytes are decoded as UTF-8 whatever charset the response headers declared.
                resp = new String(entry.data, "UTF-8");

                return new JSONObject(resp);

            } catch (Exception e) {
                // Both a decode failure and a malformed JSON body land here. After printing,
                // control falls through to return null, so callers must handle null as well as the
                // exception.
                e.printStackTrace();
            }
        } else
            throw new CacheNotFoundException(key, "Requested Cache Not found.");

        return null;
    }

    /**
     * Hands out the RequestManager's shared ImageLoader so image loads use the same queue as the
     * API calls.
     */
    public ImageLoader getImageLoader() {
        return requestManager.getImageLoader();
    }

    public HashMap<String, String> getParamsValues() {
        return paramsValues;
    }

    /**
     * Stores the reference as given, without copying. The string helpers capture this same map
     * object, so later changes to its contents show up in requests that Volley has not yet
     * encoded.
     */
    public void setParams(HashMap<String, String> params) {
        this.paramsValues = params;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }


    /**
     * A bare GET string request with caller-supplied listeners, so NetworkListener is bypassed and
     * no Authorization header is added. Nothing is queued if requestManager is null.
     */
    public void makeTitleRequest(String tag, String servicePath, Response.Listener<String> response_listener, Response.ErrorListener error_listener) {

        if (requestManager != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, servicePath, response_listener, error_listener);
            // The same timeout and retry settings that getRetryPolicy builds, created inline.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            requestManager.addRequestToQueue(stringRequest, tag);

        }
    }

    /**
     * Looks up a restaurant by its external reference, with companyId sent as the key query
     * parameter. It returns true once the GET is queued; it returns false only if building the URL
     * threw.
     */
    public boolean getRestaurantsWithStoreNumber(String companyId, String restaurantId) {
        boolean apiRequest = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);

            // restaurantId is concatenated unescaped into the path. buildSanitizedRequest places
            // the path with encodedPath, so only spaces are changed later, by
            // makeStringGetRequest.
            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/restaurants/byref/" + restaurantId);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            // Queued under "restaurants_byref". The listener sees that tag on the response, and
            // cancelRequest needs the same string.
            makeStringGetRequest(sanitizedRequest, "restaurants_byref");
            apiRequest = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiRequest;
    }

    /**
     * Lists restaurants for companyId. The resulting URL is base + version + "/restaurants?key=" +
     * the encoded companyId.
     */
    public boolean getRestaurantsList(String companyId) {
        boolean apiRequest = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/restaurants");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_restaurants");
            apiRequest = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiRequest;
    }

    /**
     * Unlike the company-keyed lookups above, the key parameter here is the app-wide
     * ApiBase.APP_API_KEY.
     */
    public boolean getRestaurantsById(String restaurantId) {
        boolean apiRequest = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/restaurants/" + restaurantId);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_restaurants_by_id_tag");
            apiRequest = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiRequest;
    }

    /**
     * Fetches the menu of site siteId, keyed by companyId. Queued under "get_menu".
     */
    public boolean getMenuForRestaurant(String companyId, String siteId) {
        boolean apiRequest = false;
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/restaurants/" + siteId + "/menu");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_menu");
            apiRequest = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiRequest;
    }


    /**
     * Fetches the modifiers of one product, keyed by companyId.
     */
    public boolean getModifiersForProduct(String companyId, String productId) {
        boolean apiRequest = false;
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/products/" + productId + "/modifiers");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_modifiers");
            apiRequest = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiRequest;
    }

    /**
     * Validation POST with params as the JSON body. appApiKey fills the path segment after
     * /baskets/.
     */
    public boolean makeBasketValidateRequest(String appApiKey, JSONObject params) {
        boolean apiRequest = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + appApiKey + "/validate");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            // Passes true for shouldCache, while the other basket POSTs in this class pass false.
            makeJSONObjectPostRequest(sanitizedRequest, params, "basket_validate_tag", true);
            apiRequest = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiRequest;
    }

    /**
     * Queues a GET for the basket with id basketId under "get_basket_list_tag". The response
     * arrives only through networkListener.
     */
    public boolean makeBasketListRequest(String basketId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_basket_list_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * POSTs params to the basket's transfer path with caching off.
     */
    public boolean makeBasketTransferRequest(String basketId, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/transfer");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "basket_transfer_tag", false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Submits the basket to the multiple-payments submit path. The JSON body params is passed
     * through unchanged.
     */
    public boolean postBasketSubmitMultipleRequest(String basketId, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/submit/multiplepayments");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "submit_basket_multiple_tag", false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Submits the basket with a single JSON body. Queued under "submit_basket_tag".
     */
    public boolean postBasketSubmitRequest(String basketId, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/submit");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "submit_basket_tag", false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }


    /**
     * Sets the wanted time with a JSON PUT, which goes through the connectivity check in
     * makeJSONObjectPutRequest. It returns true even when that check found no network, because the
     * offline branch does not throw.
     */
    public boolean makeDeliveryTimeSetRequest(String basketId, JSONObject param) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/timewanted");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPutRequest(sanitizedRequest, param, "put_order_delivery_time_wanted_tag", true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the wanted time by issuing a form DELETE on the same timewanted path that
     * makeDeliveryTimeSetRequest PUTs to. The DELETE carries any fields left in paramsValues.
     */
    public boolean makeDeliveryTimeAsapRequest(String basketId) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/timewanted");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringDeleteRequest(sanitizedRequest, "delete_order_delivery_time_asap_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues a GET for the user's favourite locations.
     */
    public boolean getFavoriteLocationStore(String userId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + userId + "/favelocations");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_favorite_location_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true once the contact-details GET for userId is queued, or false if building the URL
     * threw.
     */
    public boolean getContactDetailsForUsers(String userId) {
        boolean requestFlag = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + userId + "/contactdetails");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_contact_details_tag");
            requestFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestFlag;
    }

    /**
     * Fetches one order by tranNumber, which is appended to "/orders/" unescaped.
     */
    public boolean makeOrderDetailsRequest(String tranNumber) {
        boolean restRequest = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/orders/" + tranNumber);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_order_details_tag");
            restRequest = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return restRequest;
    }

    /**
     * Sends the coupon as the form field couponcode. setParams must run before
     * makeStringPutRequest, because the PUT captures paramsValues while it is being built.
     */
    public boolean makeApplyCouponRequest(String basketId, String coupon) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            HashMap<String, String> couponParam = new HashMap<String, String>();
            couponParam.put("couponcode", coupon);
            // Replaces paramsValues for this instance. Any later string POST, PUT or DELETE made
            // through the same instance carries couponcode too, unless setParams is called again.
            setParams(couponParam);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/coupon");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringPutRequest(sanitizedRequest, "put_apply_coupon_tag");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes the applied coupon with a form DELETE on the same coupon path the PUT above targets.
     */
    public boolean makeDeleteAppliedCouponRequest(String basketId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/coupon");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringDeleteRequest(sanitizedRequest, "delete_coupon_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds a tip with tipObject as the JSON body. It returns true once makeJSONObjectPutRequest
     * returns, which also covers the offline branch.
     */
    public boolean makeAddTipRequest(String basketId, JSONObject tipObject) {
        boolean status = false;

        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/tip");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);

            makeJSONObjectPutRequest(sanitizedRequest, tipObject, "add_tip_tag", true);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Sets the basket's delivery address through the JSON PUT path, with caching requested.
     */
    public boolean makeAddDeliveryAddressRequest(String basketId, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/deliveryaddress");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPutRequest(sanitizedRequest, params, "put_add_delivery_address_tag", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern as the delivery-address PUT, sent to the dispatchaddress path under its own
     * tag.
     */
    public boolean makeAddDispatchAddressRequest(String basketId, JSONObject params) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/dispatchaddress");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPutRequest(sanitizedRequest, params, "put_add_dispatch_address_tag", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Here authtoken, rather than the app key, is sent as the key query parameter.
     */
    public boolean makeApplyRewardsRequest(String authtoken, String basketId, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", authtoken);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/loyaltyrewards/byref");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPutRequest(sanitizedRequest, params, "put_apply_rewards_tag", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes one reward from the basket with a form DELETE, keyed by authtoken.
     */
    public boolean makeDeleteSelectedRewardsRequest(String authtoken, String basketId, String rewardId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", authtoken);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/loyaltyrewards/" + rewardId);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringDeleteRequest(sanitizedRequest, "delete_selected_rewards_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true once the upsell GET is queued, or false if building the URL threw.
     */
    public boolean getMayBeSuggestItems(String authToken, String basketId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", authToken);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/upsell");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_suggest_list_tag");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * POSTs the chosen upsell items to the same upsell path the GET above reads.
     */
    public boolean postMayWeSuggestItemRequest(String companyId, JSONObject params, String basketId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/upsell");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "post_suggest_list_tag", false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * POSTs params to the user's faves path, keyed by companyId.
     */
    public boolean postFavoriteItemRequest(String companyId, JSONObject params, String userId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + userId + "/faves");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "post_favorite_item_name_tag", false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes one billing account of the user with a form DELETE.
     */
    public boolean deleteBillingAccountRequest(String userId, String billingId) {

        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + userId + "/billingaccounts/" + billingId);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringDeleteRequest(sanitizedRequest, "delete_billing_account_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends an empty JSONObject, so the POST body is the literal "{}".
     */
    public boolean postEditItemRequest(String companyId, String orderId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);

            StringBuilder sb = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/orders/" + orderId + "/edit");
            String sanitizedRequest = buildSanitizedRequest(sb.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, new JSONObject(), "post_edit_order_tag", false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same shape as postEditItemRequest, sent to the order's cancel path.
     */
    public boolean postCancelItemRequest(String companyId, String orderId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);

            StringBuilder sb = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/orders/" + orderId + "/cancel");
            String sanitizedRequest = buildSanitizedRequest(sb.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, new JSONObject(), "post_cancel_order_tag", false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Updates one product line in the basket with a JSON PUT, keyed by authToken.
     */
    public boolean makeUpdateBasketRequest(String authToken, String basketId, String productId, JSONObject basketParams) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", authToken);

            StringBuilder writer = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/products/" + productId);
            String sanitizedRequest = buildSanitizedRequest(writer.toString(), map);
            makeJSONObjectPutRequest(sanitizedRequest, basketParams, "put_update_basket_tag", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes one favourite location of the user. The URL has the same shape as the one
     * makeCreateFavoriteStoreRequest POSTs to.
     */
    public boolean deleteFavoriteSelectionRequest(String userAppKey, String favoriteId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder writer = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + userAppKey + "/favelocations/" + favoriteId);
            String sanitizedRequest = buildSanitizedRequest(writer.toString(), map);
            makeStringDeleteRequest(sanitizedRequest, "delete_favorite_selection_tag");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean makeItemDeleteRequest(String basketId, long item_id) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            // item_id is a long, so string concatenation writes it in plain decimal. For example,
            // 42 gives ".../products/42".
            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/products/" + item_id);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringDeleteRequest(sanitizedRequest, "delete_basket_item_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same path shape as makeItemDeleteRequest, but keyed by authToken and queued under
     * "delete_basket_tag".
     */
    public boolean makeDeleteProductFromBasketRequest(String authToken, String basketId, String productId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", authToken);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/products/" + productId);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringDeleteRequest(sanitizedRequest, "delete_basket_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the JSON body from the vendorid and authtoken fields. It returns true once the POST
     * is queued; a JSONException from put lands in the catch and yields false.
     */
    public boolean makeCreateBasketRequest(String authToken, String id, String siteId) {
        boolean apiService = false;
        try {
            JSONObject parameter = new JSONObject();

            parameter.put("vendorid", id);
            parameter.put("authtoken", siteId);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", authToken);

            StringBuilder writer = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/create");
            String sanitizedRequest = buildSanitizedRequest(writer.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, parameter, "post_create_basket_tag", false);
            apiService = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiService;
    }

    /**
     * This method is used to create a sanitized request
     *
     * @param locationHeader location header
     * @param map            map
     * @return the request url with the map as query parameters
     */
    public String buildSanitizedRequest(String locationHeader, Map<String, String> map)
            throws Exception {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(locationHeader);

        // The maps passed in are HashMaps, so query parameters appear in hash order rather than
        // insertion order.
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> anEntrySet : entrySet) {

            String key = anEntrySet.getKey();
            String value = anEntrySet.getValue();
            new StringBuilder("key: ").append(key).append(" value: ").append(value);
            uriBuilder.appendQueryParameter(key, value);
        }

        // A failure while building is re-thrown as a plain Exception that keeps only the message.
        // Every endpoint method catches it, prints it and returns without queuing anything.
        try {
            uriBuilder.build().toString();
        } catch (Exception e) {
            throw new Exception(e.getMessage(), null);
        }

        return uriBuilder.build().toString();
    }

    /**
     * Creates a favourite location through the form POST helper, so the body is whatever
     * paramsValues currently holds, or no body if it is null.
     */
    public boolean makeCreateFavoriteStoreRequest(String userAppKey, String companyId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + userAppKey + "/favelocations/" + companyId);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringPostRequest(sanitizedRequest, "post_create_favorite_store_tag");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both the app key and the user's authToken are sent as query parameters, and params is the
     * JSON body.
     */
    public boolean postBasketCreateFromFavorite(String authToken, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);
            map.put("authtoken", authToken);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets//createfromfave");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);

            makeJSONObjectPostRequest(sanitizedRequest, params, "basket_create_from_favorite_tag", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The two Boolean flags become "true" or "false" through String.valueOf, or "null" when a
     * Boolean is null. Queued as a GET under "get_loyalty_schemes_tag".
     */
    public boolean makeLoyaltyRewardListRequest(String authToken, Boolean tip, Boolean tax, String basketId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);
            map.put("authtoken", authToken);
            // tip fills checkbalance and tax fills checkrewards.
            map.put("checkbalance", String.valueOf(tip));
            map.put("checkrewards", String.valueOf(tax));

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/loyaltyschemes");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_loyalty_schemes_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Adds a product to the basket with params as the JSON body. It returns true once the POST is
     * queued.
     */
    public boolean makeAddProductToBasket(String basketId, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/products");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "add_product_to_basket_tag", false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The path ends with a slash, and the same URL is requested by makeBillingSchemesOptionRequest
     * under a different tag.
     */
    public boolean makeBillingSchemesRequest(String basketId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/billingschemes/");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "billings_schemes_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The same GET as makeBillingSchemesRequest, queued under "get_payment_option_list_tag".
     * Unlike that method, it returns true once the request is queued.
     */
    public boolean makeBillingSchemesOptionRequest(String basketId) {
        boolean isUpdated = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/billingschemes/");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_payment_option_list_tag");
            isUpdated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isUpdated;
    }

    /**
     * POSTs params to the billing scheme's binvalidation path with caching off.
     */
    public boolean makeGiftCardPinValidation(String schemeId, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/billingschemes/" + schemeId + "/binvalidation");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "post_gift_card_pin_validation_tag", false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the form PUT with whatever paramsValues holds. On an instance where setParams was
     * never called, that is null, which getParams turns into an empty map.
     */
    public boolean makeAddDeliveryModeRequest(String basketId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/deliverymode");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringPutRequest(sanitizedRequest, "put_add_delivery_mode_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends vehicleInfoObject to the basket's customfields path through the JSON PUT path,
     * including its connectivity check.
     */
    public boolean makeUpdateVehicleInfoRequest(String basketId, JSONObject vehicleInfoObject) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/customfields");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPutRequest(sanitizedRequest, vehicleInfoObject, "put_vehicle_info_tag", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean makeStoreHoursRequest(String companyId, String from, String to) {
        boolean status = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            // This URL is concatenated by hand instead of going through buildSanitizedRequest, so
            // from and to are not percent-encoded; only spaces are converted later by
            // makeStringGetRequest. For example, from "a b" becomes "from=a%20b".
            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/restaurants/" + companyId + "/calendars?from=" + from + "&to=" + to + "&key=" + ApiBase.APP_API_KEY);
            // Returns true once this GET is queued, whatever the server later answers.
            makeStringGetRequest(stringBuilder.toString(), "get_store_business_hours_tag");
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Queues a GET for the user's recent orders under "get_recent_order_list_tag".
     */
    public boolean makeListRecentOrderRequest(String userId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + userId + "/recentorders");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_recent_order_list_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * companyId fills the path segment after /users/.
     */
    public boolean makeListUserDeliveryAddressRequest(String companyId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + companyId + "/userdeliveryaddresses");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_user_delivery_addresses_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists the entries under the user's faves path, the same path postFavoriteItemRequest POSTs
     * to.
     */
    public boolean makeListFavoriteStoreRequest(String id) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + id + "/faves");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_favorite_store_list_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Form DELETE on /users/{siteId}/faves/{companyId}, carrying whatever paramsValues holds.
     */
    public boolean makeDeleteFavoriteStoreRequest(String siteId, String companyId) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/" + siteId + "/faves/" + companyId);
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringDeleteRequest(sanitizedRequest, "delete_favorite_store_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * authToken fills the path segment after /baskets/.
     */
    public boolean makeListDeliveryAddressRequest(String authToken) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + authToken + "/deliveryaddress");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_delivery_address_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates a basket from a past order. authToken and the app key travel as query parameters and
     * params as the JSON body. It returns true once the POST is queued.
     */
    public boolean makeOrderAgainRequest(String authToken, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("authtoken", authToken);
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/createfromorder");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "post_create_from_order_tag", false);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sends the four arguments as key, authtoken and membershipId query parameters and as the
     * basketId path segment.
     */
    public boolean makeListRewardsRequest(String companyId, String basketId, String siteId, String method) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", companyId);
            map.put("authtoken", siteId);
            map.put("membershipId", method);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/loyaltyrewards/qualifying");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeStringGetRequest(sanitizedRequest, "get_rewards_list_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * POSTs feedback with authToken as the key parameter.
     */
    public boolean makeSubmitFeedbackRequest(String authToken, JSONObject params) {
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", authToken);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/feedback");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "post_submit_feedback_tag", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This method is used to get or create a user token
     */
    public boolean makeGetOrCreateTokenRequest(JSONObject params) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            // Returns true once the POST is queued. The token itself reaches the caller only
            // through networkListener under "user_get_or_create".
            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/users/getorcreate");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, params, "user_get_or_create", false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The path ends with a slash after retrievebalance. basketObject is the JSON body, and the
     * method returns true once the POST is queued.
     */
    public boolean makeRetrieveGiftCardBalance(String basketId, String billingSchemeId, JSONObject basketObject) {
        boolean isSuccess = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ApiBase.APP_API_KEY);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/baskets/" + basketId + "/billingschemes/" + billingSchemeId + "/retrievebalance/");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);
            makeJSONObjectPostRequest(sanitizedRequest, basketObject, "post_retrieve_gift_card_balance", false);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Passes all five search values as query parameters, each percent-encoded. For example, key K,
     * lat 1.5, long 2.5, radius 10 and limit 5 give those five pairs after "/restaurants/near?",
     * in hash order.
     */
    public boolean makeNearByRestaurantsList(String apiKey, String lat, String lng, String radius, String noOfStores) {
        boolean isApiSuccess = false;
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", apiKey);
            map.put("lat", lat);
            map.put("long", lng);

            map.put("radius", radius);
            map.put("limit", noOfStores);

            StringBuilder stringBuilder = new StringBuilder(ApiBase.getRestUrl() + ApiBase.getRestVersion() + "/restaurants/near");
            String sanitizedRequest = buildSanitizedRequest(stringBuilder.toString(), map);

            // Going through makeStringGetRequest means caching is off and the Basic header is
            // attached. Queued under "get_nearby_restaurants".
            makeStringGetRequest(sanitizedRequest, "get_nearby_restaurants");
            isApiSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isApiSuccess;
    }

}
