/*
 * Holds app-wide constants as public static finals: activity start modes, user data keys, order
 * status and option tokens, JSON reply keys, reminder tokens and job ids, server address prefixes,
 * payment gateway settings and date-time patterns. Because they are compile-time constants, Java
 * copies their values into each class that reads them, so changing one means rebuilding those
 * readers too.
 */
package com.zalrilix.android.global;

public class Constants {


    /**
     * Modes of Utility.startActivity; the values are distinct.
     */
    public static final int START_ACTIVITY = 0;
    public static final int FINISH_ACTIVITY = 1;
    public static final int CLEAR_BACK_STACK = 2;

    //User Data
    public static final String USER_DEFAULT_USER_DATA = "userData";
    public static final String USER_DEFAULT_IS_LOGGED_IN = "isLoggedIn";
    public static final String USER_DEFAULT_GCM_STRING = "gcmString";
    public static final String DEVICE_TYPE_ANDROID = "Android";

    //Booking status
    public static final String PLACED = "PLACED";
    public static final String RECEIVED = "RECEIVED";
    public static final String ON_THE_WAY = "ON_THE_WAY";
    public static final String DELIVERED = "DELIVERED";
    public static final String CANCELED = "CANCELED";
    public static final String READY_FOR_PICKUP = "READY_FOR_PICKUP";

    public static final String CASH = "CASH";
    public static final String CARD = "CARD";

    public static final String DELIVERY = "DELIVERY";
    public static final String PICK_UP = "PICK_UP";

    public static final String PERCENTAGE = "PERCENTAGE";
    public static final String PRICE = "PRICE";

    public static final String NOW = "NOW";
    public static final String LATER = "LATER";


    public static final String ADD_ONS = "ADD_ONS";
    public static final String SPECIAL_REQUEST = "SPECIAL_REQUEST";
    /**
     * SIMPLE and COMPOSITE are lower case, unlike the tokens around them, so string comparisons
     * must keep that case.
     */
    public static final String SIMPLE = "simple";
    public static final String COMPOSITE = "composite";
    /**
     * KEY_RESULT, KEY_PAGING and KEY_STATUS name fields of a JSON reply; TrackFragment reads
     * status as a boolean, result as an array and paging as an object.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_PAGING = "paging";
    public static final String DELIVERY_TYPE = "DELIVERY_TYPE";

    public static final String ADDRESS = "ADDRESS";

    /**
     * This is a key name, not an amount.
     */
    public static final String MIN_ORDER_VAL_FOR_FREE_DELIVERY = "minimumOrderValue";

    public static final String SUGGESTIONS = "SUGGESTIONS";

    public static final String RATE_ORDER = "rateOrder";

    public static final String CART_REMINDER = "CART_REMINDER";
    public static final String BROWSING_REMINDER = "BROWSING_REMINDER";
    public static final String NEW_OFFERS = "NEW_OFFERS";
    public static final int CART_JOB_ID = 1234;
    public static final int BROWSING_JOB_ID = 1235;

    public static final String CUSTOMIZE_ORDER = "CUSTOMIZE_ORDER";
    public static final String RETURN_TO_MENU = "RETURN_TO_MENU";

    /**
     * Holds the text "RATE_ORDER", which differs from RATE_ORDER's value "rateOrder".
     */
    public static final String RATE_ORDER_TYPE = "RATE_ORDER";

    /**
     * Holds the lower-case "order", not its own name.
     */
    public static final String UPDATE_ORDER = "order";

    public static final String KEY_MESSAGE = "message";

    // Api Response Keys...
    public static final String KEY_STATUS = "status";



    public static final String VAT = "vat";

    /**
     * IMAGES_URL and PROFILE_IMAGES hold the same value, and these three prefixes end with a slash
     * so a relative path can be appended directly; privacyURL and termsURL extend BASE_URL without
     * one.
     */
    public static final String BASE_URL = "https://app.restaurant.example/backend/";
    public static final String IMAGES_URL = "https://app.restaurant.example/backend/uploads/";
    public static final String PROFILE_IMAGES = "https://app.restaurant.example/backend/uploads/";
    public static final String privacyURL = "https://app.restaurant.example/backend/privacy";
    public static final String termsURL = "https://app.restaurant.example/backend/terms";


   
    /**
     * Payment gateway credentials. The server key ships inside the app binary. The client key is
     * also the AES key the payment library encrypts with, so it has 16, 24 or 32 characters.
     */
    public static final String PAY_TAB_CLIENT_KEY = "YOUR_PAYTABS_CLIENT_KEY_32_CHARS";
    public static final String PAY_TAB_PROFILE_ID = "YOUR_PAYTABS_PROFILE_ID";

    public static final String PAY_TAB_SERVER_KEY = "YOUR_PAYTABS_SERVER_KEY";

    public static final String UPGRADE_DRINK = "UPGRADE_DRINK";

    /**
     * In SimpleDateFormat syntax HH is the 24-hour clock, 'T' is a quoted literal letter, and in
     * the output format hh is the 12-hour clock with a as the AM/PM marker.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String DATE_TIME_FORMAT_WITH_T = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_TIME_OUTPUT_FORMAT = "dd MMM,yyyy hh:mm:a";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Both hold key names, not phone numbers.
     */
    public static final String ADMIN_WHATSAPP = "adminWhatsAppNo";
    public static final String ADMIN_CONTACT_NUMBER = "adminContactNo";

}
