/*
 * Describes one tracked event for fastjson serialization: its type, event name, time (written as
 * eventtime), session name (as event_session_name), session-position marker (as
 * first_session_event) and a free-form properties map. Objects are made through the nested
 * Builder, whose build hands its current values to the private constructor, and the setters can
 * change fields after that. No field is checked or defaulted, so anything never set stays null.
 */
package com.huawei.space.trace.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * 事件实体类
 */
public class EventBean {
    /**
     * 事件的类型
     */
    private String type;

    /**
     * 事件触发时间(例如“2021-11-17 11:16:30.000）
     */
    @JSONField(name = "eventtime")
    private String eventTime;

    /**
     * 事件名称
     */
    private String event;

    /**
     * 事件所在会话名称
     */
    @JSONField(name = "event_session_name")
    private String eventSessionName;

    /**
     * 该事件是否为一个会话的第一个事件。"first_session_event"是第一个事件；"last_session_event"是最后一个事件；
     * 如果不是这两个事件，就默认为""
     */
    @JSONField(name = "first_session_event")
    private String firstSessionEvent;

    /**
     * 事件属性
     */
    private Map<String, Object> properties;

    /**
     * Takes every field straight from the builder without validation or copying, so the properties
     * map stays the object passed to buildProperties and later changes to it show up here.
     */
    private EventBean(Builder builder) {
        type = builder.type;
        eventTime = builder.eventTime;
        event = builder.event;
        eventSessionName = builder.eventSessionName;
        firstSessionEvent = builder.firstSessionEvent;
        properties = builder.properties;
    }

    /**
     * getProperties
     *
     * @return Map
     */
    public Map<String, Object> getProperties() {
        // Returns the live map rather than a copy, so a caller that adds entries changes what is
        // serialized for this event.
        return properties;
    }

    /**
     * setProperties
     *
     * @param properties properties
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * getType
     *
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * setType
     *
     * @param type type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * getEventTime
     *
     * @return String
     */
    public String getEventTime() {
        return eventTime;
    }

    /**
     * setEventTime
     *
     * @param eventTime eventTime
     */
    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * getEvent
     *
     * @return String
     */
    public String getEvent() {
        return event;
    }

    /**
     * setEvent
     *
     * @param event event
     */
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * getEventSessionName
     *
     * @return String
     */
    public String getEventSessionName() {
        return eventSessionName;
    }

    /**
     * setEventSessionName
     *
     * @param eventSessionName eventSessionName
     */
    public void setEventSessionName(String eventSessionName) {
        this.eventSessionName = eventSessionName;
    }

    /**
     * getFirstSessionEvent
     *
     * @return String
     */
    public String getFirstSessionEvent() {
        // Per the field note, the value is first_session_event, last_session_event, or an empty
        // string for any other event; the converter in this program sets the empty string.
        return firstSessionEvent;
    }

    /**
     * setFirstSessionEvent
     *
     * @param firstSessionEvent firstSessionEvent
     */
    public void setFirstSessionEvent(String firstSessionEvent) {
        this.firstSessionEvent = firstSessionEvent;
    }

    /**
     * Builder
     *
     */
    public static final class Builder {
        /**
         * 事件的类型
         */
        private String type;

        /**
         * 事件触发时间(例如“2021-11-17 11:16:30.000）
         */
        private String eventTime;

        /**
         * 事件名称
         */
        private String event;

        /**
         * 事件所在会话名称
         */
        private String eventSessionName;

        /**
         * 该事件是否为一个会话的第一个事件。
         * "first_session_event"是第一个事件；"last_session_event"是最后一个事件；
         * 如果不是这两个事件，就默认为""
         */
        private String firstSessionEvent;

        /**
         * 事件属性
         */
        private Map<String, Object> properties;

        public Builder() {

        }

        /**
         * Each build method stores its argument, overwriting any earlier value, and returns the
         * same builder, so calls can be chained in any order.
         */
        public Builder buildType(String val) {
            type = val;
            return this;
        }

        public Builder buildEventTime(String val) {
            eventTime = val;
            return this;
        }

        public Builder buildEvent(String val) {
            event = val;
            return this;
        }

        public Builder buildEventSessionName(String val) {
            eventSessionName = val;
            return this;
        }

        public Builder buildFirstSessionEvent(String val) {
            firstSessionEvent = val;
            return this;
        }

        /**
         * Keeps the map reference itself; a null argument is accepted and leaves the event without
         * properties.
         */
        public Builder buildProperties(Map<String, Object> val) {
            properties = val;
            return this;
        }

        /**
         * Can be called more than once, and each call yields a separate EventBean holding the
         * builder's values at that moment.
         */
        public EventBean build() {
            return new EventBean(this);
        }
    }
}
