/*
 * An IOException subtype that marks input going past an allowed size. Callers can catch it apart
 * from other I/O failures, and code that handles only IOException still covers it.
 */
package com.huawei.secure.io.exception;

import java.io.IOException;

/**
 * 超出阅读限制系统异常
 * <p>
 * 
 */
public class InputStreamSizeLimitExceededException extends IOException {

    private static final long serialVersionUID = 2734174734064315834L;

    public InputStreamSizeLimitExceededException() {
        super();
    }

    public InputStreamSizeLimitExceededException(String msg) {
        super(msg);
    }

    public InputStreamSizeLimitExceededException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public InputStreamSizeLimitExceededException(Throwable cause) {
        super(cause);
    }


}
