/*
 * Names the Bundle keys used by the login, pay and share requests, and decides which of them are
 * reserved. The request builders call isDefaultKey to refuse these keys in their generic puts
 * unless running on Yun, leaving the named setters as the way to fill them. KEY_ORDER_DATA is
 * declared here but is not reserved.
 */
package com.mibelor.lysdk.client.request;

/**
 * Holds the keys of the parameters passed with a request.
 */
public class Request {

    public static final String KEY_SIGN = "sign";

    public static final String KEY_VERSION = "version";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VERSION_NAME = "versionName";
    public static final String KEY_VM = "vm";
    public static final String KEY_TARGET_PACKAGE = "targetPkg";
    public static final String KEY_PACKAGE = "pkg";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_FORCE = "force";

    /**
     * Open id for trading.
     */
    public static final String KEY_OPEN_ID = "openId";

    /**
     * Verify user's identity before payment.
     */
    public static final String KEY_VERIFY_IDENTITY = "verifyIdentity";
    /**
     * The order information.
     */
    public static final String KEY_ORDER_DATA = "data";
    public static final String KEY_PRICE = "price";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_DIALOG_TITLE = "dialogTitle";
    public static final String KEY_DIALOG_MESSAGE = "dialogMessage";
    public static final String KEY_INDULGENCE_TIME = "indulgenceTime";

    /**
     * Each test is constant.equals(key), so a null key gives false rather than throwing, and
     * matching is case-sensitive ("Price" is not reserved). A new reserved key needs both a
     * constant and a clause here, or the builders will let callers overwrite it.
     */
    public static boolean isDefaultKey(String key) {
        return KEY_SIGN.equals(key)
                || KEY_VERSION.equals(key)
                || KEY_TYPE.equals(key)
                || KEY_VERSION_NAME.equals(key)
                || KEY_VM.equals(key)
                || KEY_TARGET_PACKAGE.equals(key)
                || KEY_PACKAGE.equals(key)
                || KEY_SDK_VERSION.equals(key)
                || KEY_FORCE.equals(key)
                || KEY_PRICE.equals(key)
                || KEY_OPEN_ID.equals(key)
                || KEY_DESCRIPTION.equals(key)
                || KEY_PRODUCT.equals(key)
                || KEY_VERIFY_IDENTITY.equals(key)
                || KEY_DIALOG_TITLE.equals(key)
                || KEY_DIALOG_MESSAGE.equals(key)
                || KEY_INDULGENCE_TIME.equals(key)
                || KEY_APP_ID.equals(key)
                ;
    }

}
