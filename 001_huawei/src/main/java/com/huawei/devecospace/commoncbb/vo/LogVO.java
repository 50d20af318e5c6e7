/*
 * Audit log entry with Lombok-generated accessors; start and end times are each kept both as a
 * number and as text.
 */
package com.huawei.devecospace.commoncbb.vo;

import lombok.Data;

/**
 * 审计日志内容，序列化为一行JSON
 */
@Data
public class LogVO {
    private String clazz;

    private String operation;

    private String message;

    private String userId;

    private String hostName;

    private long startDate;

    private String startDateStr;

    private long endDate;

    private String endDateStr;

    /**
     * "success" or "false"
     */
    private String executeResult;
}
