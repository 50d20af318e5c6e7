/*
 * Turns start arguments of the form `name=value` into settings on the shared `Configuration`, then
 * configures the trace SDK `App`. `config` parses the arguments into a map and runs the
 * `actionsMap` setter for each known name. It then calls `configTraceSpace`, which reads the
 * settings back through the getters, so missing arguments fall back to the properties file.
 * `configTraceSpace` passes env, country code and app credentials to `App`. It sets a proxy for
 * every env except "common-pro", and finally sets the trace file save location.
 */
package com.huawei.toolkit.traceservice.config;

import com.huawei.space.trace.App;
import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.exception.ErrorCode;
import com.huawei.toolkit.traceservice.exception.TraceExceptionCatch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.core5.http.HttpHost;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置服务类
 */
public class TraceServiceConfig {
    private static final Logger log = LoggerFactory.getLogger(TraceServiceConfig.class);
    /**
     * Maps each accepted argument name, matched case-sensitively, to a setter. Note that
     * "password" feeds `setPassWord`. Numeric values go through `parseStringToInt`, so an
     * unparseable number is stored as 0 and the getter then falls back to the properties file.
     */
    private static Map<String, BiConsumer<String, Configuration>> actionsMap = new HashMap<String, BiConsumer<String, Configuration>>() {{
        put("threadDelayTime",
                (value, instance) -> instance
                        .setThreadDelayTime(parseStringToInt(value)));
        put("threadCycleTime",
                (value, instance) -> instance
                        .setThreadCycleTime(parseStringToInt(value)));
        // Only the two time values, exit delay and heartbeat, are multiplied by `SECOND_TIME`. The
        // thread delay and cycle values are stored as given. For example, `programExitDelayTime=5`
        // stores 5 * `SECOND_TIME`.
        put("programExitDelayTime",
                (value, instance) -> instance
                        .setProgramExitDelayTime(parseStringToInt(value) * TraceConstant.SECOND_TIME));
        put("writeHeartbeatTime",
                (value, instance) -> instance
                        .setWriteHeartbeatTime(parseStringToInt(value) * TraceConstant.SECOND_TIME));
        put("defaultEnv",
                (value, instance) -> instance.setDefaultEnv(value));
        put("socketServerPort",
                (value, instance) -> instance
                        .setSocketServerPort(parseStringToInt(value)));
        put("scheme",
                (value, instance) -> instance.setScheme(value));
        put("hostName",
                (value, instance) -> instance.setHostName(value));
        put("port",
                (value, instance) -> instance
                        .setPort(parseStringToInt(value)));
        put("userName",
                (value, instance) -> instance.setUserName(value));
        put("password",
                (value, instance) -> instance.setPassWord(value));
        put("countryCode",
                (value, instance) -> instance.setCountryCode(value));
        put("fileSaveAddress",
                (value, instance) -> instance.setFileSaveAddress(value));
        put("ideVersion",
                (value, instance) -> instance.setIdeVersion(value));
    }};

    /**
     * 配置相关设置，包括参数配置，华为空间的环境配置和代理配置
     *
     * @param args 启动服务的参数
     */
    public static void config(String[] args) {
        Configuration instance = Configuration.getInstance();
        Map<String, String> startMaps = parseToMap(args);
        Set<Map.Entry<String, String>> entries = startMaps.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            // `parseToMap` already drops empty names and values, so this check only matters if the
            // map is filled another way.
            if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                BiConsumer<String, Configuration> action = actionsMap.get(key);
                // unknown parameter names are ignored
                if (action != null) {
                    action.accept(value, instance);
                }
            }
        }
        configTraceSpace(instance);
    }

    private static void configTraceSpace(Configuration instance) {
        log.info("config trace space start");
        // Each getter returns the argument value if one was given, otherwise the value from the
        // properties file.
        String env = instance.getDefaultEnv();
        log.info("defatult env : {}", env);
        String countryCode = instance.getCountryCode();
        String appId = instance.getAppId();
        String appSecret = instance.getAppSecret();
        String fileAddress = instance.getFileSaveAddress();
        // A missing env, country code, app id or app secret is reported through
        // `TraceExceptionCatch` with `SPACE_PARAM_READ_ERROR`. The file save address is not part
        // of this check.
        if (StringUtils.isEmpty(env) || StringUtils.isEmpty(countryCode) || StringUtils.isEmpty(appId)
                || StringUtils.isEmpty(appSecret)) {
            TraceExceptionCatch.catchError(ErrorCode.SPACE_PARAM_READ_ERROR);
        }
        // setConfig comes first, so that the SDK loads the configured env's properties.
        App.setConfig(env, countryCode, appId, appSecret);
        // The proxy is configured for every env other than "common-pro".
        if (instance.getDefaultEnv().equals("common-pro")) {
            log.info("common-pro env cannot need set proxy");
        } else {
            setTraceProxy(instance);
        }
        setTraceFileSaveAddress(fileAddress);
        log.info("config trace proxy end");
    }

    /**
     * Builds the base path from the OS name: "/tmp/" on Linux and an empty string on every other
     * OS. The configured file save address is passed to `App` as the second argument.
     */
    private static void setTraceFileSaveAddress(String serviceFlag) {
        String localTargetPath = "";
        String osType = System.getProperty("os.name").toLowerCase();
        if (osType.contains("linux")) {
            localTargetPath = "/tmp/";
        }
        App.setTraceFileSaveAddress(localTargetPath, serviceFlag);
        log.info("ace trace setting: setTraceFileSaveAddress is ok");
    }

    /**
     * A proxy is set only when all five values are present: a nonzero port, a scheme, a host, a
     * user name and a password. If only host details are present, `setPublicProxy` is not called
     * at all, so no unauthenticated proxy is ever set.
     */
    private static void setTraceProxy(Configuration instance) {
        HttpHost httpHost = null;
        UsernamePasswordCredentials credentials = null;
        if (instance.getPort() != 0 && StringUtils.isNoneEmpty(instance.getScheme(), instance.getHostName())) {
            httpHost = new HttpHost(instance.getScheme(), instance.getHostName(), instance.getPort());
        }
        if (httpHost != null && StringUtils
                .isNoneEmpty(instance.getPassWord(), instance.getUserName())) {
            credentials = new UsernamePasswordCredentials(instance.getUserName(),
                    instance.getPassWord().toCharArray());
        }
        if (httpHost != null && credentials != null) {
            App.setPublicProxy(httpHost, credentials);
            log.info("setPublicProxy is ok");
        }
    }

    /**
     * Keeps only arguments that contain '=' at neither end and split into exactly two parts. For
     * example, "port=8080" gives port→8080, while "a=b=c" and "a==b" (split into three parts) are
     * dropped. When a name repeats, the later argument wins. Null or empty args give an empty map.
     */
    private static Map<String, String> parseToMap(String[] args) {
        Map<String, String> maps = new HashMap<>();
        if (args != null && args.length > 0) {
            Arrays.stream(args)
                    .filter(arg -> arg.contains("=") && !arg.endsWith("=") && !arg.startsWith("="))
                    .forEach(arg -> {
                        String[] split = arg.split("=");
                        if (split.length == 2) {
                            maps.put(split[0], split[1]);
                        }
                    });
        }
        return maps;
    }

    /**
     * Returns 0 on a parse failure. For example, "abc" gives 0, which `Configuration` treats as
     * not set.
     */
    private static int parseStringToInt(String value) {
        int parseInt = 0;
        try {
            parseInt = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            log.error("start param  is parse error");
        }
        return parseInt;
    }
}
