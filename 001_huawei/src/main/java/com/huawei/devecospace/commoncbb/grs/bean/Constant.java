/*
 * Holds constants for the GRS code: buffer and map sizes, the HTTP success code that
 * RequestCallable checks replies against, timeout values, and service and key name strings.
 */
package com.huawei.devecospace.commoncbb.grs.bean;

/**
 * 固化一部分常用常量
 */
public final class Constant {
    // map容器容量
    public static final int INITIAL_CAPACITY = 16;

    // 读入大文件配置的buffer大小
    public static final int MAX_BYTE = 8 * 1024;

    /**
     * 过期时间换算因子.
     */
    public static final long EXPIRETIME_FACTOR = 1000L;

    /**
     * HTTP成功响应码.
     */
    public static final int HTTP_CODE_200 = 200;

    /**
     * URL连接超时时间.
     */
    public static final int URLCONNECTION_TIMEOUT = 1000 * 10;

    /**
     * 响应超时时间.
     */
    public static final int RESPONSE_TIMEOUT = 1000 * 4 * 10;

    public static final int MAX_GRSURL_COUNT = 10;


    public static final String REGION_SERVICE_NAME = "com.huawei.devecostudio.region";

    public static final String GLOBAL_SERVICE_NAME = "com.huawei.devecostudio.global";

    public static final String INTRODUCE = "spaceintroduce";

    public static final String CONSOLE = "spaceconsole";

    public static final String USERINFO = "userinfo";

    public static final String OAUTH = "auth";

    public static final String TOKENINFO = "tokeninfo";

    public static final String ITGATEWAY = "itgateway";

    public static final String OPENGATEWAY = "opengateway";

    public static final String NSP = "nsp";

    /**
     * Private constructor and final class keep this a pure constant holder that cannot be
     * instantiated or extended.
     */
    private Constant() {
    }
}
