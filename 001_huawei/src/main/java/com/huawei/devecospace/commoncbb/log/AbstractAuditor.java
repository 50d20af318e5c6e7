/*
 * Builds the shared part of an audit record: it turns an AuditContext into a LogVO holding the
 * caller's user id, the target class, the host, the start and end times and the operation name.
 * The request that supplies the user id is taken from the context first, and otherwise from the
 * Spring request bound to the current thread. Subclasses call buildCommonLogVO and then fill in
 * the message and result fields themselves.
 */
package com.huawei.devecospace.commoncbb.log;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;
import com.huawei.devecospace.commoncbb.log.audit.Audit;
import com.huawei.devecospace.commoncbb.log.audit.AuditContext;
import com.huawei.devecospace.commoncbb.util.InvocationContextUtil;
import com.huawei.devecospace.commoncbb.vo.LogVO;

import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 审计处理抽象类
 */
public abstract class AbstractAuditor implements IAuditor {
    private static final Logger log = LoggerFactory.getLogger(AbstractAuditor.class);


    /**
     * 日志时间格式
     */
    private static final FastDateFormat DEFAULT_DATE_FORMAT = FastDateFormat
            .getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+0"));

    /**
     * 构建公共日志vo
     *
     * @param auditContext auditContext
     * @return logVO
     */
    protected LogVO buildCommonLogVO(AuditContext auditContext) {
        // Fails at once on null, because every later line dereferences the context.
        if (auditContext == null) {
            log.error("can not get auditContext");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get auditContext");
        }
        LogVO logVO = new LogVO();
        // This value stays when no request is found or when the request has no non-empty userid
        // header.
        String userid = "unkown";
        HttpServletRequest request = null;
        // The second branch checks for bound attributes before it calls currentRequestAttributes,
        // which throws when none are bound, so calls made outside a web request thread fall
        // through with request left null.
        if (null != InvocationContextUtil.getHttpServletRequest(auditContext)) {
            request = InvocationContextUtil.getHttpServletRequest(auditContext);
        } else if (null != RequestContextHolder.getRequestAttributes()
                && RequestContextHolder
                .currentRequestAttributes() instanceof ServletRequestAttributes && null != (
                (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                .getRequest()) {
            request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                    .getRequest();
        }
        if (null != request && StringUtils.isNotEmpty(request.getHeader("userid"))) {
            userid = request.getHeader("userid");
        }
        logVO.setUserId(userid);
        logVO.setClazz(auditContext.getTargetClass().getName());
        logVO.setHostName(auditContext.getServerName());
        // Start and end are stored both as epoch milliseconds and as formatted strings. Both dates
        // must be non-null, and AuditInterceptor sets them before it audits.
        logVO.setStartDate(auditContext.getStartDate().getTime());
        logVO.setStartDateStr(DEFAULT_DATE_FORMAT.format(auditContext.getStartDate()));
        logVO.setEndDate(auditContext.getEndDate().getTime());
        logVO.setEndDateStr(DEFAULT_DATE_FORMAT.format(auditContext.getEndDate()));
        // Falls back to the Java method name when the annotation is missing or its operation is
        // empty; for example, a method named removeRepo gives the operation removeRepo.
        // DefaultAuditor later overwrites this field.
        Audit audit = auditContext.getMethod().getAnnotation(Audit.class);
        if (audit != null && StringUtils.isNotEmpty(audit.operation())) {
            logVO.setOperation(audit.operation());
        } else {
            logVO.setOperation(auditContext.getMethod().getName());
        }
        return logVO;
    }
}
