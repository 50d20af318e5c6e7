package com.huawei.space.trace.conf;

/**
 * Property keys looked up through CommonProperties, plus fixed defaults; this class cannot be
 * instantiated.
 */
public class Constants {
    public static final String COMMON_CONFIG_SUFFIX = ".properties";

    /**
     * grs key
     */
    public static final String GRS_KEYSTORE_FILENAME = "spacetrace.grsKestoreFileName";

    /**
     * The value under this key is a comma-separated list of GRS addresses, which GetUrlAddress
     * tries in order.
     */
    public static final String GRS_URL = "spacetrace.grsUrl";

    public static final String SSL_ONE_PATH = "spacetrace.sslOnePath";

    public static final String SSL_TWO_PATH = "spacetrace.sslTwoPath";

    public static final String SSL_THREE_PATH = "spacetrace.sslThreePath";

    public static final String SSL_FOUR_PATH = "spacetrace.sslFourPath";

    public static final String SSL_SALT = "spacetrace.sslSalt";

    public static final String SSL_EN_WORKKEY = "spacetrace.sslEnWorkKey";

    public static final String SSL_EN_PASSWORD = "spacetrace.sslEnPassword";

    /**
     * upload key
     **/
    public static final String DATA_ENC_ONE_PATH = "spacetrace.DataEncOnePath";

    public static final String DATA_ENC_TWO_PATH = "spacetrace.DataEncTwoPath";

    public static final String DATA_ENC_THREE_PATH = "spacetrace.DataEncThreePath";

    public static final String DATA_ENC_FOUR_PATH = "spacetrace.DataEncFourPath";

    public static final String PUBLIC_RSA_KEY = "spacetrace.publicRsaKey";

    public static final String RSA_ALGO = "spacetrace.RsaAlgo";

    public static final String JKS_DIR = "jks/";

    /**
     * Read once when the class loads: "\n" on Linux and "\r\n" on Windows.
     */
    public static final String SEPARATOR_LINE = System.getProperty("line.separator");

    public static final String DEFAULT_SPACE_APPID = "YOUR_SPACE_APP_ID";

    /**
     * A two-letter ISO 3166 country code.
     */
    public static final String DEFAULT_COUNTRY_CODE = "CN";

    public static final String DEFAULT_APPID = "YOUR_APP_ID";

    public static final String DEFAULT_APPSECRET = "YOUR_APP_SECRET";


    /**
     * default env
     */
    public static final String DEFAULT_ENV = "space-pro";

    public static final String TRACE_HEAD_FILE_NAME = "+++~!@##$_";

    public static final String TRACE_HEAD_FILE_NAME_UPLOADED = "_uploaded";

    /**
     * Ten digits from year down to hour; the hour runs 00 to 23.
     */
    public static final String DATE_FORMAT_YYYYMMDDHH = "yyyyMMddHH";

    /***
     * The maximum limit for single upload
     */
    public static final int MAX_UPLOAD_SIZE = 50;

    /**
     * Counted in days.
     */
    public static final int MAX_KEEP_LOG_FILES_DAYS = 7;

    /**
     * Ends in a slash, so a file name can be appended directly; JKS_DIR follows the same rule.
     */
    public static final String DEFAULT_PATH = "/home/devecospace/tmp/";


    private Constants() {

    }
}
