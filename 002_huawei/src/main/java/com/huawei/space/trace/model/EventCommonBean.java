/*
 * Carries the fields common to every event in an upload: several device identifiers, a nested bean
 * of common properties, and a global-properties string that fastjson writes as
 * events_global_properties. The identifier fields have no JSONField name, so fastjson emits them
 * under their own names, and with its default settings it leaves out any that are null. As with
 * the other model beans, a Builder collects values, build passes the builder to the private
 * constructor, and setters allow later changes. Nothing is validated, so unset fields remain null.
 */
package com.huawei.space.trace.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 公共数据封装类
 */
public class EventCommonBean {
    /**
     * 安卓id
     */
    private String androidid;
    /**
     * 手机串号
     */
    private String imei;
    /**
     * 设备标识
     */
    private String uuid;
    /**
     * 华为唯一标识库-非Open HarmonyOS使用
     */
    private String udid;
    /**
     * 广告追踪终端标识openId
     */
    private String oaid;
    /**
     * 广告追踪设备中间包版本号
     */
    private String upid;
    /**
     * 唯一设备号
     */
    private String sn;
    /**
     * 事件通用属性
     */
    private EventCommonPropertiesBean properties;
    
    /**
     * 全局事件属性
     */
    @JSONField(name = "events_global_properties")
    private String eventsGlobalProperties;

    /**
     * Copies each of the nine values from the builder; the nested properties bean is shared by
     * reference, so changing it after build also changes what this object serializes.
     */
    private EventCommonBean(Builder builder) {
        androidid = builder.androidid;
        imei = builder.imei;
        uuid = builder.uuid;
        udid = builder.udid;
        oaid = builder.oaid;
        upid = builder.upid;
        sn = builder.sn;
        properties = builder.properties;
        eventsGlobalProperties = builder.eventsGlobalProperties;
    }

    /**
     * getAndroidid
     *
     * @return String
     */
    public String getAndroidid() {
        // Getters return the stored values directly, and with fastjson's default settings a null
        // value here is omitted from the JSON rather than written as null.
        return androidid;
    }

    /**
     * setAndroidid
     *
     * @param androidid androidid
     */
    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    /**
     * getImei
     *
     * @return String
     */
    public String getImei() {
        return imei;
    }

    /**
     * setImei
     *
     * @param imei imei
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * getUuid
     *
     * @return String
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * setUuid
     *
     * @param uuid uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * getUdid
     *
     * @return String
     */
    public String getUdid() {
        return udid;
    }

    /**
     * setUdid
     *
     * @param udid udid
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * getOaid
     *
     * @return String
     */
    public String getOaid() {
        return oaid;
    }

    /**
     * setOaid
     *
     * @param oaid oaid
     */
    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * getUpid
     *
     * @return String
     */
    public String getUpid() {
        return upid;
    }

    /**
     * setUpid
     *
     * @param upid upid
     */
    public void setUpid(String upid) {
        this.upid = upid;
    }

    /**
     * getSn
     *
     * @return String
     */
    public String getSn() {
        return sn;
    }

    /**
     * setSn
     *
     * @param sn sn
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * getProperties
     *
     * @return EventCommonPropertiesBean
     */
    public EventCommonPropertiesBean getProperties() {
        // Returns the EventCommonPropertiesBean instance held by this object; that bean's own
        // JSONField names, such as _model, apply when it is nested here under the key properties.
        return properties;
    }

    /**
     * setProperties
     *
     * @param properties properties
     */
    public void setProperties(EventCommonPropertiesBean properties) {
        this.properties = properties;
    }

    /**
     * getEventsGlobalProperties
     *
     * @return String
     */
    public String getEventsGlobalProperties() {
        // This is a plain string, so any structure inside it is serialized as one quoted string
        // value, not as a nested JSON object.
        return eventsGlobalProperties;
    }

    /**
     * setEventsGlobalProperties
     *
     * @param eventsGlobalProperties eventsGlobalProperties
     */
    public void setEventsGlobalProperties(String eventsGlobalProperties) {
        this.eventsGlobalProperties = eventsGlobalProperties;
    }

    /**
     * Builder
     *
     */
    public static final class Builder {
        /**
         * 安卓id
         */
        private String androidid;
        /**
         * 手机串号
         */
        private String imei;
        /**
         * 设备标识
         */
        private String uuid;
        /**
         * 华为唯一标识库-非Open HarmonyOS使用
         */
        private String udid;
        /**
         * 广告追踪终端标识openId
         */
        private String oaid;
        /**
         * 广告追踪设备中间包版本号
         */
        private String upid;
        /**
         * 唯一设备号
         */
        private String sn;
        /**
         * 事件通用属性
         */
        private EventCommonPropertiesBean properties;
        /**
         * 全局事件属性
         */
        private String eventsGlobalProperties;

        public Builder() {

        }

        /**
         * Each build method stores its argument, replacing any previous value, and returns the
         * builder for chaining; calling one twice keeps only the last value.
         */
        public Builder buildAndroidid(String val) {
            androidid = val;
            return this;
        }

        public Builder buildImei(String val) {
            imei = val;
            return this;
        }

        public Builder buildUuid(String val) {
            uuid = val;
            return this;
        }

        public Builder buildUdid(String val) {
            udid = val;
            return this;
        }

        public Builder buildOaid(String val) {
            oaid = val;
            return this;
        }

        public Builder buildUpid(String val) {
            upid = val;
            return this;
        }

        public Builder buildSn(String val) {
            sn = val;
            return this;
        }

        /**
         * Stores the nested bean by reference; passing null leaves the properties key out of the
         * default output.
         */
        public Builder buildProperties(EventCommonPropertiesBean val) {
            properties = val;
            return this;
        }

        /**
         * Takes the global properties already rendered as a string; the builder does not parse or
         * check it.
         */
        public Builder buildEventsGlobalProperties(String val) {
            eventsGlobalProperties = val;
            return this;
        }

        /**
         * Each call returns a fresh EventCommonBean, but beans built from one builder share the
         * same nested properties object.
         */
        public EventCommonBean build() {
            return new EventCommonBean(this);
        }
    }
}
