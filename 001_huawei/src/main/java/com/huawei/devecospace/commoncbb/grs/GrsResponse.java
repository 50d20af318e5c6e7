/*
 * Result of one GRS request as a Lombok bean; isSuccess holds SUCCESS or FAILURE, and the
 * exception constructors record a transport failure.
 */
package com.huawei.devecospace.commoncbb.grs;

import lombok.Getter;
import lombok.Setter;

/**
 * GRS服务器的响应
 */
@Getter
@Setter
public class GrsResponse {
    /**
     * 成功
     */
    public static final int SUCCESS = 1;

    /**
     * 失败
     */
    public static final int FAILURE = 2;

    /**
     * HTTP状态码
     */
    private int code;

    /**
     * 1: 成功, 2: 失败
     */
    private int isSuccess;

    /**
     * 服务地址JSON文本: services节点
     */
    private String result;

    /**
     * 缓存过期时间, epoch毫秒, 来自Cache-Control: max-age
     */
    private String cacheExpiretime;

    private long requestDelay;

    private String url;

    private int index;

    private Exception exception;

    /**
     * Leaves isSuccess at 0, which matches neither constant, until a setter runs.
     */
    public GrsResponse() {
    }

    public GrsResponse(Exception exception) {
        this.exception = exception;
        this.isSuccess = FAILURE;
    }

    /**
     * Also records how long the failed request took, in the caller's unit.
     */
    public GrsResponse(Exception exception, long requestDelay) {
        this(exception);
        this.requestDelay = requestDelay;
    }
}
