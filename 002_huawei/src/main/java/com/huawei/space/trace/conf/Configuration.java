/*
 * Holds one process-wide set of console settings: environment name, country code, app id and app
 * secret. The single instance is built by the nested holder class from the defaults in Constants,
 * and every caller of getInstance shares it, so a setter call is seen by all later readers. For
 * example, the environment name picks which properties file is loaded, and the country code is
 * added to each GRS address request.
 */
package com.huawei.space.trace.conf;

/**
 * 控制台配置的配置项对象
 */
public class Configuration {
    // 环境名称
    private String env;

    // 国家码
    private String finalCountryCode;

    // 工程的包名
    private String appId;

    // 工程的appSecret
    private String appSecret;

    /**
     * 构造方法
     * @param env 环境名称
     * @param finalCountryCode cn|en
     * @param appId appID
     * @param appSecret appSecret
     */
    private Configuration(String env, String finalCountryCode, String appId, String appSecret) {
        this.env = env;
        this.finalCountryCode = finalCountryCode;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * get Instance
     *
     * @return Configuration
     */
    public static Configuration getInstance() {
        // The holder class is loaded only on this first call, so the instance is created once, and
        // class initialisation keeps that thread-safe.
        return Configuration.ConfigurationHolder.CONFIGURATION_INSTANCE;
    }

    /**
     * ConfigurationHolder
     */
    private static class ConfigurationHolder {
        // 单例模式的实例
        private static final Configuration CONFIGURATION_INSTANCE =
                new Configuration(Constants.DEFAULT_ENV, Constants.DEFAULT_COUNTRY_CODE, Constants.DEFAULT_APPID,
                        Constants.DEFAULT_APPSECRET);
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFinalCountryCode() {
        return finalCountryCode;
    }

    public void setFinalCountryCode(String finalCountryCode) {
        this.finalCountryCode = finalCountryCode;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
