/*
 * Registers a Spring advisor that routes calls to methods annotated with Audit through an
 * AuditInterceptor. The pointcut and advice are built only in init, which runs after construction,
 * so both getters return null before then.
 */
package com.huawei.devecospace.commoncbb.autoconfigure;

import com.huawei.devecospace.commoncbb.log.AuditInterceptor;
import com.huawei.devecospace.commoncbb.log.audit.Audit;

import javax.annotation.PostConstruct;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.DefaultBeanFactoryPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.context.annotation.Configuration;

/**
 * spring's pointCutAdvisor
 *
 */
@Configuration
public class AuditlogPointcutAdvisorAutoConfiguration extends DefaultBeanFactoryPointcutAdvisor {
    /**
     * serial version id
     */
    private static final long serialVersionUID = -4787874708163372635L;

    /**
     * pointcut of pointcut advisor
     */
    private transient Pointcut pointcut;

    /**
     * advice of pointcut advisor
     */
    private transient Advice advice;

    /**
     * init method
     */
    @PostConstruct
    public void init() {
        // A null class-annotation type puts no condition on the class, so matching rests only on
        // the method-level Audit annotation.
        this.pointcut = new AnnotationMatchingPointcut(null, Audit.class);
        this.advice = new AuditInterceptor();
    }

    /**
     * get pointcut
     *
     * @return pointcut
     */
    @Override
    public Pointcut getPointcut() {
        // Spring reads this when deciding which beans to proxy, so it must not be null by then.
        return this.pointcut;
    }

    /**
     * get advice
     *
     * @return advice
     */
    @Override
    public Advice getAdvice() {
        return this.advice;
    }

}
