/*
 * Wraps an intercepted method call so that an audit record is built and handed to the
 * IAuditLogProducer bean whether the call returns or throws. execute times the call and records
 * success or failure. In its finally block it builds an AuditContext from the most specific target
 * method, the local host address and the timings, then passes it on. Runtime exceptions raised
 * while auditing are logged and swallowed, so they do not replace the call's own result or
 * exception.
 */
package com.huawei.devecospace.commoncbb.log;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;
import com.huawei.devecospace.commoncbb.log.audit.AuditContext;
import com.huawei.devecospace.commoncbb.util.SpringBeanUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * 审计日志拦截器
 */
public class AuditInterceptor extends LogAspectSupport    {
    private static final Logger log = LoggerFactory.getLogger(AuditInterceptor.class);

    /**
     * 获取AuditLogProducer
     *
     * @return IAuditLogProducer
     */
    private IAuditLogProducer getAuditLogProducer() {
        // Fetched from the Spring context through SpringBeanUtil on every audit rather than kept
        // in a field.
        return SpringBeanUtil.getBean(IAuditLogProducer.class);
    }

    /**
     * execute
     *
     * @param invocation MethodInvocation
     * @param target Object
     * @param method Method
     * @param args Object[]
     * @return Object
     * @throws Throwable Throwable
     * @see com.huawei.devecospace.commoncbb.log.LogAspectSupport#execute(MethodInvocation, Object, Method, Object[])
     */
    @Override
    protected Object execute(MethodInvocation invocation, Object target, Method method,
                             Object[] args) throws Throwable {
        // Repeats the check in LogAspectSupport.invoke for callers that reach execute directly.
        if (invocation == null) {
            log.error("can not get invocation");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get invocation");
        }
        Object result = null;
        // Captured before proceed, so the start/end pair spans the target call.
        Date startDate = new Date();
        // The string "false" marks failure; DefaultAuditor compares against this exact value to
        // swap in its failure message.
        String executeResult = "success";
        try {
            log.info("start proceed method");
            result = invocation.proceed();
        } catch (Throwable e) {
            executeResult = "false";
            log.error("execute proceed error", e);
            // Rethrown unchanged after failure is marked; the finally block still audits before
            // the exception leaves.
            throw e;
        } finally {
            log.info("start log");
            Date endDate = new Date();
            // 后置拦截处理
            try {
                // A RuntimeException from building the context or from the producer is caught
                // below, so an auditing problem does not mask the method's outcome.
                AuditContext auditContext = wrapAuditContext(invocation, target, args);
                auditContext.setStartDate(startDate);
                auditContext.setEndDate(endDate);
                auditContext.setResult(executeResult);
                getAuditLogProducer().audit(auditContext);
            } catch (RuntimeException ex) {
                log.error("execute Audit error", ex);
            }
        }
        return result;
    }

    /**
     * wrapAuditContext
     *
     * @param invocation MethodInvocation
     * @param target Object
     * @param args Object[]
     * @return AuditContext
     */
    private AuditContext wrapAuditContext(MethodInvocation invocation, Object target, Object[] args) {
        // Resolves the method on the actual target class. For a call through an interface, the
        // implementation's method, and any Audit annotation on it, is what gets audited.
        Method method = ClassUtils
                .getMostSpecificMethod(invocation.getMethod(), invocation.getThis().getClass());
        AuditContext auditContext = new AuditContext(target, method, args);
        auditContext.setServerName(getLocalHost());
        return auditContext;
    }

    /**
     * 获取当前节点的ip
     *
     * @return ip ip地址
     */
    private String getLocalHost() {
        InetAddress inetAddress;
        try {
            // Gives the textual IP of the local host. When the host cannot be resolved, null is
            // returned and becomes the record's host name.
            inetAddress = InetAddress.getLocalHost();
            return inetAddress == null ? null : inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            log.error("UnknownHostException ", e);
        }
        return null;
    }
}
