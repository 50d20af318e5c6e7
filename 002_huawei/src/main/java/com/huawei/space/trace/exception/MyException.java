/*
 * Unchecked exception carrying an integer error code and a message, taken either from a plain code
 * or from an ErrorCode object.
 */
package com.huawei.space.trace.exception;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;

/**
 * 自定义异常
 *
 */
public class MyException extends RuntimeException {
    private static final long serialVersionUID = 7748629598795950462L;

    private String msg;

    private Integer errorCode;

    public MyException(int errorCode) {
        this(errorCode, null, null);
    }

    public MyException(ErrorCode errorCode, String mes) {
        this(null, errorCode, mes);
    }

    /**
     * 优先使用code，否则取errorCode中的错误码和信息
     *
     * @param code
     * @param errorCode
     */
    public MyException(Integer code, ErrorCode errorCode, String mes) {
        // An explicit code wins and leaves the message null; for example new MyException(5) gives
        // code 5 and no message.
        if (code != null) {
            this.errorCode = code;
        } else {
            // Without a code, a null message takes both code and text from the ErrorCode, while a
            // given message keeps the ErrorCode's code but replaces its text.
            if (mes == null && errorCode != null) {
                this.errorCode = errorCode.getErrorCode();
                msg = errorCode.getMessage();
            } else {
                if (errorCode != null) {
                    this.errorCode = errorCode.getErrorCode();
                    msg = mes;
                } else {
                    // With neither code nor ErrorCode the message is empty and the code stays
                    // null.
                    msg = "";
                }
            }
        }
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Unboxes the stored code, so it throws a NullPointerException when no code was set.
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

}
