/*
 * Serializable bundle of user, token and developer information. Lombok @Data adds the accessors,
 * equals, hashCode and toString, and since the three-argument constructor is explicit, there is no
 * no-argument constructor.
 */
package com.huawei.devecospace.commoncbb.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 基础信息model,包括{@link UserInfo} tokenInfo developerInfo
 *
 */
@Data
public class UserTokenInfo implements Serializable {
    private static final long serialVersionUID = 3556486677515867851L;

    private UserInfo userInfo;
    private TokenInfo tokenInfo;
    private DeveloperInfo developerInfo;

    public UserTokenInfo(UserInfo userInfo, TokenInfo tokenInfo, DeveloperInfo developerInfo) {
        this.userInfo = userInfo;
        this.tokenInfo = tokenInfo;
        this.developerInfo = developerInfo;
    }
}
