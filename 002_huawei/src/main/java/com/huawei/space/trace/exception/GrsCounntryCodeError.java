/*
 * Checked exception that carries only a message text.
 */
package com.huawei.space.trace.exception;

public class GrsCounntryCodeError extends Exception {
    public GrsCounntryCodeError(String message) {
        super(message);
    }
}
