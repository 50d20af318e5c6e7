package com.huawei.devecospace.commoncbb.constants;

/**
 * enum of error code and error message
 *
 */
public enum ErrorCode {
    /**
     * unknown server error
     */
    SEVER_ERROR(1000, "unknown server error"),

    /**
     * 数据不存在，请检查输入
     */
    NOT_EXIT(2003, "数据不存在，请检查输入"),

    /**
     * 不能删除已发布的组件
     */
    DELETE_ERROR(2005, "不能删除已发布的组件"),

    /**
     * 插入数据失败，请检查输入是否正确或已存在于数据库
     */
    INSERT_ERROR(2007, "插入数据失败，请检查输入是否正确或已存在于数据库"),

    /**
     * status值错误
     */
    STATUS_VALUE_ERROR(2009, "STATUS 值错误"),

    /**
     * invalid parent
     */
    INVALID_PARENT_ERROR(2010, "invalid parent"),

    /**
     * invalid session
     */
    INVALID_SESSION(4000, "invalid session"),

    /**
     * no csrf token in req
     */
    NO_CSRF_IN_REQ(4001, "no csrf token in req"),

    /**
     * csrf token not match
     */
    CSRF_NOT_MATCH(4002, "csrf token not match"),

    /**
     * invalid params
     */
    INVALID_PARAMS(4003, "invalid params"),

    /**
     * invalid referer
     */
    INVALID_REFERER(4004, "invalid referer"),

    /**
     * appproject add error
     */
    ADD_APPPROJECT_ERROR(3001, "操作数据库失败！"),

    /**
     * select appprojectinfo error
     */
    GET_APPPROJECTINFO_ERROR(3002, "查询数据库失败！"),

    /**
     * appprojectinfo 不存在
     */
    APPPROJECTINFO_NOT_EXISIST(3003, "项目不存在！"),

    /**
     * appproject focus error
     */
    FOCUS_ERROR(3004, "关注失败！"),

    /**
     * parameter error
     */
    PARAMETER_ERROR(3005, "参数不合法！"),

    /**
     * if appname is exitst
     */
    NAME_IS_EXISIST(3006, "应用名称已存在！"),

    /**
     * add appfile error
     */
    ADD_APP_FILE_ERROR(3007, "添加app file失败！"),

    /**
     * appprofile is exitst
     */
    ADD_APP_FILE_EXIST(3008, "当前项目已经存在该版本apk，请确认。"),

    /**
     * appprofile file is notexit
     */
    APP_FILE_NOTEXIST(3009, "App file 不存在。"),

    /**
     * delete app file failed
     */
    DELETE_APP_FILE_FAILED(3010, "删除App file 失败。"),

    /**
     * member permission denied
     */
    PERMISSION_DENIED(3011, "没有权限"),
    /**
     * too many invitations
     */
    TOO_MANY_INVITATIONS(3012, "邀请次数达上限"),
    /**
     * too many members is invited
     */
    TOO_MANY_INVITED(3013, "被邀请次数达上限"),
    /**
     * is already in this project
     */
    REPEATED_ADDTION(3014, "已加入该项目"),
    /**
     * feedback not exist
     */
    FEEDBACK_NOT_EXIST(3015, "意见反馈不存在"),
    /**
     * feedback status error
     */
    FEEDBACK_STATUS_ERROR(3016, "状态错误"),
    /**
     * forbid add app file to demo appproject
     */
    FORBID_ADD_DEMO_APP_ERROR(3017, "禁止往演示项目中上传APP"),
    /**
     * Certificate has been revoked
     */
    REVOKED_CERTIFICATE(4005, "certificate revoked!"),
    /**
     * Certificate expired
     */
    EXPIRED_CERTIFICATE(4006, "certificate expired!"),
    /**
     * Certificate invalid
     */
    INVALID_CERTIFICATE(4007, "certificate invalid!"),
    /**
     * system exception
     */
    SYSTEM_ERROR(500, "system exception"),

    /**
     * user is not in app project
     */
    MISMATCHING_USER_APPPROJECT(5001, "user is not in app project"),

    /**
     * illegal argument passed to method
     */
    ILLEGAL_ARGUMENT(5002, "illegal argument"),
    /**
     * 查询报告失败
     */
    GP_REPORT_API_ERROR(6001, "查询报告失败"),

    /**
     * 检查报告权限失败
     */
    GP_REPORT_PERMISSION_ERROR(6002, "检查报告权限失败"),

    /**
     * 没有报告查看权限
     */
    GP_REPORT_PERMISSION_DENIED(6003, "没有报告查看权限"),

    /**
     * 测试任务还未生成报告
     */
    GP_REPORT_TASK_HAS_NO_REPORT(6004, "测试任务还未生成报告"),

    /**
     * daily feedback limit reached
     */
    INSERT_FEEDBACK_LIMIT(7001, "反馈次数已达今日上限"),

    /**
     * beta task not exist
     */
    BETA_TASK_NOT_EXISIT(7002, "beta任务不存在或无权限访问"),

    /**
     * beta task has finished
     */
    BETA_TASK_HAS_FINISHED(7003, "beta已结束"),

    /**
     * beta has applied
     */
    BETA_TASK_HAS_EXISIT(7004, "已申请"),

