/*
 * Builds the JSON audit line for a call. It starts from the common LogVO, adds the execution
 * result, and renders the Audit annotation's message and operation templates through a
 * MessageEvaluator. An empty template falls back to text that names the method and lists the
 * argument values. A failed call replaces the message template with a fixed failure text.
 */
package com.huawei.devecospace.commoncbb.log;

import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.log.audit.Audit;
import com.huawei.devecospace.commoncbb.log.audit.AuditContext;
import com.huawei.devecospace.commoncbb.vo.LogVO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultAuditor
 */
public class DefaultAuditor extends AbstractAuditor {
    private static final Logger log = LoggerFactory.getLogger(DefaultAuditor.class);
    private final MessageEvaluator messageEvaluator = new MessageEvaluator();

    /**
     * buildMessage
     *
     * @param context context
     * @return buildMessage
     * @see com.huawei.devecospace.commoncbb.log.IAuditor#buildMessage(com.huawei.devecospace.commoncbb.log.audit.AuditContext)
     */
    @Override
    public String buildMessage(AuditContext context) {
        log.info("start build message");
        if (context == null) {
            return null;
        }
        LogVO logVO = buildCommonLogVO(context);
        // Read again here to get the templates; the operation set by buildCommonLogVO is
        // overwritten below with the rendered operation template.
        Audit audit = context.getMethod().getAnnotation(Audit.class);
        String executeResult = context.getResult();
        logVO.setExecuteResult(executeResult);
        String messageTemplate = audit.message();
        // Matches the "false" result that AuditInterceptor records when the call throws.
        if (StringUtils.equals("false", executeResult)) {
            messageTemplate = "operation failure.";
        }
        logVO.setMessage(convertMessage(context, messageTemplate));
        String operationTemplate = audit.operation();
        // An empty operation template does not leave the field empty; convertMessage falls back to
        // the default method-call text.
        logVO.setOperation(convertMessage(context, operationTemplate));
        return JSONObject.toJSONString(logVO);
    }

    /**
     * convertMessage 模板为空时直接拼接参数值
     *
     * @param context       AuditContext
     * @param messageTemplate messageTemplate
     * @return String
     */
    public String convertMessage(AuditContext context, String messageTemplate) {
        // A non-empty template goes to the SpEL-based evaluator; an empty or null one yields the
        // default text.
        if (!StringUtils.isEmpty(messageTemplate)) {
            return messageEvaluator.evaluate(context, messageTemplate);
        } else {
            return buildDefaultMessage(context);
        }
    }

    /**
     * buildDefaultMessage
     *
     * @param context context
     * @return String
     */
    private String buildDefaultMessage(AuditContext context) {
        StringBuffer messageBuffer = new StringBuffer();
        // Appends the Method's toString, its full signature, then the argument values with no
        // separator, e.g. "public void Svc.save(java.lang.String) is called.demo".
        messageBuffer.append(context.getMethod()).append(" is called.");
        Object[] args = context.getParameterValues();
        if (args.length > 0) {
            messageBuffer.append(buildParameterMessage(args));
        }
        return messageBuffer.toString();
    }

    /**
     * buildParameterMessage
     *
     * @param args args
     * @return String
     */
    private String buildParameterMessage(Object[] args) {
        StringBuffer parameterMessageBuffer = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            // Null arguments print as "null", and items are comma-separated with no trailing
            // separator; for example, arguments a, null, 3 give "a, null, 3".
            parameterMessageBuffer.append(args[i] != null ? args[i].toString() : "null");
            if (i < args.length - 1) {
                parameterMessageBuffer.append(", ");
            }
        }
        return parameterMessageBuffer.toString();
    }
}
