package com.huawei.devecospace.commoncbb.log;

import com.huawei.devecospace.commoncbb.log.audit.AuditContext;

/**
 * IAuditor
 */
public interface IAuditor {
    /**
     *  自定义审计规则后，跟随构建日志消息体。
     * @param context 审计上下文
     * @return 日志消息
     */
    String buildMessage(AuditContext context);
}
