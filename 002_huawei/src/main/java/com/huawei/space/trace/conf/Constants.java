package com.huawei.space.trace.conf;

/**
 * 常量类
 *
 */
public class Constants {
    // common配置文件后缀
    public static final String COMMON_CONFIG_SUFFIX = ".properties";

    // grs公钥文件名
    public static final String GRS_KEYSTORE_FILENAME = "spacetrace.grsKestoreFileName";

    // grs服务器地址
    public static final String GRS_URL = "spacetrace.grsUrl";

    // deveco 公钥al1
    public static final String SSL_ONE_PATH = "spacetrace.sslOnePath";

    // deveco 公钥al2
    public static final String SSL_TWO_PATH = "spacetrace.sslTwoPath";

    // deveco 公钥al3
    public static final String SSL_THREE_PATH = "spacetrace.sslThreePath";

    // deveco 公钥al4
    public static final String SSL_FOUR_PATH = "spacetrace.sslFourPath";

    // 公钥路径最大长度
    public static final int SSL_PATH_MAX_LENGTH = 1024;

    // ssl算法盐
    public static final String SSL_SALT = "spacetrace.sslSalt";

    // ssl加密后的大秘钥
    public static final String SSL_EN_WORKKEY = "spacetrace.sslEnWorkKey";

    // ssl加密后的大秘钥密码
    public static final String SSL_EN_PASSWORD = "spacetrace.sslEnPassword";

    // rsa公钥al1
    public static final String DATA_ENC_ONE_PATH = "spacetrace.DataEncOnePath";

    // rsa公钥al2
    public static final String DATA_ENC_TWO_PATH = "spacetrace.DataEncTwoPath";

    // rsa公钥al3
    public static final String DATA_ENC_THREE_PATH = "spacetrace.DataEncThreePath";

    // rsa公钥al4
    public static final String DATA_ENC_FOUR_PATH = "spacetrace.DataEncFourPath";

    // 公钥字符串最大长度
    public static final int DATA_ENC_MAX_LENGTH = 1024;

    // rsa加密公钥
    public static final String PUBLIC_RSA_KEY = "spacetrace.publicRsaKey";

    // rsa加密算法
    public static final String RSA_ALGO = "spacetrace.RsaAlgo";

    // 密钥库地址
    public static final String JKS_DIR = "jks/";

    // 默认回车符号
    public static final String SEPARATOR_LINE = System.getProperty("line.separator");

    // 默认的space appid
    public static final String DEFAULT_SPACE_APPID = "YOUR_SPACE_APP_ID";

    // 默认国家码
    public static final String DEFAULT_COUNTRY_CODE = "CN";

    // appid
    public static final String DEFAULT_APPID = "YOUR_APP_ID";

    // appSecret
    public static final String DEFAULT_APPSECRET = "YOUR_APP_SECRET";

    // 默认环境空间
    public static final String DEFAULT_ENV = "space-pro";

    // 正在写的trace文件名+++~!@##$_
    public static final String TRACE_HEAD_FILE_NAME = "+++~!@##$_";

    // 已经上传的文件需要打上此尾缀
    public static final String TRACE_HEAD_FILE_NAME_UPLOADED = "_uploaded";

    // yyyyMMddHH
    public static final String DATE_FORMAT_YYYYMMDDHH = "yyyyMMddHH";

    // 接口上传最大上传数量
    public static final int MAX_UPLOAD_SIZE = 50;

    // 最大保留日志时间
    public static final int MAX_KEEP_LOG_FILES_DAYS = 7;

    // 默认临时目录
    public static final String DEFAULT_PATH = "/home/devecospace/tmp/";

    /**
     * 构造函数
     */
    private Constants() {
    }
}
