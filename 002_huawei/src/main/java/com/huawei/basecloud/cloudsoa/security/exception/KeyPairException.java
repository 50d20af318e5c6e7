package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * A key pair, public key or private key could not be built or read.
 */
public class KeyPairException extends Exception {
    private static final long serialVersionUID = 5578941102306617942L;

    public KeyPairException(String message) {
        super(message);
    }

    public KeyPairException(String message, Throwable cause) {
        super(message, cause);
    }
}
