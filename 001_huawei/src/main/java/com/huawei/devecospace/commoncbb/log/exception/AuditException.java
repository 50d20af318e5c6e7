/*
 * Unchecked exception built from a message alone, with no cause or error code.
 */
package com.huawei.devecospace.commoncbb.log.exception;

/**
 * 审计异常：审计方法失败时抛出，审计日志记为失败
 */
public class AuditException extends RuntimeException {
    private static final long serialVersionUID = -6303487658416219174L;

    public AuditException(String message) {
        super(message);
    }
}
