/*
 * Lombok @Data holder for what GrsServerConfigMgr reads: base URLs, query endpoint, timeout and
 * app name.
 */
package com.huawei.devecospace.commoncbb.grs.bean;

import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * GrsServerBean类.
 */
@Data
@ToString
public class GrsServerBean {
    private List<String> grsBaseUrl;

    private String grsQueryEndpoint;

    private int grsQueryTimeout;

    private String grsAppName;
}
