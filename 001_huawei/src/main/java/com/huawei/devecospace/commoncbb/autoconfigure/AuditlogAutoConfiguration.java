package com.huawei.devecospace.commoncbb.autoconfigure;

import com.huawei.devecospace.commoncbb.log.AuditLogProducer;
import com.huawei.devecospace.commoncbb.log.IAuditLogProducer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * basic component of audit log auto configuration
 *
 */
@Configuration
public class AuditlogAutoConfiguration {

    /**
     * create log producer bean
     *
     * @return log producer
     */
    @Bean
    public IAuditLogProducer auditLogProducer() {
        // Default singleton scope, so every injection point for IAuditLogProducer shares this one
        // AuditLogProducer.
        return new AuditLogProducer();
    }

}
