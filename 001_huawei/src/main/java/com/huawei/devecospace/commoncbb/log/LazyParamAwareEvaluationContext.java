package com.huawei.devecospace.commoncbb.log;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.aop.support.AopUtils;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.ParameterNameDiscoverer;

/**
 * 表达式执行上下文：根对象为调用上下文，方法参数按参数名作为 #name 变量，首次查找变量时才加载
 */
public class LazyParamAwareEvaluationContext extends MethodBasedEvaluationContext {
    /**
     * Parameter names are read from the most specific method of the target class, cached per
     * invoked method in targetMethodCache.
     */
    public LazyParamAwareEvaluationContext(InvocationContext invocationContext,
            ParameterNameDiscoverer paramDiscoverer, Map<Method, Method> targetMethodCache) {
        super(invocationContext, targetMethodCache.computeIfAbsent(invocationContext.getMethod(),
                method -> AopUtils.getMostSpecificMethod(method, invocationContext.getTargetClass())),
                invocationContext.getParameterValues(), paramDiscoverer);
    }
}
