/*
 * Collects string constants shared across the app: broadcast action names, each built by putting
 * the package prefix before its suffix, a permission name for those broadcasts, and the build
 * type. A broadcast only reaches a receiver that uses the same constant as the sender.
 */
package com.selvono.hrsanjiu.utils;

/**
 * The app's broadcast actions, and its build type.
 */
public class PubConstant {
    /**
     * The prefix keeps these action names apart from actions of other apps.
     */
    private static final String PRE = "com.selvono.hrsanjiu.";

    /** "release", or "test" for a test build (its version shows "_test"). */
    public static final String BUILD_VERSION_TYPE = "release";

    /** Held only by apps signed as this one: the screens' receivers take broadcasts from this app alone. */
    public static final String INNER_BROADCAST = PRE + "permission.INNER_BROADCAST";
    /**
     * Each action below is the prefix followed by its suffix exactly as written, so the sender and
     * receiver of a broadcast must both refer to the same field.
     */
    public static final String CLEAR_LOGIN_PWD = PRE + "CLEAR_LOGIN_PWD";
    public static final String REFRESH_LOGIN_PWD = PRE + "REFRESH_LOGIN_PWD";
    public static final String SHOW_UPDATA_SOFT = PRE + "SHOW_UPDATA_SOFT";
    public static final String REFRESH_LEFT_LATELY = PRE + "REFRESH_LEFT_LATELY";
    public static final String MAIN_TO_LEFT = PRE + "MAIN_TO_LEFT";
    public static final String SHOW_NEW_LOGO = PRE + "SHOW_NEW_LOGO";
    public static final String SHOW_MSG_ICON = PRE + "SHOW_MSG_ICON";
    public static final String REFRESH_DWONLOAD_PUBLIC_ZIP = PRE + "REFRESH_DWONLOAD_PUBLIC_ZIP";
    public static final String REFRESH_MODULE_FUNC = PRE + "REFRESH_MODULE_FUNC";
    public static final String REFRESH_USER_FUNC = PRE + "REFRESH_USER_FUNC";
    public static final String REFRESH_QIPAO = PRE + "REFRESH_QIPAO";
    public static final String COMMUNICATE_SHOW_FRAGMENT_1 = PRE + "COMMUNICATE_SHOW_FRAGMENT_1";
    public static final String COMMUNICATE_SHOW_FRAGMENT_2 = PRE + "COMMUNICATE_SHOW_FRAGMENT_2";
    public static final String CHOOSE_PEOPLE = PRE + "CHOOSE_PEOPLE";
    public static final String BACK_COMPANY = PRE + "BACK_COMPANY";
    public static final String REFRESH_TITLE_TXT = PRE + "REFRESH_TITLE_TXT";
    public static final String CLOSE_WEBVIEW = PRE + "CLOSE_WEBVIEW";
    public static final String ADD_PEOPLE_OK = PRE + "ADD_PEOPLE_OK";
    public static final String SEND_REFRESH_RECEIPT_DATA = PRE + "SEND_REFRESH_RECEIPT_DATA";
}
