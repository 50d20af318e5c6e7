/*
 * Invocation context extended with server name, start and end dates and outcome; Lombok generates
 * the accessors, and the constructor sets only the target, method and arguments.
 */
package com.huawei.devecospace.commoncbb.log.audit;

import com.huawei.devecospace.commoncbb.log.InvocationContext;

import java.lang.reflect.Method;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 审计上下文：调用信息加上节点地址、起止时间与执行结果
 */
@Getter
@Setter
public class AuditContext extends InvocationContext {
    private String serverName;

    private Date startDate;

    private Date endDate;

    /**
     * "success" or "false"
     */
    private String result;

    public AuditContext(Object target, Method method, Object[] parameterValues) {
        super(target, method, parameterValues);
    }
}
