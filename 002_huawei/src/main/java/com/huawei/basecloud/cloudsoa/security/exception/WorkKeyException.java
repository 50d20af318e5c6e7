/*
 * Checked exception with a message and an optional cause; the two-argument form keeps the
 * underlying failure in the stack trace.
 */
package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * secret has any error
 */
public class WorkKeyException extends Exception {
    private static final long serialVersionUID = -8043849691546402644L;

    public WorkKeyException(String message) {
        super(message);
    }

    public WorkKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
