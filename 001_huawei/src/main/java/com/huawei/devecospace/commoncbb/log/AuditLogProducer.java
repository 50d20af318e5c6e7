/*
 * Turns an audit context into a message through a DefaultAuditor and writes it at INFO to the
 * logger named "action". Empty messages are skipped, such as the null returned for a null context.
 */
package com.huawei.devecospace.commoncbb.log;

import com.huawei.devecospace.commoncbb.log.audit.AuditContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志生产者
 */
public class AuditLogProducer implements IAuditLogProducer {
    private static final Logger log = LoggerFactory.getLogger("action");

    /**
     * One auditor per producer, so the expression cache inside its MessageEvaluator is reused
     * across calls.
     */
    private final IAuditor defaultAuditor = new DefaultAuditor();

    /**
     * audit
     *
     * @param auditContext AuditContext
     * @see com.huawei.devecospace.commoncbb.log.IAuditLogProducer#audit(com.huawei.devecospace.commoncbb.log.audit.AuditContext)
     */
    @Override
    public void audit(AuditContext auditContext) {
        String logMessage = defaultAuditor.buildMessage(auditContext);
        if (StringUtils.isNotEmpty(logMessage)) {
            log.info(logMessage);
        }
    }
}
