package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * Checked failure of an encryption or decryption, including key lookup and cipher setup.
 */
public class CipherException extends Exception {
    private static final long serialVersionUID = 3196370361741383120L;

    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
