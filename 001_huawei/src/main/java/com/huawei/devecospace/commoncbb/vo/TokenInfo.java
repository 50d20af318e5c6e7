/*
 * Serializable type with a fixed serialVersionUID for stable serialized forms.
 */
package com.huawei.devecospace.commoncbb.vo;

import java.io.Serializable;

/**
 * 用户token信息
 */
public class TokenInfo implements Serializable {
    private static final long serialVersionUID = 1620753841271365903L;
}
