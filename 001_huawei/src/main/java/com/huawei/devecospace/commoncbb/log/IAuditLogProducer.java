package com.huawei.devecospace.commoncbb.log;

import com.huawei.devecospace.commoncbb.log.audit.AuditContext;

/**
 * 日志生产者封装 集中处理日志
 */
public interface IAuditLogProducer {

    /**
     * 生产日志
     *
     * @param auditContext AuditContext
     */
    void audit(AuditContext auditContext);
}
