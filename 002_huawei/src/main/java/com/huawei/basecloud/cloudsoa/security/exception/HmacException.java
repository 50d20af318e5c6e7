package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * An HMAC could not be computed or verified.
 */
public class HmacException extends Exception {
    private static final long serialVersionUID = -2197745127283549010L;

    public HmacException(String message) {
        super(message);
    }

    public HmacException(String message, Throwable cause) {
        super(message, cause);
    }
}
