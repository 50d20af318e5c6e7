package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * A key provider could not load, or could not serve the key of a label.
 */
public class KeyProviderException extends Exception {
    private static final long serialVersionUID = 7650118702946531227L;

    public KeyProviderException(String message) {
        super(message);
    }

    public KeyProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
