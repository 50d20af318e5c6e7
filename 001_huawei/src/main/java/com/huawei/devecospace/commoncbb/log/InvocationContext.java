/*
 * Holds the target object, the method and the argument values of one intercepted call.
 * AuditContext builds on it, and MessageEvaluator reads it when it evaluates templates.
 */
package com.huawei.devecospace.commoncbb.log;

import java.lang.reflect.Method;

/**
 * InvocationContext
 */
public class InvocationContext {
    protected Object target;
    protected Method method;
    protected Object[] parameterValues;

    public InvocationContext(Object target, Method method, Object[] parameterValues) {
        this.target = target;
        this.method = method;
        this.parameterValues = parameterValues;
    }

    public Object getTarget() {
        return target;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getParameterValues() {
        return parameterValues;
    }

    /**
     * 获取目标class
     *
     * @return Class
     */
    public Class<?> getTargetClass() {
        // Uses the runtime class of the target, so the target must be non-null.
        return target.getClass();
    }

}
