/*
 * Groups device and app attributes common to all events: ROM and system versions, model, mobile
 * country and network codes, package name, app version, channel, library details and the
 * tracking-switch flag. Each field carries a JSONField name that begins with an underscore, so
 * fastjson writes keys like _rom_ver and _package_name instead of the Java names. Every value,
 * including the flag, is held as a string. Instances are made only through the nested Builder and
 * can be changed later through the setters. The bean is nested inside the common block through
 * EventCommonBean's properties field.
 */
package com.huawei.space.trace.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 公共属性实体类
 */
public class EventCommonPropertiesBean {
    /**
     * rom版本号
     */
    @JSONField(name = "_rom_ver")
    private String romVer;

    /**
     * 系统版本号
     */
    @JSONField(name = "_emui_ver")
    private String emuiVer;

    /**
     * 机型
     */
    @JSONField(name = "_model")
    private String model;

    /**
     * 移动国家代码
     */
    @JSONField(name = "_mcc")
    private String mcc;

    /**
     * 移动网络代码
     */
    @JSONField(name = "_mnc")
    private String mnc;

    /**
     * 包名
     */
    @JSONField(name = "_package_name")
    private String packageName;

    /**
     * 软件版本名
     */
    @JSONField(name = "_app_ver")
    private String appVer;

    /**
     * ms版本号
     */
    @JSONField(name = "_lib_ver")
    private String libVer;

    /**
     * 应用的市场编号
     */
    @JSONField(name = "_channel")
    private String channel;

    /**
     * ms framework/sdk
     */
    @JSONField(name = "_lib_name")
    private String libName;
    /**
     * 广告追踪开关是否打开
     */
    @JSONField(name = "_oaid_tracking_flag")
    private String oaidTrackingFlag;

    /**
     * Copies all eleven builder values unchanged; nothing is trimmed, checked or defaulted, so a
     * field never set on the builder stays null.
     */
    private EventCommonPropertiesBean(Builder builder) {
        romVer = builder.romVer;
        emuiVer = builder.emuiVer;
        model = builder.model;
        mcc = builder.mcc;
        mnc = builder.mnc;
        packageName = builder.packageName;
        appVer = builder.appVer;
        libVer = builder.libVer;
        channel = builder.channel;
        libName = builder.libName;
        oaidTrackingFlag = builder.oaidTrackingFlag;
    }

    /**
     * getRomVer
     *
     * @return String
     */
    public String getRomVer() {
        // fastjson reads this getter when serializing, but the key it writes is the _rom_ver name
        // from the field annotation, not romVer.
        return romVer;
    }

    /**
     * setRomVer
     *
     * @param romVer romVer
     */
    public void setRomVer(String romVer) {
        this.romVer = romVer;
    }

    /**
     * getEmuiVer
     *
     * @return String
     */
    public String getEmuiVer() {
        return emuiVer;
    }

    /**
     * setEmuiVer
     *
     * @param emuiVer emuiVer
     */
    public void setEmuiVer(String emuiVer) {
        this.emuiVer = emuiVer;
    }

    /**
     * getModel
     *
     * @return String
     */
    public String getModel() {
        return model;
    }

    /**
     * setModel
     *
     * @param model model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * getMcc
     *
     * @return String
     */
    public String getMcc() {
        // Returned exactly as stored; because it is a string, a value such as 001 keeps its
        // leading zeros in the JSON instead of becoming the number 1.
        return mcc;
    }

    /**
     * setMcc
     *
     * @param mcc mcc
     */
    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * getMnc
     *
     * @return String
     */
    public String getMnc() {
        return mnc;
    }

    /**
     * setMnc
     *
     * @param mnc mnc
     */
    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * getPackageName
     *
     * @return String
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * setPackageName
     *
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * getAppVer
     *
     * @return String
     */
    public String getAppVer() {
        return appVer;
    }

    /**
     * setAppVer
     *
     * @param appVer appVer
     */
    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    /**
     * getLibVer
     *
     * @return String
     */
    public String getLibVer() {
        return libVer;
    }

    /**
     * setLibVer
     *
     * @param libVer libVer
     */
    public void setLibVer(String libVer) {
        this.libVer = libVer;
    }

    /**
     * getChannel
     *
     * @return String
     */
    public String getChannel() {
        return channel;
    }

    /**
     * setChannel
     *
     * @param channel channel
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * getLibName
     *
     * @return String
     */
    public String getLibName() {
        return libName;
    }

    /**
     * setLibName
     *
     * @param libName libName
     */
    public void setLibName(String libName) {
        this.libName = libName;
    }

    /**
     * getOaidTrackingFlag
     *
     * @return String
     */
    public String getOaidTrackingFlag() {
        // The flag is a string rather than a boolean, so fastjson writes whatever text was stored,
        // quoted, under _oaid_tracking_flag.
        return oaidTrackingFlag;
    }

    /**
     * setOaidTrackingFlag
     *
     * @param oaidTrackingFlag oaidTrackingFlag
     */
    public void setOaidTrackingFlag(String oaidTrackingFlag) {
        // Setters change only this instance, and an EventCommonBean that already holds it sees the
        // change because it keeps a reference, not a copy.
        this.oaidTrackingFlag = oaidTrackingFlag;
    }

    /**
     * Builder
     *
     */
    public static final class Builder {
        /**
         * rom版本号
         */
        private String romVer;

        /**
         * 系统版本号
         */
        private String emuiVer;

        /**
         * 机型
         */
        private String model;

        /**
         * 移动国家代码
         */
        private String mcc;

        /**
         * 移动网络代码
         */
        private String mnc;

        /**
         * 包名
         */
        private String packageName;

        /**
         * 软件版本名
         */
        private String appVer;

        /**
         * ms版本号
         */
        private String libVer;

        /**
         * 应用的市场编号
         */
        private String channel;

        /**
         * ms framework/sdk
         */
        private String libName;
        /**
         * 广告追踪开关是否打开
         */
        private String oaidTrackingFlag;

        /**
         * The empty public constructor starts every field at null.
         */
        public Builder() {

        }

        /**
         * Each build method stores its argument and returns this builder, so calls chain in any
         * order and a repeated call overwrites the earlier value.
         */
        public Builder buildRomVer(String val) {
            romVer = val;
            return this;
        }

        public Builder buildEmuiVer(String val) {
            emuiVer = val;
            return this;
        }

        public Builder buildModel(String val) {
            model = val;
            return this;
        }

        public Builder buildMcc(String val) {
            mcc = val;
            return this;
        }

        public Builder buildMnc(String val) {
            mnc = val;
            return this;
        }

        /**
         * Values are stored as given: an empty string stays empty and is still serialized, unlike
         * null, which fastjson omits by default.
         */
        public Builder buildPackageName(String val) {
            packageName = val;
            return this;
        }

        public Builder buildAppVer(String val) {
            appVer = val;
            return this;
        }

        public Builder buildLibVer(String val) {
            libVer = val;
            return this;
        }

        public Builder buildChannel(String val) {
            channel = val;
            return this;
        }

        public Builder buildLibName(String val) {
            libName = val;
            return this;
        }

        /**
         * Expects the flag already in string form; the builder does no conversion from a boolean.
         */
        public Builder buildOaidTrackingFlag(String val) {
            oaidTrackingFlag = val;
            return this;
        }

        /**
         * Each call creates a new bean from the builder's current values, so the builder can be
         * reused after changing a few fields.
         */
        public EventCommonPropertiesBean build() {
            return new EventCommonPropertiesBean(this);
        }
    }
}
