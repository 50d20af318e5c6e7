/*
 * Keeps one process-wide holder for the trace service settings. `TraceServiceConfig` fills it
 * through the setters from start arguments, and the rest of the service reads it through
 * `getInstance`. Most getters fall back to `DevEcoDeviceToolProperties` when their field is unset.
 * For int fields, unset means 0; for the default env, country code, file save address, app id and
 * app secret, it means null or empty. The fallback value is never stored back, so each such call
 * reads the properties again. User name, password, scheme, host name and IDE version have no
 * fallback and stay null until set.
 */
package com.huawei.toolkit.traceservice.config;

import com.huawei.toolkit.traceservice.constant.ConfigKey;
import com.huawei.toolkit.traceservice.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件类
 **/
public class Configuration {
    private static final Logger log = LoggerFactory.getLogger(Configuration.class);
    private int threadDelayTime;
    private int threadCycleTime;
    private int programExitDelayTime;
    private int writeHeartbeatTime;
    private int socketServerPort;
    private String defaultEnv;
    private String appId;
    private String appSecret;
    private String userName;
    private String passWord;
    private String scheme;
    private String hostName;
    private int port;
    private String countryCode;
    private String fileSaveAddress;
    private String ideVersion;

    /**
     * Reads an int from the properties file. A missing or empty value, or one that is not a
     * number, is logged and gives 0. For example, "8080" gives 8080 and "80a" gives 0. Because
     * callers treat 0 as unset, a bad property looks the same as a missing one.
     */
    private int parseStringToInt(String key) {
        String valueStr = DevEcoDeviceToolProperties.getProperty(key);
        if (StringUtils.isEmpty(valueStr)) {
            log.error("deveco-device-tool.properties is not set {}", key);
            return 0;
        }
        try {
            return Integer.parseInt(valueStr);
        } catch (NumberFormatException e) {
            log.error("deveco-device-tool.properties types of {} is error", key);
            return 0;
        }
    }

    /**
     * Unlike `parseStringToInt`, this only logs a missing value and returns it unchanged, so
     * callers may get null or an empty string.
     */
    private String checkStr(String key) {
        String valueStr = DevEcoDeviceToolProperties.getProperty(key);
        if (StringUtils.isEmpty(valueStr)) {
            log.error("deveco-device-tool.properties is not set {}", key);
        }
        return valueStr;
    }

    /**
     * 0 means not set from the arguments. In that case the properties value is returned, or 0 if
     * that is also missing or invalid. The same pattern holds for the other int getters below.
     */
    public int getThreadDelayTime() {
        if (threadDelayTime != 0) {
            return threadDelayTime;
        }
        String key = ConfigKey.DEVECO_DEVICETOOL_THREADDELAYTIME.getKey();
        return parseStringToInt(key);
    }

    public int getThreadCycleTime() {
        if (threadCycleTime != 0) {
            return threadCycleTime;
        }
        String key = ConfigKey.DEVECO_DEVICETOOL_THREADCYCLETIME.getKey();
        return parseStringToInt(key);
    }

    public int getProgramExitDelayTime() {
        if (programExitDelayTime != 0) {
            return programExitDelayTime;
        }
        String key = ConfigKey.DEVECO_DEVICETOOL_PROGRAMEXITDELAYTIME.getKey();
        return parseStringToInt(key);
    }

    public int getWriteHeartbeatTime() {
        if (writeHeartbeatTime != 0) {
            return writeHeartbeatTime;
        }
        String key = ConfigKey.DEVECO_DEVICETOOL_WRITEHEARTBEATTIME.getKey();
        return parseStringToInt(key);
    }

    public int getSocketServerPort() {
        if (socketServerPort != 0) {
            return socketServerPort;
        }
        String key = ConfigKey.DEVECO_DEVICETOOL_SOCKETSERVERPORT.getKey();
        return parseStringToInt(key);
    }

    /**
     * An argument value wins when it is non-empty. Otherwise the properties value is returned as
     * read, which may be null or empty.
     */
    public String getDefaultEnv() {
        if (!StringUtils.isEmpty(defaultEnv)) {
            return defaultEnv;
        }
        String key = ConfigKey.SPACE_DEFAULT_ENV.getKey();
        return checkStr(key);
    }

    public String getCountryCode() {
        if (!StringUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        String key = ConfigKey.DEVECO_DEVICETOOL_COUNTRY_CODE.getKey();
        return checkStr(key);
    }

    public String getFileSaveAddress() {
        if (!StringUtils.isEmpty(fileSaveAddress)) {
            return fileSaveAddress;
        }
        String key = ConfigKey.DEVECO_DEVICETOOL_FILE_SAVE_ADDRESS.getKey();
        return checkStr(key);
    }

    public String getAppId() {
        if (!StringUtils.isEmpty(appId)) {
            return appId;
        }
        String key = ConfigKey.SPACE_APPID.getKey();
        return checkStr(key);
    }

    public String getAppSecret() {
        if (!StringUtils.isEmpty(appSecret)) {
            return appSecret;
        }
        String key = ConfigKey.SPACE_APPSECRET.getKey();
        return checkStr(key);
    }

    /**
     * No properties fallback: this returns null until `setUserName` is called.
     */
    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHostName() {
        return hostName;
    }

    public String getIdeVersion() {
        return ideVersion;
    }

    public int getPort() {
        if (port != 0) {
            return port;
        }
        String key = ConfigKey.DEVECO_DEVICETOOL_PORT.getKey();
        return parseStringToInt(key);
    }


    /**
     * Holder-class idiom: the JVM creates the instance on the first `getInstance` call. Class
     * initialization happens only once, so threads calling at the same time all get the same
     * object.
     */
    private static class ConfigurationHolder {
        private static final Configuration CONFIGURATION_INSTANCE = new Configuration();
    }

    public static Configuration getInstance() {
        return ConfigurationHolder.CONFIGURATION_INSTANCE;
    }

    /**
     * Setters do not validate. Setting 0 here, or null or empty in the string setters that have a
     * fallback, makes the getter use the properties file again.
     */
    public void setThreadDelayTime(int threadDelayTime) {
        this.threadDelayTime = threadDelayTime;
    }

    public void setThreadCycleTime(int threadCycleTime) {
        this.threadCycleTime = threadCycleTime;
    }

    public void setProgramExitDelayTime(int programExitDelayTime) {
        this.programExitDelayTime = programExitDelayTime;
    }

    public void setWriteHeartbeatTime(int writeHeartbeatTime) {
        this.writeHeartbeatTime = writeHeartbeatTime;
    }

    public void setSocketServerPort(int socketServerPort) {
        this.socketServerPort = socketServerPort;
    }

    public void setDefaultEnv(String defaultEnv) {
        this.defaultEnv = defaultEnv;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFileSaveAddress(String fileSaveAddress) {
        this.fileSaveAddress = fileSaveAddress;
    }

    public void setIdeVersion(String ideVersion) {
        this.ideVersion = ideVersion;
    }
}
