package com.huawei.space.trace.security;

/**
 * 字符串工具类
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * 字符串是否为null或空
     *
     * @param str 字符串
     * @return boolean
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
