/*
 * Ends the JVM after logging an ErrorCode's code and message; catchError does not return normally,
 * because System.exit uses that code as the process exit status.
 */
package com.huawei.toolkit.traceservice.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常处理：记录错误并以错误码退出
 */
public final class TraceExceptionCatch {
    private static final Logger log = LoggerFactory.getLogger(TraceExceptionCatch.class);

    private TraceExceptionCatch() {
    }

    /**
     * 记录错误信息，以错误码退出程序
     *
     * @param errorCode 错误码
     */
    public static void catchError(ErrorCode errorCode) {
        log.error("trace service exit, code = {}, msg = {}", errorCode.getCode(), errorCode.getMsg());
        System.exit(errorCode.getCode());
    }
}
