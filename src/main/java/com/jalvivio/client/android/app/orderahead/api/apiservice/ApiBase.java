/*
 * Holds the shared static request settings: endpoint path fragments, base URL, REST version,
 * client credentials and the key, plus fixed request tag names. getApiProvider reads the provider
 * flags from ApiProvider and rewrites these fields for one of three branches (MM, isOpenDining, or
 * the default), so ApiProvider.setApiCurrentProvider has to run before it. getRestUrl,
 * getRestVersion and getRequestParams only read what getApiProvider left behind; before its first
 * call they see the initial empty strings. getRequestParams picks the key parameter name from the
 * same MM flag that getApiProvider uses.
 */
package com.jalvivio.client.android.app.orderahead.api.apiservice;

import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.orderahead.api.R;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class ApiBase
{

    /**
     * Key value that getRequestParams sends with requests. The MM branch takes it from the stored
     * preference, or from a fixed default when that preference is empty; the other branches take
     * it from a string resource.
     */
    public static String APP_API_KEY = "";
    private static final Object lock = new Object();
    /**
     * Replaced with a new instance on every getApiProvider call and read only there, to look up
     * the MM access token.
     */
    private static PreferencesManager preferencesManager = null;
    /**
     * REST version segment: empty for MM, v1 for isOpenDining and v1.1 for the default branch;
     * returned by getRestVersion.
     */
    public static String APP_REST_VERSION = "";
    /**
     * Base URL loaded from a different string resource in each branch and returned by getRestUrl.
     */
    public static String APP_ORDER_TAKEOUT_BASE_URL = "";

    /**
     * Assigned only by the MM branch; the default branch clears it and the isOpenDining branch
     * leaves whatever value it held.
     */
    public static String MONKEY_TOKEN = "";

    /**
     * Parameter name for the key: access_token in the MM branch and key otherwise, the same names
     * that getRequestParams writes as literals.
     */
    public static String API_KEY_FIELD = "";

    /**
     * The four client credential fields are loaded from string resources only in the MM branch;
     * the other two branches reset all four to empty.
     */
    public static String CLIENT_ID_KEY = "";
    public static String CLIENT_SECRET_KEY = "";
    public static String CLIENT_ID_VALUE = "";
    public static String CLIENT_SECRET_VALUE = "";
    public static String ACCESS_TOKEN = "access_token";

    /**
     * Path fragments that start empty and are assigned per provider by getApiProvider. The default
     * branch sets every field from here through CUSTOM_FIELDS_URL, the MM branch all but
     * BIN_VALIDATION_URL, and the isOpenDining branch only a few.
     */
    public static String GET_RESTAURANTS_URL = "";
    public static String GET_NEARBY_RESTAURANTS_URL = "";
    public static String RESTAURANT_BY_REF = "";
    public static String RESTAURANTS = "";
    public static String MENU_URL = "";
    public static String PRODUCTS = "";
    public static String MODIFIERS_URL = "";
    public static String BASKETS = "";
    public static String PRODUCTS_URL = "";
    public static String SUBMIT_URL = "";
    public static String BASKETS_CREATE_URL = "";
    public static String LOYALTY_REWARDS_QUALIFYING_URL = "";
    public static String LOYALTY_REWARDS_BY_REF_URL = "";
    public static String LOYALTY_SCHEMES = "";
    public static String LOYALTY_REWARDS = "";

    /**
     * Query-string pieces: in the default branch a start value goes after CALENDARS_FROM and an
     * end value after CALENDARS_TO_URL, giving /calendars?from=A&to=B.
     */
    public static String CALENDARS_FROM = "";
    public static String CALENDARS_TO_URL = "";

    public static String USERS_GET_OR_CREATE_URL = "";
    public static String TIME_WANTED_URL = "";
    public static String FEEDBACK_URL = "";
    public static String USERS = "";
    public static String FAVE_LOCATIONS = "";
    public static String UPSELL_lIST = "";

    public static String COUPON_URL = "";
    public static String DELIVERY_MODE_URL = "";
    public static String DELIVERY_ADDRESS_URL = "";
    public static String DISPATCH_ADDRESS_URL = "";
    public static String USER_DELIVERY_ADDRESSES_URL = "";
    public static String TRANSFER_URL = "";
    public static String BILLINGS_SCHEMES = "";
    public static String RETRIEVE_BALANCE = "";
    public static String BILLING_ACCOUNTS = "";
    public static String SUBMIT = "";
    public static String MULTIPLE_PAYMENTS = "";
    public static String FAVES = "";

    public static String CREATE_FROM_FAVE = "";
    /**
     * Set only in the default branch; neither other branch assigns it, so it keeps any earlier
     * value.
     */
    public static String BIN_VALIDATION_URL = "";
    public static String TIP_URL = "";
    public static String ORDERS = "";
    public static String EDIT_OREDR_lIST = "";
    public static String CANCEL_OREDR_lIST = "";
    public static String FAVORITE_ITEM_NAME = "";

    public static String VALIDATE = "";
    public static String CREATE_FROM_ORDER_URL = "";

    public static String RECENT_ORDER_LIST = "";
    public static String CONTACT_DETAILS = "";
    public static String USER_GET_OR_CREATE = "";
    public static String CUSTOM_FIELDS_URL = "";

    /**
     * Preference key under which getApiProvider looks up the stored MM access token.
     */
    public static String MM_ACCESS_TOKEN_VALUE = "mm_access_token_value";
    /**
     * Not touched by getApiProvider, so it keeps this value whichever provider is selected.
     */
    public static  String MM_IMAGE_PATH = "https://staging.vendor.example/dev146/usercontent/product_sub_img/";

    /**
     * These fields are assigned only in the isOpenDining branch; the MM and default branches leave
     * them unchanged.
     */
    public static String ADD_ORDER_ITEM_URL = "";
    public static String ACCOUNT_CREATE_URL = "";
    public static String USER_TOKEN_URL = "";
    public static String ORDERS_OD = "";
    public static String SUBMIT_OD_URL = "";
    public static String ACCOUNT = "";
    public static String ADDRESSES = "";

    /**
     * Request tag names; unlike the path fields these are final and the same for every provider.
     */
    public static final String GET_NEARBY_RESTAURANTS_TAG = "get_nearby_restaurants";
    public static final String GET_RESTAURANTS_BY_ID_TAG = "get_restaurants_by_id_tag";
    public static final String ADD_PRODUCT_TO_BASKET_TAG = "add_product_to_basket_tag";
    public static final String ADD_PRODUCT_TO_MM_BASKET_TAG = "add_product_to_mm_basket_tag";
    public static final String BASKET_TRANSFER_TAG = "basket_transfer_tag";
    public static final String BASKET_CREATE_FROM_FAVORITE_TAG = "basket_create_from_favorite_tag";
    public static final String DELETE_BASKET_ITEM_TAG = "delete_basket_item_tag";
    public static final String DELETE_BASKET_TAG = "delete_basket_tag";

    public static final String GET_DELIVERY_ADDRESS_TAG = "get_delivery_address_tag";
    public static final String PUT_ADD_DELIVERY_ADDRESS_TAG = "put_add_delivery_address_tag";
    public static final String DELETE_ORDER_DELIVERY_TIME_ASAP_TAG = "delete_order_delivery_time_asap_tag";
    public static final String PUT_ORDER_DELIVERY_TIME_WANTED_TAG = "put_order_delivery_time_wanted_tag";
    public static final String GET_FAVORITE_STORE_LIST_TAG = "get_favorite_store_list_tag";
    public static final String GET_FAVE_LOCATION_STORE_TAG = "get_favorite_location_tag";
    public static final String POST_CREATE_FAVORITE_STORE_TAG = "post_create_favorite_store_tag";
    public static final String DELETE_FAVORITE_STORE_TAG = "delete_favorite_store_tag";

    public static final String GET_PAYMENT_OPTION_LIST_TAG = "get_payment_option_list_tag";
    public static final String PUT_UPDATE_BASKET_TAG = "put_update_basket_tag";
    public static final String SUBMIT_BASKET_TAG = "submit_basket_tag";
    public static final String POST_RETRIEVE_GIFT_CARD_BALANCE = "post_retrieve_gift_card_balance";
    public static final String SUBMIT_BASKET_MULTIPLE_TAG = "submit_basket_multiple_tag";
    public static final String SUBMIT_ORDERS_MULTIPLE_TAG = "submit_orders_multiple_tag";
    public static final String BASKET_VALIDATE_TAG = "basket_validate_tag";

    public static final String GET_BASKET_LIST_TAG = "get_basket_list_tag";
    public static final String GET_NEW_ACCESS_TOKEN_TAG = "get_new_access_token_tag";
    public static final String GET_RECENT_ORDER_LIST_TAG = "get_recent_order_list_tag";
    public static final String GET_RESTAURANTS_TAG = "get_restaurants";
    public static final String GET_RESTAURANTS_BY_REF_TAG = "restaurants_byref";
    public static final String GET_MENU_TAG = "get_menu";
    public static final String GET_MODIFIERS_TAG = "get_modifiers";
    public static final String GET_USER_DELIVERY_ADDRESSES_TAG = "get_user_delivery_addresses_tag";
    public static final String USER_GET_OR_CREATE_TAG = "user_get_or_create";
    public static final String PUT_ADD_DELIVERY_MODE_TAG = "put_add_delivery_mode_tag";
    public static final String PUT_ADD_DISPATCH_ADDRESS_TAG = "put_add_dispatch_address_tag";
    public static final String PUT_APPLY_REWARDS_TAG = "put_apply_rewards_tag";
    public static final String PUT_APPLY_COUPON_TAG = "put_apply_coupon_tag";
    public static final String GET_LOYALTY_SCHEMES_TAG = "get_loyalty_schemes_tag";
    public static final String DELETE_SELECTED_REWARDS_TAG = "delete_selected_rewards_tag";
    public static final String DELETE_COUPON_TAG = "delete_coupon_tag";
    public static final String GET_UPSELL_LIST_TAG = "get_suggest_list_tag";
    public static final String GET_REWARDS_LIST_TAG = "get_rewards_list_tag";
    public static final String ADD_TIP_TAG = "add_tip_tag";
    public static final String GET_CONTACT_DETAILS_TAG = "get_contact_details_tag";
    public static final String GET_ORDER_DETAILS_TAG = "get_order_details_tag";

    public static final String GET_STORE_BUSINESS_HOURS_TAG = "get_store_business_hours_tag";
    public static final String DELETE_FAVORITE_SELECTION_TAG = "delete_favorite_selection_tag";
    public static final String BILLINGS_SCHEMES_TAG = "billings_schemes_tag";
    public static final String DELETE_BILLING_ACCOUNT_TAG = "delete_billing_account_tag";

    public static final String POST_PRODUCT_TO_BASKET = "product_to_basket";
    public static final String POST_CREATE_BASKET_TAG = "post_create_basket_tag";
    public static final String POST_SUBMIT_FEEDBACK_TAG = "post_submit_feedback_tag";
    public static final String POST_UPDATE_ORDER = "post_update_order_tag";
    public static final String POST_EDIT_ORDER_TAG = "post_edit_order_tag";
    public static final String POST_CANCEL_ORDER_TAG = "post_cancel_order_tag";
    public static final String POST_FAVORITE_ITEM_NAME = "post_favorite_item_name_tag";
    public static final String POST_CREATE_FROM_ORDER_TAG = "post_create_from_order_tag";
    public static final String POST_ORDERS_LIST_TAG = "post_orders_list_tag";
    public static final String POST_ORDERS_DISPLAY_TAG = "post_orders_display_tag";
    public static final String POST_USER_TOKEN_TAG = "post_user_token_tag";
    public static final String POST_ACCOUNT_CREATE_TAG = "post_account_create_tag";
    public static final String POST_SUBMIT_BASKET = "submit_basket";
    public static final String POST_GET_OR_CREATE = "get_or_create";
    public static final String POST_UPSELL_LIST_TAG = "post_suggest_list_tag";


    public static final String PUT_OD_ADDRESS = "put_od_address_tag";
    public static final String ADD_OD_ADDRESS = "add_od_address_tag";
    public static final String POST_CREATE_OPEN_DINING_ORDER_TAG = "create_open_dining_order";
    public static final String POST_ADD_ITEM_TO_EXISTING_ORDER_OPEN_DINING_TAG = "add_item_to_existing_order_open_dining_tag";
    public static final String GET_OD_ACCOUNT_INFO_TAG = "get_od_account_info_tag";
    public static final String DELETE_OD_ORDER_ITEM = "delete_od_order_item_tag";
    public static final String DELETE_OD_ADDRESS = "delete_od_address_tag";
    public static final String POST_ADD_COUPONS_TO_ORDER_OPEN_DINING_TAG = "add_coupons_to_order_open_dining_tag";
    public static final String DELETE_REMOVE_COUPONS_FROM_ORDER_OPEN_DINING_TAG = "remove_coupons_from_order_open_dining_tag";

    public static final String PUT_VEHICLE_INFO_TAG = "put_vehicle_info_tag";
    public static final String POST_GIFT_CARD_PIN_VALIDATION_TAG = "post_gift_card_pin_validation_tag";


    /*
     * Initialize endpoint paths and keys for the current API provider
     */
    public static void getApiProvider( ) {

        // A new PreferencesManager on the application context is created on each call; below, only
        // the MM branch uses it.
        preferencesManager = new PreferencesManager( BaseAndroidApp.getAppContext() );

        ApiProvider.getInstance();
        // The flags are read once here, so a later ApiProvider.setApiCurrentProvider changes
        // nothing in this class until getApiProvider runs again.
        boolean isMMEnabled = ApiProvider.isMMProvider();
        ApiProvider.getInstance();
        boolean isOpenDining = ApiProvider.isOpenDiningProvider();


        // MM is tested before isOpenDining, so MM wins if both flags are true. If neither is set,
        // including when isOlOEnabled is also false, the default branch runs.
        if( isMMEnabled ) {
            GET_RESTAURANTS_URL = "";
            GET_NEARBY_RESTAURANTS_URL = "";
            // The MM branch clears most paths to empty and sets only these store, order guide and
            // order paths, written without the leading slash that the other branches use.
            RESTAURANT_BY_REF = "stores/";
            RESTAURANTS = "orderguides/";
            MENU_URL = "";
            PRODUCTS = "";
            MODIFIERS_URL = "";
            BASKETS = "orders";
            PRODUCTS_URL = "";
            SUBMIT_URL = "";
            BASKETS_CREATE_URL = "";
            LOYALTY_REWARDS_QUALIFYING_URL = "";
            LOYALTY_REWARDS_BY_REF_URL = "";
            LOYALTY_SCHEMES = "";
            LOYALTY_REWARDS = "";

            CALENDARS_FROM = "";
            CALENDARS_TO_URL = "";

            USERS_GET_OR_CREATE_URL = "";
            TIME_WANTED_URL = "";
            FEEDBACK_URL = "";
            USERS = "";
            FAVE_LOCATIONS = "";
            UPSELL_lIST = "";
            COUPON_URL = "";
            DELIVERY_MODE_URL = "";
            DELIVERY_ADDRESS_URL = "";
            DISPATCH_ADDRESS_URL = "";
            USER_DELIVERY_ADDRESSES_URL = "";
            TRANSFER_URL = "";
            BILLINGS_SCHEMES = "";
            RETRIEVE_BALANCE = "";
            BILLING_ACCOUNTS = "";
            SUBMIT = "";
            MULTIPLE_PAYMENTS = "";
            FAVES = "";

            CREATE_FROM_FAVE = "";
            TIP_URL = "";
            ORDERS = "orders/";
            EDIT_OREDR_lIST = "";
            CANCEL_OREDR_lIST = "";
            FAVORITE_ITEM_NAME = "";

            VALIDATE = "";
            CREATE_FROM_ORDER_URL = "";
            RECENT_ORDER_LIST = "";
            CONTACT_DETAILS = "";
            USER_GET_OR_CREATE = "";
            CUSTOM_FIELDS_URL = "";

            MONKEY_TOKEN = "monkeytoken";

            // Client id and secret names and values come from string resources in this branch
            // only.
            CLIENT_ID_KEY = BaseAndroidApp.getAppContext().getString( R.string.monkey_media_client_id_key );
            CLIENT_SECRET_KEY = BaseAndroidApp.getAppContext().getString( R.string.monkey_media_client_secrect_key );
            CLIENT_ID_VALUE = BaseAndroidApp.getAppContext().getString( R.string.monkey_media_client_id_value );
            CLIENT_SECRET_VALUE = BaseAndroidApp.getAppContext().getString( R.string.monkey_media_client_secrect_value );

            APP_ORDER_TAKEOUT_BASE_URL = BaseAndroidApp.getAppContext().getString( R.string.monkey_media_base_api_url );

            // MM has no version segment, and its key travels as access_token, matching the name
            // getRequestParams uses when the MM flag is set.
            APP_REST_VERSION = "";
            API_KEY_FIELD = "access_token";

            // Fall back to a default key until a stored access token exists
            if(preferencesManager.getStringValue( MM_ACCESS_TOKEN_VALUE).equalsIgnoreCase( ""))
                APP_API_KEY = "YOUR_DEFAULT_ACCESS_TOKEN";
            else
                APP_API_KEY = preferencesManager.getStringValue( MM_ACCESS_TOKEN_VALUE);

        } else if(isOpenDining) {

            // This branch assigns only the paths it uses. Every other path field keeps its
            // previous value: either the initial empty string or one set by an earlier call for
            // another provider. RESTAURANTS and RESTAURANT_BY_REF share the same path here.
            RESTAURANTS ="/restaurants/";
            RESTAURANT_BY_REF ="/restaurants/";
            MENU_URL ="/menu";
            MODIFIERS_URL ="/menuitems/";

            // Order creation and the order fragments all point at /orders, with or without a
            // trailing slash.
            BASKETS_CREATE_URL ="/orders";
             ORDERS ="/orders/";
            ADD_ORDER_ITEM_URL ="/items";
            COUPON_URL = "/coupons";
            ACCOUNT_CREATE_URL = "/account/create";
            USER_TOKEN_URL = "/tokens";
            ORDERS_OD = "/orders";
            SUBMIT_OD_URL = "/submit";
            ACCOUNT = "/account";
            ADDRESSES = "/addresses";


            // Clears the client credentials so that values loaded by an earlier MM call are not
            // left behind.
            CLIENT_ID_KEY = "";
            CLIENT_SECRET_KEY = "";
            CLIENT_ID_VALUE = "";
            CLIENT_SECRET_VALUE = "";

            APP_ORDER_TAKEOUT_BASE_URL = BaseAndroidApp.getAppContext().getString( R.string.open_dining_base_api_url );
            // Version v1 and a key from a string resource, sent under the parameter name key.
            APP_REST_VERSION = "v1";
            APP_API_KEY = BaseAndroidApp.getAppContext().getString( R.string.open_dining_api_key );
            API_KEY_FIELD ="key";

        } else {

            // Default branch, taken whenever neither MM nor isOpenDining is set. It assigns every
            // path field declared from GET_RESTAURANTS_URL through CUSTOM_FIELDS_URL, but not
            // ADD_ORDER_ITEM_URL or the other fields that only the isOpenDining branch sets.
            GET_RESTAURANTS_URL = "/restaurants";
            GET_NEARBY_RESTAURANTS_URL = "/restaurants/near";
            RESTAURANT_BY_REF = "/restaurants/byref/";
            RESTAURANTS = "/restaurants/";
            MENU_URL = "/menu";
            PRODUCTS = "/products/";
            MODIFIERS_URL = "/modifiers";
            BASKETS = "/baskets/";
            PRODUCTS_URL = "/products";
            SUBMIT_URL = "/submit";
            BASKETS_CREATE_URL = "/baskets/create";
            LOYALTY_REWARDS_QUALIFYING_URL = "/loyaltyrewards/qualifying";
            LOYALTY_REWARDS_BY_REF_URL = "/loyaltyrewards/byref";
            LOYALTY_SCHEMES = "/loyaltyschemes";
            LOYALTY_REWARDS = "/loyaltyrewards/";

            CALENDARS_FROM = "/calendars?from=";
            CALENDARS_TO_URL = "&to=";

            USERS_GET_OR_CREATE_URL = "/users/getorcreate";
            TIME_WANTED_URL = "/timewanted";
            FEEDBACK_URL = "/feedback";
            USERS = "/users/";
            FAVE_LOCATIONS = "/favelocations";
            UPSELL_lIST = "/upsell";
            COUPON_URL = "/coupon";
            DELIVERY_MODE_URL = "/deliverymode";
            DELIVERY_ADDRESS_URL = "/deliveryaddress";
            DISPATCH_ADDRESS_URL = "/dispatchaddress";
            USER_DELIVERY_ADDRESSES_URL = "/userdeliveryaddresses";
            TRANSFER_URL = "/transfer";
            BILLINGS_SCHEMES = "/billingschemes/";
            RETRIEVE_BALANCE = "/retrievebalance/";
            BILLING_ACCOUNTS = "/billingaccounts/";
            SUBMIT = "/submit";
            MULTIPLE_PAYMENTS = "/multiplepayments";
            FAVES = "/faves";

            CREATE_FROM_FAVE = "/createfromfave";
            TIP_URL = "/tip";
            ORDERS = "/orders/";
            EDIT_OREDR_lIST = "/edit";
            CANCEL_OREDR_lIST = "/cancel";
            FAVORITE_ITEM_NAME = "/faves";

            VALIDATE = "/validate";
            CREATE_FROM_ORDER_URL = "createfromorder";
            RECENT_ORDER_LIST = "/recentorders";
            CONTACT_DETAILS = "/contactdetails";
            USER_GET_OR_CREATE = "/users/getorcreate";
            CUSTOM_FIELDS_URL = "/customfields";

            // Clears the MM-only token and credentials so that an earlier MM call leaves none of
            // them behind.
            MONKEY_TOKEN = "";
            BIN_VALIDATION_URL = "/binvalidation";

            CLIENT_ID_KEY = "";
            CLIENT_SECRET_KEY = "";
            CLIENT_ID_VALUE = "";
            CLIENT_SECRET_VALUE = "";

            // The base URL and key come from their own string resources; the version is v1.1.
            APP_ORDER_TAKEOUT_BASE_URL = BaseAndroidApp.getAppContext().getString( R.string.order_takeout_base_api_url );
            APP_REST_VERSION = "v1.1";
            APP_API_KEY = BaseAndroidApp.getAppContext().getString( R.string.app_api_key );
            API_KEY_FIELD ="key";

        }

    }


    /*
     * Return the request parameters carrying the API key for the current provider
     */
    public static Map<String,String> getRequestParams( boolean flag ) {

        ApiProvider.getInstance();
        // Reads the MM flag directly from ApiProvider, so the parameter name follows the current
        // flag even if the path fields were built for another provider.
        boolean isMMEnabled = ApiProvider.isMMProvider();

        // A new map is built on every call, so callers may add their own entries without affecting
        // other callers.
        Map<String,String> params = new HashMap<String, String>();

        if( isMMEnabled ) {

            // The flag only matters for MM and is ignored for any other provider. Example: MM with
            // flag true gives {details=true, access_token=APP_API_KEY}; the default provider gives
            // {key=APP_API_KEY} whatever the flag.
            if(flag){
                params.put( "details","true" );
            }

            params.put( "access_token", ApiBase.APP_API_KEY );
        } else {
            // This name matches API_KEY_FIELD as set by both non-MM branches.
            params.put( "key",ApiBase.APP_API_KEY );
        }

        return params;
    }


    /**
     * Returns the base URL that getApiProvider last loaded; it is empty before the first call.
     */
    public static String getRestUrl() {

        return APP_ORDER_TAKEOUT_BASE_URL;
    }


    /**
     * Returns the version segment from the last getApiProvider call: empty for MM, v1 for
     * isOpenDining and v1.1 otherwise.
     */
    public static String getRestVersion() {
        return APP_REST_VERSION;
    }


}
