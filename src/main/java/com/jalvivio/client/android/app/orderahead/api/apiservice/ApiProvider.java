/*
 * Records which of three API providers is selected, in static flags that ApiBase reads when it
 * rebuilds its endpoints. setApiCurrentProvider sets exactly one flag to true.
 * getApiCurrentProvider checks MM, then isOpenDining, and otherwise reports OlO, so before any set
 * call it reports OlO while isOLOProvider still returns false.
 */
package com.jalvivio.client.android.app.orderahead.api.apiservice;

public class ApiProvider {

    private static ApiProvider instance = null;
    public static boolean isOlOEnabled = false;
    public static boolean isMMEnabled = false;
    public static boolean isOpenDining = false;

    public static  enum Provider
    {
        OlO, MM, OPENDINING;
    }

    /**
     * Lazily creates the single instance; all state and the other methods are static, so the
     * instance carries no data.
     */
    public static ApiProvider getInstance() {

        if(null == instance) {
            instance = new ApiProvider();
        }

        return instance;
    }

    /*
         * Retrieve the current API provider
         */
    public static Provider getApiCurrentProvider() {

        if( isMMEnabled ) {
            return Provider.MM;
        } else if(isOpenDining) {
            return Provider.OPENDINING;
        } else {
            return Provider.OlO;
        }
    }

    public static void setApiCurrentProvider( Provider provider ) {
        isOlOEnabled = provider == Provider.OlO ? true : false;
        isMMEnabled = provider == Provider.MM ? true : false;
        isOpenDining = provider == Provider.OPENDINING ? true : false;
    }


    /*
      * Check the API provider if it is MMAPI
      */
    public static boolean isMMProvider() {

        return isMMEnabled;

    }

    /*
     * Check the API provider if it is Ol&O API
     */
    public static boolean isOLOProvider() {

        return isOlOEnabled;

    }

    public static boolean isOpenDiningProvider() {

        return isOpenDining;

    }

}
