/*
 * Eagerly created singleton that shares localFileUUidStr and a local target path across the
 * process; the path starts as an empty string while localFileUUidStr starts null, so readers
 * should check it before use.
 */
package com.huawei.toolkit.traceservice.bean;

/**
 * 本地uuid文件信息
 */
public final class LocalFileInfo {
    private static final LocalFileInfo INSTANCE = new LocalFileInfo();

    private String localFileUUidStr;

    private String localTargetPath = "";

    private LocalFileInfo() {
    }

    public static LocalFileInfo getInstance() {
        return INSTANCE;
    }

    public String getLocalFileUUidStr() {
        return localFileUUidStr;
    }

    public void setLocalFileUUidStr(String localFileUUidStr) {
        this.localFileUUidStr = localFileUUidStr;
    }

    public String getLocalTargetPath() {
        return localTargetPath;
    }

    public void setLocalTargetPath(String localTargetPath) {
        this.localTargetPath = localTargetPath;
    }
}
