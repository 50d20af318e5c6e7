/*
 * Starts the trace service. `main` first applies the command-line settings to the shared
 * `Configuration` and sets up the trace SDK. It then hands a `SocketServerThread` to
 * `AceThreadUtil` and sends one start record. That record carries the IDE version, the trace SDK
 * version and the platform. The order matters, because `traceStartService` reads `ideVersion`,
 * which is only filled in from an `ideVersion=...` argument during `TraceServiceConfig.config`.
 */
package com.huawei.toolkit.traceservice;

import com.huawei.toolkit.traceservice.config.Configuration;
import com.huawei.toolkit.traceservice.config.TraceServiceConfig;
import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.socketserver.SocketServerThread;
import com.huawei.toolkit.traceservice.util.AceThreadUtil;
import com.huawei.toolkit.traceservice.util.RequestAnalysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * trace启动类
 */
public final class Main {
    private static final Logger log = LoggerFactory.getLogger(Main.class);

    private Main() {
    }

    /**
     * 启动方法,设置配置参数，启动trace服务
     *
     * @param args 启动参数
     */
    public static void main(String[] args) {
        log.info("setting  params start ~");
        TraceServiceConfig.config(args);
        log.info("setting  params end ~");
        AceThreadUtil.excute(new SocketServerThread());
        traceStartService();
    }

    /**
     * 记录开启trace服务的打点数据
     */
    public static void traceStartService(){
        Configuration instance = Configuration.getInstance();
        String sdkVersion = "";

        // `getResourceAsStream` returns null when the resource is not on the classpath. The
        // `Optional` turns that null into a `FileNotFoundException`, which the `IOException`
        // handler below catches.
        try (InputStream inputStream = Optional.ofNullable(Main.class
                .getResourceAsStream(TraceConstant.JAR_PATH))
                .orElseThrow(() -> new FileNotFoundException("pom.properties"));
             InputStreamReader reader = new InputStreamReader(inputStream);
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            Optional<String> version = bufferedReader.lines().filter(line -> line.contains("version")).findFirst();
            // Takes the first line containing "version" and keeps the text between its first and
            // second '='. For example, "version=1.2.3" gives "1.2.3".
            sdkVersion = version.get().split("=")[1];
            log.info("trace sdk version : {}", sdkVersion);
        } catch (IOException e) {
            // On IOException, also when the file is absent outside the packaged jar, sdkVersion
            // stays "", and the start record is still sent with an empty SDK version.
            log.error("get trace ide sdk version failed");
        }
        // The three values fill the placeholders of `START_DATA_TRACE` in this order: IDE version,
        // SDK version, platform.
        String startTrace = String.format(TraceConstant.START_DATA_TRACE, instance.getIdeVersion(), sdkVersion,
                TraceConstant.PLAFORM);
        RequestAnalysis.getInstance().analysisData(startTrace);
    }
}
