/*
 * Checked exception carrying a message and, optionally, the underlying cause, so callers must
 * declare or handle it.
 */
package com.huawei.basecloud.cloudsoa.security.exception;

public class DeriveException extends Exception {
    private static final long serialVersionUID = -4829847715299224182L;

    public DeriveException(String message) {
        super(message);
    }

    public DeriveException(String message, Throwable cause) {
        super(message, cause);
    }
}