    /**
     * key init error
     */
    KEY_INIT_ERROR(8001, "key init error"),
    /**
     * key verify error
     */
    KEY_VERIFY_ERROR(8002, "key verify error"),
    /**
     * null path error
     */
    NULL_PATH_ERROR(8003, "null path error"),

    /**
     * create file path failed
     */
    CREATE_FILEPATH_FAIL(8004, "create file path failed"),

    /**
     * can't find request
     */
    REQUEST_NOTEXSIT_ERROR(12006, "无法获取request"),

    /**
     * can't find session id in request
     */
    SESSIONID_NOTEXSIT_ERROR(12007, "无法获取session id"),

    /**
     * can't find userinfo in dcs
     */
    USERINFO_NOTINDCS_ERROR(12008, "无法从dcs中获取用户信息"),

    /**
     * accessToken is empty
     */
    ACCESSTOKEN_IS_EMPTY(13001, "accessToken为空"),

    /**
     * sessionId is empty
     */
    SESSIONID_IS_EMPTY(13002, "sessionId为空"),

    /**
     * csrfToken is empty
     */
    CSRFTOKEN_IS_EMPTY(13003, "csrfToken为空"),

    /**
     * accessToken is not match
     */
    ACCESSTOKEN_ISNOT_MATCH(13004, "accessToken不匹配"),

    /**
     * sessionId is not match
     */
    SESSIONID_ISNOT_MATCH(13005, "sessionId不匹配"),

    /**
     * accessToken is expired
     */
    ACCESSTOKEN_IS_EXPIRED(13006, "accessToken过期"),

    /**
     * sessionId is notin dcs
     */
    SESSIONID_NOTIN_DCS(13007, "DCS中查询不到对应的sessionId"),

    /**
     * fewer bytes were read than the caller requested
     */
    FILE_READ_ERROR(1007, "fewer bytes were read than the caller requested"),
    /**
     * 文件解压失败
     */
    FILE_UNZAIP_ERROR(1011, "file unzip error"),
    /**
     * 文件过大
     */
    FILE_TOO_LAGE(1012, "文件超过限制大小"),
    /**
     * 文件上传失败
     */
    FILE_UPLOAD_ERROR(1013, "文件上传失败"),

    /**
     * invalid file type
     */
    INVALID_FILE(1001, "invalid file type"),
    /**
     * operation failed
     */
    OPERATION_ERROR(1005, "operation failed"),

    /**
     * 用户ID无效
     */
    ID_NULL_OR_INVALID(14000, "ID为空或者无效"),
    /**
     * 用户ID和账号不能都为空
     */
    ID_AND_ACCOUNT_ALL_NULL(14001, "ID和账号不能都为空"),
    /**
     * 用户ID已存在
     */
    ID_REPEATED(14002, "ID已存在"),
    /**
     * 账号不存在
     */
    ACCOUNT_NOT_EXISTS(14003, "账号不存在"),
    /**
     * 账号和ID不匹配
     */
    ACCOUNT_NOT_ID(14004, "账号和id不匹配"),
    /**
     * duplicate_menu_code
     */
    DUPLICATE_MENU_CODE(14005, "菜单代码已存在"),

    /**
     * duplicate_display_order
     */
    DUPLICATE_DISPLAY_ORDER(14006, "显示顺序已存在"),

    /**
     * incorrect_prefix
     */
    INCORRECT_PREFIX(14007, "显示顺序前缀错误"),

    /**
     * not_numeric
     */
    NOT_NUMERIC(14008, "显示顺序不是数字"),

    /**
     * letters_numbers
     */
    LETTERS_NUMBERS(14009, "userId只能包含字母或数字"),

    /**
     * drbg initialization failed
     */
    DRBG_INIT_FAIL(15001, "DRBG ERROR"),

    /**
     * grs backup failed
     */
    GRS_BACKUP_FAIL(15002, "unknown backup theory or backup key");

    /**
     * error code
     */
    private final int errorCode;

    /**
     * error message
     */
    private final String message;

    /**
     * constructor of error code
     *
     * @param errorCode error code
     * @param message   message
     */
    private ErrorCode(int errorCode, String message) {
        // Codes are plain ints and nothing here checks that they are unique, though every code
        // declared above is distinct. Declaration order does not follow code order: SYSTEM_ERROR
        // (500) sits between 4007 and 5001, and 1001 to 1013 come after the 13xxx group. So
        // ordinal() and compareTo() say nothing about the numeric code.
        this.errorCode = errorCode;
        // The message is stored exactly as declared. Some constants carry English text and others
        // Chinese, and nothing here translates them, so callers get the declared string unchanged.
        this.message = message;
    }

    /**
     * getter of error code
     *
     * @return error code
     */
    public int getErrorCode() {
        // Codes are grouped by leading digits: 1xxx file handling plus 1000 unknown server error,
        // 2xxx data, 3xxx app project and members, 4000 to 4007 session, CSRF, params, referer and
        // certificate, 500 system exception, 5xxx project membership and argument, 6xxx report,
        // 7xxx feedback and beta, 8xxx key and path, 12xxx request and session lookup, 13xxx token
        // and session checks, 14xxx user and menu, 15xxx DRBG and GRS.
        return this.errorCode;
    }

    /**
     * getter of message
     *
     * @return error message
     */
    public String getMessage() {
        // This enum offers no lookup from a code back to its constant. Finding one means scanning
        // values() and comparing getErrorCode().
        return this.message;
    }
}
