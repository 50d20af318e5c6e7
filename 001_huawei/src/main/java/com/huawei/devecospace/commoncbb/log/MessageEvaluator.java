/*
 * Renders audit templates in which SpEL expressions sit inside single braces, evaluated against a
 * call's arguments. evaluate parses and caches the whole template, then takes one of two paths.
 * When the method's first declared parameter is List, each list element is rendered in turn.
 * Otherwise the first argument serves as the root object, or, for a call with no arguments, the
 * cached expression is evaluated against the parameter-aware context. Text before the first brace
 * and after the last brace is kept literally, and the expressions between them are split on commas
 * and joined with separators.
 */
package com.huawei.devecospace.commoncbb.log;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.util.StringUtils;

/**
 * 日志消息表达式解析
 */
public class MessageEvaluator {
    private static final Logger log = LoggerFactory.getLogger(MessageEvaluator.class);

    /**
     * 目标方法缓存，方法对应目标方法 如：service方法=接口方法
     */
    private final Map<Method, Method> targetMethodCache = new ConcurrentHashMap<Method, Method>();

    /**
     * 表达式缓存，按模板缓存
     */
    private final Map<String, Expression> expressionCache = new ConcurrentHashMap<String, Expression>();

    /**
     * paramNameDiscoverer
     */
    private final ParameterNameDiscoverer paramNameDiscoverer = new LocalVariableTableParameterNameDiscoverer();

    /**
     * 模板解析上下文
     */
    private final TemplateParserContext parserContext = new TemplateParserContext("{", "}");
    /**
     * 表达式解析器
     */
    private final ExpressionParser parser = new SpelExpressionParser();

    /**
     * 评估表达式
     *
     * @param invocationContext 调用上下文
     * @param messageTemplate   日志模板
     * @return 解析后的日志消息
     */
    public String evaluate(InvocationContext invocationContext, String messageTemplate) {
        if (invocationContext == null) {
            log.error("can not get invocationContext");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get invocationContext");
        }
        Expression expression = null;
        // A template not yet seen is parsed and stored, and later calls reuse the stored
        // expression.
        if (!expressionCache.containsKey(messageTemplate)) {
            expression = parser.parseExpression(messageTemplate, parserContext);
            expressionCache.put(messageTemplate, expression);
        } else {
            expression = expressionCache.get(messageTemplate);
        }
        EvaluationContext evaluationContext = createEvaluationContext(invocationContext);
        // The list path is chosen only when parameter 0 is declared exactly as List:
        // save(List<Repo>) takes it, while save(ArrayList<Repo>) or save(Repo) go to
        // evalOtherObject.
        if (invocationContext.getParameterValues().length > 0 && invocationContext.getMethod().getParameterTypes().length > 0
                && invocationContext.getMethod().getParameterTypes()[0] == List.class) {
            return evalListObject(invocationContext, messageTemplate, evaluationContext);
        }
        return evalOtherObject(invocationContext, messageTemplate, evaluationContext, expression);
    }

    /**
     * evalListObject
     *
     * @param invocationContext InvocationContext
     * @param messageTemplate   String
     * @param evaluationContext EvaluationContext
     * @return String
     */
    private String evalListObject(InvocationContext invocationContext, String messageTemplate,
                                  EvaluationContext evaluationContext) {
        // Without a brace there is nothing to evaluate, so the template is returned as it is.
        if (messageTemplate.indexOf("{") == -1) {
            return messageTemplate;
        }
        // Removes every '#', so "{#id}" is evaluated as "{id}" against each element as root,
        // reading the element's id property instead of a variable.
        String messageTemplateN = messageTemplate.replace("#", "");
        StringBuffer buffer = new StringBuffer(64);
        buffer.append(interceptmessageTemplate(messageTemplateN));
        List<Object> list = null;
        // An argument that is not actually a List, null included, leaves only the surrounding
        // literal text.
        if (invocationContext.getParameterValues()[0] instanceof List) {
            list = (List<Object>) invocationContext.getParameterValues()[0];
        }
        if (list != null && !list.isEmpty()) {
            // Element renderings are concatenated directly. For example, "removed {id} done" with
            // ids 1 and 2 gives "removed 12 done", and "{id},{name}" gives "1, a;2, b;".
            for (Object obj : list) {
                buffer.append(evalObject(obj, messageTemplateN, evaluationContext));
            }
        }
        buffer.append(interceptEndmessageTemplate(messageTemplateN));
        return buffer.toString();
    }

