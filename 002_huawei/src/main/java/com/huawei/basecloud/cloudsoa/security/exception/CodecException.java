package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * Cipher text or plain text could not be encoded or decoded.
 */
public class CodecException extends CipherException {
    private static final long serialVersionUID = -5237452981736284541L;

    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
