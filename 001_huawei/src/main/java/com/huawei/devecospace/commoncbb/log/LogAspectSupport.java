/*
 * Base method interceptor that unpacks an AOP method invocation into its target, method and
 * arguments. It then delegates to execute, which subclasses such as AuditInterceptor implement
 * around the actual call.
 */
package com.huawei.devecospace.commoncbb.log;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象日志拦截类
 */
public abstract class LogAspectSupport implements MethodInterceptor {
    private static final Logger log = LoggerFactory.getLogger(LogAspectSupport.class);

    /**
     * 拦截方法
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // Rejects a null invocation with INVALID_PARAMS before anything is unpacked.
        if (invocation == null) {
            log.error("can not get invocation");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get invocation");
        }
        Method method = invocation.getMethod();
        // getThis supplies the invoked object as the target. The method is the one the invocation
        // reports, which may be an interface declaration rather than the implementation.
        return execute(invocation, invocation.getThis(), method, invocation.getArguments());
    }

    /**
     * 处理具体方法
     *
     * @param invocation 方法调用
     * @param target 目标对象
     * @param method 目标方法
     * @param args 方法参数
     * @return 方法返回值
     * @throws Throwable 方法执行异常
     */
    protected abstract Object execute(MethodInvocation invocation, Object target, Method method,
                                      Object[] args) throws Throwable;
}
