/*
 * Decodes each JSON message from the reader threads and forwards trace records to App.trace.
 * analysisData parses the text into a CommonRequest and drops it when the type is empty or the
 * datas map is absent. trace then handles only the trace type. It rebuilds the record with
 * platform added to its detail, and with uname also added in the "common-pro" environment. It
 * attaches the per-install uuid cached in LocalFileInfo and passes the record on. One eagerly
 * built instance is shared by all callers.
 */
package com.huawei.toolkit.traceservice.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.space.trace.App;
import com.huawei.space.trace.model.TraceDataBean;
import com.huawei.toolkit.traceservice.bean.CommonRequest;
import com.huawei.toolkit.traceservice.bean.LocalFileInfo;
import com.huawei.toolkit.traceservice.config.Configuration;
import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.constant.UploadDataType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * request数据解析
 *
 */
public class RequestAnalysis {
    /**
     * log
     */
    private static final Logger log = LoggerFactory.getLogger(RequestAnalysis.class);

    /**
     * RequestAnalysis对象
     */
    private static final RequestAnalysis instance = new RequestAnalysis();

    private RequestAnalysis() {

    }

    public static RequestAnalysis getInstance() {
        return instance;
    }

    /**
     * 解析请求，决定分类
     *
     * @param dataStr
     */
    public void analysisData(final String dataStr) {
        try {
            CommonRequest commonRequest = JSON.parseObject(dataStr, CommonRequest.class);

            String type = commonRequest.getType();
            if (StringUtils.isEmpty(type)) {
                log.error("The message received was incorrect or incomplete");
                return;
            }

            Map<String, Object> datas = commonRequest.getDatas();
            if (datas == null) {
                log.error("The data body is empty");
                return;
            }

            // 分类方法
            if (!trace(type, datas)) {
                return;
            }

        } catch (JSONException e) {
            log.error("analysisData: dataStr is not json string");
        }
    }

    /**
     * <p> 处理事件类型上报打点数据，不同业务需求 </p>
     *
     * @param type  {@link String} 业务类型
     * @param datas {@link Map} 打点数据
     */
    private boolean trace(String type, Map<String, Object> datas) {
        // Matched case-insensitively; any other type is ignored and gives false.
        if (type.equalsIgnoreCase(UploadDataType.UPLOADDATA_TRACE.getType())) {
            // The datas map is serialized and parsed again to convert it into a TraceDataBean.
            String traceJsonStr = JSON.toJSONString(datas);
            TraceDataBean request = JSON.parseObject(traceJsonStr, TraceDataBean.class);
            String detail = request.getDetail();
            // detail is itself a JSON string, parsed here into a map so fields can be added.
            Map<String, String> detaiMap = JSON.parseObject(detail, Map.class);
            // A record without detail gets one holding only the added fields.
            if (detaiMap == null) {
                detaiMap = new HashMap<>();
            }
            // Overwrites any platform the client sent, e.g. {"operateType":"x"} becomes
            // {"operateType":"x","platform":"windows 10"}.
            detaiMap.put("platform", TraceConstant.PLAFORM);
            if (Configuration.getInstance().getDefaultEnv().equals("common-pro")) {
                String username = System.getenv("USERNAME");
                detaiMap.put("uname", username);
            }
            // The new detail text is nested once more: the bean's detail field receives
            // {"detail":"<escaped detail JSON>"}.
            detail = JSONObject.toJSONString(detaiMap);
            HashMap<String, String> detailMaps = new HashMap<>();
            detailMaps.put("detail", detail);
            TraceDataBean traceDataBean
                    = new TraceDataBean(request.getSid(), request.getVersion(),
                    request.getAction(), JSONObject.toJSONString(detailMaps));

            LocalFileInfo localFileInfo = LocalFileInfo.getInstance();
            // The uuid is loaded from the file once and then cached in LocalFileInfo; if none can
            // be obtained, the record is dropped and true is returned.
            if (StringUtils.isEmpty(localFileInfo.getLocalFileUUidStr())) {
                String localFileUUid = AceFileUtil.getLocalFileUUid();
                if (StringUtils.isEmpty(localFileUUid)) {
                    log.error("set uuid error");
                    return true;
                }
                localFileInfo.setLocalFileUUidStr(localFileUUid);
            }
            traceDataBean.setUid(localFileInfo.getLocalFileUUidStr());
            App.trace(traceDataBean);
            log.info("invoke  App.trace interface is ok");
        }
        // false is returned both after a successful App.trace and for types other than trace.
        return false;
    }

}
