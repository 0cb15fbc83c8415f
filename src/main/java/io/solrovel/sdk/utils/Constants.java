/*
 * Holds the SDK's shared string and number constants, grouped into nested classes by use: request
 * parameter keys, ad modes, media types, creative template tokens, error codes, postMessage script
 * pieces and IAB preference keys. Every member is static final except TIMEOUT, which setTimeout
 * can overwrite at run time. ParseError maps raw messages onto the ERROR codes, ToolsDeviceData
 * reads the IAB keys from default shared preferences, and Utils fills the ADM template.
 */
package io.solrovel.sdk.utils;

public final class Constants {
    //Host
    public static final String BASE_URL_Ad = "https://engine.sdk-host.example";
    public static final String BASE_URL_EVENT= "https://collector.sdk-host.example";

    public static final String LOG_TAG = "SOLROVEL :";

    //Delay connection timeout
    public static int TIMEOUT = 5;

    //Events

    public static final String CLICK_EVENT = "click";
    public static final String IMPRESSION_EVENT = "impression";
    public static final String VISIBLE_EVENT = "visible";
    public static final String CLOSE_EVENT = "close";

    //JS

    public static final int TIME_LIMITE_VISIBILITY = 3000;
    public static final int TIMER_PERIOD = 100;
    public static final int CLOSE_BUTTON_SIZE = 25;
    public static final int CLOSE_BUTTON_TABLET = 30;
    public static final int CLOSE_PADDING = 15;
    public static final int CLOSE_BUTTON_MARGIN = 7;

    //WebView Client
    public static final String GET_AD_CONTENT = "getAdContent";
    public static final String SEND_EVENT_TRACKING = "sendEventTracking";

    //userAgent
    public static final String USER_AGENT_LABEL = " SOLROVEL Android App SDK";

    //Interface
    public static final String INTERFACE_TAG = "SolrovelSdk";



    //Mock
    public static final String FILE_JSON_MOCKS = "json/response-0";

    /**
     * Overwrites the single static TIMEOUT field, so every later reader in the process sees the
     * new value; nothing bounds it, so zero or negative values are stored as given.
     */
    public static void setTimeout(int timeout){
        TIMEOUT = timeout;
    }

    /**
     * Key strings for the ad request parameters, one for each device, app or consent field.
     */
    public static class CALL {
        public static final String IDFA_KEY = "idfa";
        public static final String CONNECTION_TYPE_KEY = "internetConnectionType";
        public static final String SDK_VERSION_KEY = "sdkVersion";
        public static final String LATITUDE_KEY = "latitude";
        public static final String LONGITUDE_KEY = "longitude";
        public static final String CONSENT_STRING = "consentString";
        public static final String HAS_CONSENT = "hasConsent";
        public static final String PACKAGE_NAME = "buid";
        public static final String APP_NAME = "appname";
    }

    public static class MODE {
        public static final String NO_AD = "no_ad";
        public static final String RTB = "rtb";
        public static final String NORMAL = "normal";
        public static final String TEST = "test";
    }

    public static class MEDIATYPE {
        public static final String BANNER = "banner";
        public static final String VIDEO = "video";
        public static final String NATIVE = "native";
    }

    /**
     * Asset path plus the two placeholder tokens that Utils.createAdm replaces in that template;
     * renaming a token here needs the same change in the asset file.
     */
    public static class ADM {
        public static final String LABEL_AD_CONTENT = "adContent";
        public static final String LABEL_URL = "creativeLoaderUrl";
        public static final String FILE = "html/creative.html";
    }

    /**
     * Codes returned by ParseError: TIMEOUT for the raw message "timeout", NO_AD for "not valid",
     * and UNEXPECTED for any other text or null.
     */
    public static class ERROR {
        public static final String TIMEOUT = "adErrorTimeout";
        public static final String NO_AD = "adErrorNoAd";
        public static final String UNEXPECTED = "adErrorUnexpected!";
    }

    public static class CREATIVECATEGORIES {
        public static final Integer IN_IMAGE = 1;
        public static final Integer FULL_IMAGE = 2;
    }

    public static class MESSAGE {
        /**
         * BEGIN + event + END builds a script URL, e.g. javascript:postMessage('solrovel-visible',
         * '*') for EVENT_SHOW. An event containing a single quote would close the literal early.
         */
        public static final String JS_POSTMESSAGE_BEGIN = "javascript:postMessage('";
        public static final String JS_POSTMESSAGE_END = "', '*')";
        public static final String EVENT_SHOW = "solrovel-visible";
        public static final String EVENT_HIDE = "solrovel-hide";
        public static final String EVENT_DESTROY = "solrovel-destroy";
        public static final String EVENT_EXPAND = "solrovel-expand";
        public static final String EVENT_REDUCE = "solrovel-reduce";
    }

    /**
     * Keys read from the app's default SharedPreferences by ToolsDeviceData; a missing
     * CONSENT_STRING reads as empty and a missing HAS_CONSENT_STRING reads as false.
     */
    public static class IAB{
        public static final String CONSENT_STRING = "IABConsent_ConsentString";
        public static final String HAS_CONSENT_STRING = "IABConsent_CMPPresent";
    }

}
