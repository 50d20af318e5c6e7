package com.huawei.toolkit.traceservice.constant;

/**
 * The type Config key.
 */
public enum ConfigKey {
    /**
     * Deveco devicetool threaddelaytime config key.
     */
    DEVECO_DEVICETOOL_THREADDELAYTIME("deveco.devicetool.threadDelayTime", "SocketCheckTask线程延迟加载时间"),
    /**
     * Deveco devicetool threadcycletime config key.
     */
    DEVECO_DEVICETOOL_THREADCYCLETIME("deveco.devicetool.threadCycleTime", "SocketCheckTask线程执行周期"),
    /**
     * Deveco devicetool programexitdelaytime config key.
     */
    DEVECO_DEVICETOOL_PROGRAMEXITDELAYTIME("deveco.devicetool.programExitDelayTime", "socket连接检测为零退出延迟时间"),
    /**
     * Deveco devicetool writeheartbeattime config key.
     */
    DEVECO_DEVICETOOL_WRITEHEARTBEATTIME("deveco.devicetool.writeHeartbeatTime", "socket心跳保活发送数据间隔"),
    /**
     * Deveco devicetool socketserverport config key.
     */
    DEVECO_DEVICETOOL_SOCKETSERVERPORT("deveco.devicetool.socketServerPort", "socket server port"),
    /**
     * Deveco devicetool port config key.
     */
    DEVECO_DEVICETOOL_PORT("deveco.devicetool.port", "socket server port"),
    /**
     * Space default env config key.
     */
    SPACE_DEFAULT_ENV("space.default.env", "trace-space 默认环境"),
    /**
     * Space appid config key.
     */
    SPACE_APPID("space.appId", "trace-space 对接的appid"),
    /**
     * Space appsecret config key.
     */
    SPACE_APPSECRET("space.appSecret", "trace-space 对接的appSecret"),
    /**
     * Deveco devicetool country code config key.
     */
    DEVECO_DEVICETOOL_COUNTRY_CODE("deveco.devicetool.countryCode", "国家码"),

    /**
     * Deveco devicetool filecache address config key.
     */
    DEVECO_DEVICETOOL_FILE_SAVE_ADDRESS("deveco.devicetool.fileSaveAddress", "缓存文件地址");

    /**
     * key is the property name each constant stands for, and msg is a free-text description kept
     * beside it. The fields are set only in the constructor.
     */
    private String key;
    private String msg;

    /**
     * Values are fixed where the constants are declared. Nothing in this type reassigns them
     * afterwards.
     */
    ConfigKey(String key, String msg) {
        this.key = key;
        this.msg = msg;
    }

    public String getKey() {
        return key;
    }

    public String getMsg() {
        return msg;
    }
}
