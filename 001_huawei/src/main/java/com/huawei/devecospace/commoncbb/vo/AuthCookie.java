/*
 * Serializable type; the fixed serialVersionUID keeps serialized forms compatible between builds.
 */
package com.huawei.devecospace.commoncbb.vo;

import java.io.Serializable;

/**
 * 鉴权cookie（ds-authInfo）内容
 */
public class AuthCookie implements Serializable {
    private static final long serialVersionUID = -4452196125036263815L;
}
