/*
 * Holds string keys shared by intents and preferences, plus two date-format patterns, in a holder
 * class that cannot be instantiated.
 */
package com.jalvivio.client.android.app.constants;

public class IntentExtraKeys {

	public static final String SIGN_IN ="sign_in";
	/**
	 * Must be declared before PXCONTEXT_EXTRA because static fields initialise in textual order;
	 * declared after it, the prefix would still be null when that key is built.
	 */
	private static final String packageName = IntentExtraKeys.class
			.getPackage().getName();

	/**
	 * Prefixed with the package name, giving "com.jalvivio.client.android.app.constants.pxAPI".
	 */
	public static final String PXCONTEXT_EXTRA = packageName + ".pxAPI";

	public static final String FROM_PUSH_NOTIFICATION = "from_push_notification";

	public static final String LAST_LOCATION_LONG = "last_location_long";

	public static final String LAST_LOCATION_LAT = "last_location_lat";

    public static final String SCREEN_HEIGHT = "screen_height";
    public static final String SCREEN_WIDTH = "screen_width";
    public static final String CARDNUMBER= "cardnumber";
    public static final String USERNAME= "username";
    /**
     * Used as a date-format pattern rather than an extra key; "MMM" gives a short month name such
     * as "Jan".
     */
    public static final String MONTH_FORMAT= "MMM";
    public static final String YEAR_FORMAT= "yyyy";
    public static final String STORE= "store";

	public static final String MULTI_THIRED_PARY_SSO_API_POSITION_ARG = "MultiThiredParySsoApiPositionArg" ;

	private IntentExtraKeys() {

	}
}
