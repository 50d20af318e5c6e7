/*
 * Maps each upload kind to its wire string; the single constant UPLOADDATA_TRACE returns "trace"
 * from getType.
 */
package com.huawei.toolkit.traceservice.constant;

/**
 * 上报数据类型
 */
public enum UploadDataType {
    /**
     * 打点数据
     */
    UPLOADDATA_TRACE("trace");

    private String type;

    UploadDataType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
