/*
 * Finds the servlet request among the argument values held by an InvocationContext. It returns the
 * first argument that is an HttpServletRequest, or null when none is. A null context raises
 * CodeServerException with INVALID_PARAMS.
 */
package com.huawei.devecospace.commoncbb.util;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;
import com.huawei.devecospace.commoncbb.log.InvocationContext;

import javax.servlet.http.HttpServletRequest;

public final class InvocationContextUtil {

    private InvocationContextUtil() {
    }

    public static HttpServletRequest getHttpServletRequest(InvocationContext invocationContext) {
        if (invocationContext == null) {
            throw new CodeServerException(
                    ErrorCode.INVALID_PARAMS.getErrorCode(), "can not get invocationContext");
        }
        HttpServletRequest request = null;
        Object[] args = invocationContext.getParameterValues();
        if (args.length > 0) {
            // The loop stops at the first match, so later request arguments are ignored.
            for (Object requestObj : args) {
                if (requestObj instanceof HttpServletRequest) {
                    request = (HttpServletRequest) requestObj;
                    break;
                }
            }
        }
        return request;
    }
}