    /**
     * evalOtherObject
     *
     * @param invocationContext InvocationContext
     * @param messageTemplate   String
     * @param evaluationContext EvaluationContext
     * @param expression        Expression
     * @return String
     */
    private String evalOtherObject(InvocationContext invocationContext, String messageTemplate,
                                   EvaluationContext evaluationContext, Expression expression) {
        Object[] args = invocationContext.getParameterValues();
        // On this path the first argument is the root object for each expression.
        if (args.length > 0) {
            Object obj = args[0];
            // A null first argument, or a template without braces, returns the template text
            // unevaluated.
            if (null != obj && messageTemplate.indexOf("{") > -1) {
                StringBuffer buffer = new StringBuffer(64);
                buffer.append(interceptmessageTemplate(messageTemplate));
                buffer.append(evalObject(obj, messageTemplate, evaluationContext));
                buffer.append(interceptEndmessageTemplate(messageTemplate));
                return buffer.toString();
            } else {
                return messageTemplate;
            }
        } else {
            if (messageTemplate.indexOf("{") > -1) {
                // With no arguments, the whole cached template is evaluated once against the
                // context.
                return expression.getValue(evaluationContext, String.class);
            } else {
                return messageTemplate;
            }
        }
    }

    /**
     * evalObject
     *
     * @param obj object
     * @param messageTemplate  String
     * @param evaluationContext EvaluationContext
     * @return String
     */
    private String evalObject(Object obj, String messageTemplate,
                              EvaluationContext evaluationContext) {
        StringBuffer message = new StringBuffer();
        // 按逗号拆分表达式
        String[] splitMsg = splitmessageTemplate(messageTemplate);
        for (int i = 0; i < splitMsg.length; i++) {
            // Each part is parsed anew on every call, unlike the cached whole template.
            Expression exp = parser.parseExpression(splitMsg[i], parserContext);
            // A single part gets no separator. Otherwise parts are joined by ", " and the last one
            // is followed by ";", so parts "{a}" and "{b}" with values 1 and 2 give "1, 2;".
            if (splitMsg.length == 1) {
                message.append(exp.getValue(evaluationContext, obj));
            } else if (i == splitMsg.length - 1) {
                // 拼接单对象 最后一个表达式的分号
                message.append(exp.getValue(evaluationContext, obj)).append(";");
            } else {
                // 拼接表达式之间的逗号
                message.append(exp.getValue(evaluationContext, obj)).append(", ");
            }
        }
        return message.toString();
    }

    /**
     * 截取第一个表达式之前的文本
     *
     * @param messageTemplate String
     * @return String
     */
    private String interceptmessageTemplate(String messageTemplate) {
        // Returns the literal text before the first '{'; for example, "user {name} added" gives
        // "user ".
        int flagIndex = messageTemplate.indexOf("{");
        if (flagIndex > -1) {
            return messageTemplate.substring(0, flagIndex);
        }
        return "";
    }

    /**
     * 截取最后一个表达式之后的文本
     *
     * @param messageTemplate String
     * @return String
     */
    public String interceptEndmessageTemplate(String messageTemplate) {
        // Public method with its own check that rejects an empty template. Callers inside this
        // class reach it only with templates that contain a brace.
        if (StringUtils.isEmpty(messageTemplate)) {
            log.error("can not get messageTemplate");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get messageTemplate");
        }
        // Keeps the text after the last '}', e.g. " added" for "user {name} added"; with no '}' it
        // returns an empty string.
        int flagIndex = messageTemplate.lastIndexOf("}");
        if (flagIndex > -1) {
            return messageTemplate.substring(flagIndex + 1);
        }
        return "";
    }

    /**
     * 拆分第一个表达式到最后一个表达式之间的messageTemplate
     *
     * @param messageTemplate String
     * @return String[]
     */
    private String[] splitmessageTemplate(String messageTemplate) {
        int flagIndex = messageTemplate.indexOf("{");
        if (flagIndex > -1) {
            // Takes the span from the first '{' through the last '}' and splits it on every comma,
            // so "{a},{b}" gives "{a}" and "{b}"; literal words between braces stay attached to a
            // part.
            String splitmessage = messageTemplate.substring(flagIndex, messageTemplate.lastIndexOf("}") + 1);
            return splitmessage.split(",");
        }
        return new String[0];
    }

    /**
     * 创建执行上下文 参数支持例如：#参数名.xxx 引用属性
     *
     * @param invocationContext InvocationContext
     * @return EvaluationContext
     */
    private EvaluationContext createEvaluationContext(InvocationContext invocationContext) {
        // A new context is built for each evaluate call, so parameter values belong to the current
        // invocation, while the discoverer and the method cache are shared.
        return new LazyParamAwareEvaluationContext(invocationContext, paramNameDiscoverer,
                targetMethodCache);
    }
}
