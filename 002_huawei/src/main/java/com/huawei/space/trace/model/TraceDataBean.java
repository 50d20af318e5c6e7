/*
 * Holds one tracing event as plain mutable fields with getters and setters. The four-argument
 * constructor fills event type, version, name and the detail string, and stamps the current local
 * time as text; uid, ip and mac stay null until their setters run. The no-argument constructor
 * suits code that builds the bean only through setters.
 */
package com.huawei.space.trace.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 打点数据
 */
public class TraceDataBean {
    /**
     * 事件类型
     */
    private String sid;

    /**
     * 设备标识
     */
    private String uid;

    /**
     * 版本号
     */
    private String version;

    /**
     * 事件名称
     */
    private String action;

    /**
     * 事件属性，json字符串
     */
    private String detail;

    /**
     * 事件时间，yyyy-MM-dd HH:mm:ss.SSS
     */
    private String timestamp;

    private String ip;

    private String mac;

    /**
     * Leaves all eight fields null, timestamp included, so a caller using this constructor must
     * set the time itself.
     */
    public TraceDataBean() {
    }

    /**
     * 构造打点数据，事件时间为当前时间
     *
     * @param sid     事件类型
     * @param version 版本号
     * @param action  事件名称
     * @param detail  事件属性
     */
    public TraceDataBean(String sid, String version, String action, String detail) {
        this.sid = sid;
        this.version = version;
        this.action = action;
        this.detail = detail;
        // A new SimpleDateFormat is made on each call because that class is not thread-safe; it
        // uses the JVM default time zone, so 5 ms past 14:03:09 gives a time part of 14:03:09.005.
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
