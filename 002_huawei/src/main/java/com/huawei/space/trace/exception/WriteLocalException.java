/*
 * Unchecked exception holding only a message string, with no cause and no error code.
 */
package com.huawei.space.trace.exception;

/**
 * local
 *
 */
public class WriteLocalException extends RuntimeException {

    private static final long serialVersionUID = 1618114726968022527L;

    public WriteLocalException(String message) {
        super(message);
    }

}
