/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * a security key is needed
 */
public class NotSecureKeyException extends RuntimeException {
    private static final long serialVersionUID = -1604588888399102344L;

    public NotSecureKeyException(String message) {
        super(message);
    }
}
