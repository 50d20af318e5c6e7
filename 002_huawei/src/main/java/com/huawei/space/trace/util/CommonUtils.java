/*
 * Gathers small static helpers. They detect the OS from the os.name system property, pick the app
 * id and secret by whether the configured environment name contains space, make a random hex
 * request id from the shared DRBG, and check a path against a character whitelist. The class has
 * no instances and holds only the cached lowercase OS name.
 */
package com.huawei.space.trace.util;

import com.huawei.space.trace.conf.CommonProperties;
import com.huawei.space.trace.conf.Configuration;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.security.StringUtils;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * CommonUtils
 *
 */
public class CommonUtils {
    private CommonUtils() {
    };

    /**
     * Filled once when the class loads: getOsName writes the field itself and returns the same
     * value, so the result is the lowercased os.name, or null when the property is absent.
     */
    private static String osName = getOsName();

    private static final int TWO = 2;

    private static final int DEFAULT_SESSION_LEN = 48;

    private static final int DEFAULT_SESSION_LOWER = 0xFF;

    public static boolean isMac() {
        if (StringUtils.isEmpty(osName)) {
            return false;
        }
        return osName.indexOf("mac") >= 0;
    }

    public static boolean isUbuntu() {
        if (StringUtils.isEmpty(osName)) {
            return false;
        }
        return osName.indexOf("linux") >= 0;
    }

    private static String getOsName() {
        osName = System.getProperty("os.name");
        if (null != osName) {
            osName = osName.toLowerCase(Locale.ENGLISH);
        }
        return osName;
    }

    /**
     * 获取appSecret
     *
     * @return String
     */
    public static String getAppSecret() {
        if (Configuration.getInstance().getEnv().contains("space")) {
            return CommonProperties.getProperty(Constants.PUBLIC_RSA_KEY);
        } else {
            return Configuration.getInstance().getAppSecret();
        }
    }

    /**
     * getAppId
     *
     * @return String
     */
    public static String getAppId() {
        if (Configuration.getInstance().getEnv().contains("space")) {
            return "com.deveco.ide.data";
        } else {
            return Configuration.getInstance().getAppId();
        }
    }

    /**
     * 生成随机session标识
     *
     * @return sessionID
     */
    public static String getRequestId() {
        SecureRandom secureRandom = SecureRandomUtil.getInstance();
        byte[] seeds = new byte[DEFAULT_SESSION_LEN];
        secureRandom.nextBytes(seeds);
        StringBuffer sessionId = new StringBuffer();
        for (int i = 0; i < seeds.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255. For example, -1 becomes 255 and
            // prints ff, while 5 prints 5 and gets a leading 0, so the 48 bytes give 96 hex
            // characters.
            String hex = Integer.toHexString(DEFAULT_SESSION_LOWER & seeds[i]);
            if (hex.length() < TWO) {
                sessionId.append('0');
            }
            sessionId.append(hex);
        }
        return sessionId.toString();
    }

    /**
     * 检查传过来的参数是否只由字母，数字，连字符(-)，下划线(_)，波浪符(~)，反斜杠(\)，正斜杠(/)和冒号(:)组成
     *
     * @param path path
     * @return Boolean
     */
    public static boolean isValidate(String path) {
        // The + needs at least one allowed character, so an empty string fails, and a path
        // containing a dot or a space also fails.
        Pattern paramPattern = Pattern.compile("^[-0-9A-Za-z_~\\\\\\/:]+$");
        if (paramPattern.matcher(path).matches()) {
            return true;
        }
        return false;
    }
}
