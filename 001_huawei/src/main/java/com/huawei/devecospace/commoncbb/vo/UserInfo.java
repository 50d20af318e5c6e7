/*
 * Serializable type whose fixed serialVersionUID keeps serialized data compatible.
 */
package com.huawei.devecospace.commoncbb.vo;

import java.io.Serializable;

/**
 * 用户基础信息
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 8019287734981734562L;
}
