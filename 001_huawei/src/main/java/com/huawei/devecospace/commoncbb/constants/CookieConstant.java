package com.huawei.devecospace.commoncbb.constants;

/**
 * const value for cookie
 *
 */
public final class CookieConstant {

    /**
     * key of auth info saved in cookie. it's also in cookie
     */
    public static final String COOKIE_AUTH_INFO = "ds-authInfo";

    /**
     * key of dcs sessionid in cookie. it's also in cookie
     */
    public static final String COOKIE_SESSIONID = "dcssessionId";

    /**
     * key all cookie start string of space
     */
    public static final String COOKIE_SPACE = "SPACE:";

    /**
     * key all cookie start string of PARTNER
     */
    public static final String COOKIE_PARTNER = "PARTNER:";

    /**
     * key all cookie start string of AT
     */
    public static final String COOKIE_AT = "AT:";

    /**
     * The final class and private constructor mean this holds only constants and can be neither
     * instantiated nor extended. The prefix values end in a colon.
     */
    private CookieConstant() {
    }

}
