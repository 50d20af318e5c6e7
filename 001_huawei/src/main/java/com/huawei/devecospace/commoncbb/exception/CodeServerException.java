/*
 * Unchecked exception that carries an integer error code beside its message; the code is fixed at
 * construction and read through getErrorCode.
 */
package com.huawei.devecospace.commoncbb.exception;

/**
 * 服务端业务异常，携带错误码
 */
public class CodeServerException extends RuntimeException {
    private static final long serialVersionUID = 2484523164713372317L;

    private final int errorCode;

    public CodeServerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
