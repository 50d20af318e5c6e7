/*
 * Eagerly created singleton that shares a local target path and a service flag across the process;
 * both start as empty strings rather than null, so getters never return null unless a setter
 * stores one.
 */
package com.huawei.space.trace.util;

/**
 * 埋点数据存放位置和服务标识
 */
public final class Entiy {
    private static final Entiy INSTANCE = new Entiy();

    private String localTargetPath = "";

    private String serviceFlag = "";

    private Entiy() {
    }

    public static Entiy getInstance() {
        return INSTANCE;
    }

    public String getLocalTargetPath() {
        return localTargetPath;
    }

    public void setLocalTargetPath(String localTargetPath) {
        this.localTargetPath = localTargetPath;
    }

    public String getServiceFlag() {
        return serviceFlag;
    }

    public void setServiceFlag(String serviceFlag) {
        this.serviceFlag = serviceFlag;
    }
}
