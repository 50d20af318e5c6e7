/*
 * Response body in the shape the front end expects: an int code plus data. buildCodeAndData fills
 * both from the constructor arguments, using SUCCESS_CODE when no code is given and turning an
 * ErrorCode passed as data into its code and message.
 */
package com.huawei.devecospace.commoncbb.vo;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;

import lombok.Getter;
import lombok.ToString;

/**
 * 返回体,前端需要该格式
 *
 */
@Getter
@ToString
public class SpaceBody {
    public static final int SUCCESS_CODE = 1;

    private int code;
    private Object data;

    /**
     * Gives code SUCCESS_CODE and null data.
     */
    public SpaceBody() {
        this(null, null);
    }

    /**
     * The ErrorCode travels as data, and buildCodeAndData unpacks it. A null errorCode gives a
     * success body with null data.
     */
    public SpaceBody(ErrorCode errorCode) {
        this(null, errorCode);
    }

    /**
     * 请求成功,需要自定义的code与body
     *
     * @param code Integer
     * @param data Object
     */
    public SpaceBody(Integer code, Object data) {
        buildCodeAndData(code, data);
    }

    /**
     * 请求成功,code默认为成功
     *
     * @param body Object
     */
    public SpaceBody(Object body) {
        // Overload choice follows the static type, so an ErrorCode typed as Object lands here and
        // is still unpacked by buildCodeAndData.
        this(null, body);
    }

    private void buildCodeAndData(Integer code, Object data) {
        if (code == null) {
            // The unpacking happens only when code is null; with an explicit code, an ErrorCode
            // given as data is kept as is.
            if (data != null && data instanceof ErrorCode) {
                this.code = ((ErrorCode) data).getErrorCode();
                this.data = ((ErrorCode) data).getMessage();
            } else {
                this.code = SUCCESS_CODE;
                this.data = data;
            }
        } else {
            this.code = code;
            this.data = data;
        }
    }
}
