package com.huawei.devecospace.commoncbb.constants;

/**
 * class of constants
 *
 */
public class Constants {
    /**
     * 1 hour
     */
    public static final int TIME_EXPIRE = 3600;

    /**
     * 300s
     */
    public static final int TIME_VALID = 5 * 60 * 1000;

    /**
     * session user pre string
     */
    public static final String SESSION_USER_PRE = "SESSIONUSER:";

    /**
     * session user count pre string
     */
    public static final String SESSION_USER_COUNT_PRE = "SESSIONUSERCOUNT:";

    /**
     * session token session id pre string
     */
    public static final String SESSION_TOKEN_SESSIONID_PRE = "SESSIONTOKENSESSIONID:";

    /**
     * session is login pre string
     */
    public static final String SESSION_ISLOGIN_KYE = "SESSIONISLOGIN:";

    /**
     * 0:session is logout
     */
    public static final String SESSION_ISLOGOUT = "0";

    /***
     * trust pre string
     */
    public static final String TRUST = "trustkey";

    /***
     * privacy agreement code string
     */
    public static final String PRIVACY_AGREEMENT = "PRIVACYAGREEMENT";

    /**
     * max count of session user
     */
    public static final int SESSION_USER_COUNT = 10;

    /***
     * time to millisecond
     */
    public static final int MILLIS_TIME = 1000;

    /**
     * regex of domain
     */
    public static final String DOMAIN_REGEX = "(\\w+):\\/\\/([^/:]+)(:\\d*)?";

    /**
     * forbiden char in get
     */
    public static final String FORBIDEN_CHAR = "select,update,delete,drop,truncate,=,',%,#,+,\\,!=,(,)";

    /**
     * default page size
     */
    public static final Integer DEFAULT_PAGE_SIZE = 20;

    /**
     * Protected rather than private, so the class can still be subclassed. TIME_EXPIRE is in
     * seconds (3600) while TIME_VALID is in milliseconds (5 * 60 * 1000 = 300000), so convert with
     * MILLIS_TIME before comparing the two.
     */
    protected Constants() {
    }

}
