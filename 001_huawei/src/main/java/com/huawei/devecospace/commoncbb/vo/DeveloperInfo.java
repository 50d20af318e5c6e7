/*
 * Serializable Lombok data holder for a developer's account state, with the int codes its status
 * fields take. uncheckUser builds a default record, and isCorpUser and isRealName make decisions
 * from the fields, answering false when a field they need is null.
 */
package com.huawei.devecospace.commoncbb.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 开发者联合查询信息
 *
 */
@Data
public class DeveloperInfo implements Serializable {
    /**
     * 用户状态：1-正常
     */
    public static final int USER_STATE_NORMAL = 1;
    /**
     * 用户状态：2-暂停
     */
    public static final int USER_STATE_SUSPENDED = 2;

    /**
     * 用户状态：3-注销
     */
    public static final int USER_STATE_CANCEL = 3;

    /**
     * 用户类型 1-个人
     */
    public static final int USER_TYPE_INDIV = 1;

    /**
     * 用户类型 2-企业
     */
    public static final int USER_TYPE_CORP = 2;

    /**
     * 初次实名审核状态：0-未提交初次实名审核
     */
    public static final int REAL_NAME_NOT_AUDIT = 0;

    /**
     * 初次实名审核状态：1-待一次审核
     */
    public static final int REAL_NAME_AUDIT_STATE_FIRST_AUDITING = 1;
    /**
     * 初次实名审核状态：2-初次实名认证通过
     */
    public static final int REAL_NAME_AUDIT_STATE_FIRST_PASS = 2;
    /**
     * 初次实名审核状态：3-初次实名认证不通过
     */
    public static final int REAL_NAME_AUDIT_STATE_FIRST_FAIL = 3;
    /**
     * 实名更新状态：0-未提交实名信息更新
     */
    public static final int REAL_NAME_AUDIT_NOT_UPDATE = 0;
    /**
     * 实名更新状态：1-待审核
     */
    public static final int REAL_NAME_AUDIT_STATE_UPDATE_AUDITING = 1;
    /**
     * 实名更新状态：2-实名更新审核通过
     */
    public static final int REAL_NAME_AUDIT_STATE_UPDATE_PASS = 2;
    /**
     * 实名更新状态：3-实名更新审核不通过
     */
    public static final int REAL_NAME_AUDIT_STATE_UPDATE_FAIL = 3;

    /**
     * Fixed so that serialized instances stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 3976021964260782886L;

    /**
     * 开发者状态
     */
    private Integer developerStatus;
    /**
     * 用户类型
     */
    private Integer userType;
    /**
     * 初次实名审核状态
     */
    private Integer verifyRealState;
    /**
     * 实名更新状态
     */
    private Integer updateRealState;
    /**
     * 银行卡认证状态
     */
    private Integer bankVerifyState;
    /**
     * 本地卡绑定状态
     */
    private Integer localBankVerifyState;
    /**
     * i18n卡绑定状态
     */
    private Integer i18nBankVerifyState;


    /**
     * Builds a developer who is normal, individual, and has submitted neither a first real-name
     * audit nor an update. isRealName is false for this record, and the bank fields stay null.
     */
    public static DeveloperInfo uncheckUser() {
        DeveloperInfo developerInfo = new DeveloperInfo();
        developerInfo.setDeveloperStatus(USER_STATE_NORMAL);
        developerInfo.setUserType(USER_TYPE_INDIV);
        developerInfo.setVerifyRealState(REAL_NAME_NOT_AUDIT);
        developerInfo.setUpdateRealState(REAL_NAME_AUDIT_NOT_UPDATE);
        return developerInfo;
    }

    /**
     * 判断是否用户为企业用户
     *
     * @return boolean
     */
    public boolean isCorpUser() {
        if (userType == null) {
            return false;
        }
        // Unboxes userType for the comparison; the guard above prevents a NullPointerException.
        return userType == USER_TYPE_CORP;
    }

    /**
     * 判断是否为实名用户
     *
     * @return true-是实名用户
     */
    public boolean isRealName() {
        // All three fields are unboxed below, so any null answers false.
        if (developerStatus == null || verifyRealState == null || updateRealState == null) {
            return false;
        }
        // A normal developer counts as real-name if either audit has passed. For example, status 1
        // with verifyRealState 3 and updateRealState 2 is true, while status 2 with
        // verifyRealState 2 is false.
        return developerStatus == USER_STATE_NORMAL
                && (verifyRealState == REAL_NAME_AUDIT_STATE_FIRST_PASS
                || updateRealState == REAL_NAME_AUDIT_STATE_UPDATE_PASS);
    }
}
