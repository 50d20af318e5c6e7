/*
 * Performs one GRS HTTP request as a Callable so it can run on an executor. call takes HttpUtil
 * from the Spring context, turns a null or non-200 reply into an error GrsResponse, records the
 * elapsed milliseconds, tags the response with its URL and index, and hands it to the optional
 * callback before returning it.
 */
package com.huawei.devecospace.commoncbb.grs;

import com.google.gson.JsonParseException;
import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;
import com.huawei.devecospace.commoncbb.grs.bean.Constant;
import com.huawei.devecospace.commoncbb.util.HttpUtil;
import com.huawei.devecospace.commoncbb.util.SpringBeanUtil;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RequestCallable负责向某个 GRS 服务发起具体的请求。
 */
public class RequestCallable implements Callable<GrsResponse> {
    private static final Logger log = LoggerFactory.getLogger(RequestCallable.class);

    private final String httpUrl;
    private final CallBack callBack;
    /**
     * Copied onto the response so the caller can tell which of its requests produced it.
     */
    private final int index;

    public RequestCallable(String httpUrl, int index, CallBack callBack) {
        this.httpUrl = httpUrl;
        this.callBack = callBack;
        this.index = index;
    }

    @Override
    public GrsResponse call() throws Exception {
        long endTime;
        // Set to 0 up front because the catch block reads it.
        long startTime = 0;
        log.info("call execute, request grs url:{}", httpUrl);
        GrsResponse response = new GrsResponse();
        try {
            startTime = System.currentTimeMillis();
            HttpUtil httpUtil = SpringBeanUtil.getBean(HttpUtil.class);
            response = httpUtil.getGrsResponse(httpUrl, null, null);
            // Null and non-200 replies both become the same error response, carrying the
            // INVALID_REFERER code.
            if (response == null || response.getCode() != Constant.HTTP_CODE_200) {
                response = new GrsResponse(new CodeServerException(ErrorCode.INVALID_REFERER.getErrorCode(), "response error."));
            }
            endTime = System.currentTimeMillis();
            response.setRequestDelay(endTime - startTime);
        } catch (JsonParseException e) {
            endTime = System.currentTimeMillis();
            log.warn("RequestCallable run task catch IOException", e);
            response = new GrsResponse(new CodeServerException(ErrorCode.PARAMETER_ERROR.getErrorCode(), "GrsResponse call error."), endTime - startTime);
        }
        response.setUrl(this.httpUrl);
        response.setIndex(this.index);
        // The callback runs on the thread executing call, for both successful and error responses.
        if (callBack != null) {
            callBack.onResponse(response);
        }
        return response;
    }
}
