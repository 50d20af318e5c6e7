package com.huawei.toolkit.traceservice.exception;

/**
 * 错误码
 */
public enum ErrorCode {
    /**
     * Task ckeck socket error code.
     */
    TASK_CKECK_SOCKET(0, "定时任务检测socket连接小于等于0退出,属于正常退出"),
    /**
     * Load prop error error code.
     */
    LOAD_PROP_ERROR(1, "读取配置文件deveco-devicetool.properties,异常移除"),
    /**
     * Load prop io close error code.
     */
    LOAD_PROP_IO_CLOSE(2, "读取配置文件deveco-devicetool.properties流关闭异常"),

    /**
     * Spaceread param error error code.
     */
    SPACE_PARAM_READ_ERROR(3, "space env param value error"),

    /**
     * Port already use error code.
     */
    PORT_ALREADY_USE(4, "Address already in use: JVM_Bind"),

    /**
     * Codes run 0 to 5. Per its message, code 0 is the normal exit when the socket check finds no
     * connections.
     */
    CLASSLOADER_NULL(5, "cannot get classLoader");

    private int code;
    private String msg;

    ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
