/*
 * Maps one trace record to an EventBean: sid becomes the type, action the event name and timestamp
 * the event time, while the detail JSON becomes the properties map with uid, version, ip and mac
 * added.
 */
package com.huawei.space.trace.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.huawei.space.trace.model.EventBean;
import com.huawei.space.trace.model.TraceDataBean;

import java.util.Map;

/**
 * 此类负责TraceDataBean转换为EventBean
 */
public class TraceData2Events {
    private TraceData2Events() {
    }

    /**
     * 转换事件
     *
     * @param traceData traceData
     * @return EventBean
     */
    public static EventBean convert(TraceDataBean traceData) {
        if (null == traceData) {
            return null;
        }
        String eventTime = traceData.getTimestamp();
        String event = traceData.getAction();
        String properties = traceData.getDetail();
        String uid = traceData.getUid();
        String ip = traceData.getIp();
        String mac = traceData.getMac();
        String version = traceData.getVersion();
        // fastjson returns null for null or empty detail text, and then the event has no
        // properties at all, so uid, version, ip and mac are dropped as well.
        JSONObject eventPropertiesJsonObject = JSONObject.parseObject(properties);
        // detail为空时没有事件属性
        Map<String, Object> eventProperties = eventPropertiesJsonObject == null ? null : JSONObject
                .parseObject(eventPropertiesJsonObject.toJSONString(), new TypeReference<Map<String, Object>>() {
                });
        if (eventProperties != null) {
            // These puts overwrite any key of the same name in detail; for detail
            // {"uid":"a","x":1} the result keeps x and takes uid from the record.
            eventProperties.put("uid", uid);
            eventProperties.put("version", version);
            eventProperties.put("ip", ip);
            eventProperties.put("mac", mac);
        }

        String type = traceData.getSid();
        return new EventBean.Builder().buildType(type).buildEvent(event).buildEventTime(eventTime)
                .buildProperties(eventProperties).buildFirstSessionEvent("").buildEventSessionName("").build();
    }
}
