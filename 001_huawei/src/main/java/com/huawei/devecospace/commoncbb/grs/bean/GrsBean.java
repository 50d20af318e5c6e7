/*
 * Mutable holder for a URL, timing values, index, response code and country code; Lombok generates
 * accessors, equals, hashCode and toString.
 */
package com.huawei.devecospace.commoncbb.grs.bean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * GrsBean类.
 */
@ToString
@Getter
@Setter
@EqualsAndHashCode
public class GrsBean {
    private long uploadTime;

    private String url;

    private int saveTime;

    private int index;

    private int responsCode;

    private String countryCode;
}
