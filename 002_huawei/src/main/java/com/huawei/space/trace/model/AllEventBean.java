/*
 * Holds one upload payload: a shared common block, which fastjson writes under events_common, and
 * a list of events. Instances come only from the nested Builder, which keeps the values it is
 * given until build passes itself to the private constructor. The setters can replace either field
 * afterwards.
 */
package com.huawei.space.trace.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 全部数据实体类
 */
public class AllEventBean {
    /**
     * 通用参数
     */
    @JSONField(name = "events_common")
    private EventCommonBean eventsCommon;

    /**
     * 事件
     */
    private ArrayList<EventBean> events;

    /**
     * Takes the builder's references as they are, so the events list is the same object the caller
     * passed in, and a field never set on the builder stays null.
     */
    private AllEventBean(Builder builder) {
        events = builder.events;
        eventsCommon = builder.eventsCommon;
    }

    /**
     * getEventsCommon
     *
     * @return EventCommonBean
     */
    public EventCommonBean getEventsCommon() {
        return eventsCommon;
    }

    /**
     * setEventsCommon
     *
     * @param eventsCommon eventsCommon
     */
    public void setEventsCommon(EventCommonBean eventsCommon) {
        this.eventsCommon = eventsCommon;
    }

    /**
     * getEvents
     *
     * @return ArrayList
     */
    public ArrayList<EventBean> getEvents() {
        return events;
    }

    /**
     * setEvents
     *
     * @param events events
     */
    public void setEvents(ArrayList<EventBean> events) {
        this.events = events;
    }

    /**
     * Builder
     *
     */
    public static final class Builder {
        /**
         * 通用参数
         */
        private EventCommonBean eventsCommon;

        /**
         * 事件
         */
        private ArrayList<EventBean> events;

        public Builder() {

        }

        public Builder buildEvents(ArrayList<EventBean> val) {
            events = val;
            return this;
        }

        public Builder buildEventsCommon(EventCommonBean val) {
            eventsCommon = val;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so beans built from
         * one builder share the same events list.
         */
        public AllEventBean build() {
            return new AllEventBean(this);
        }
    }
}
