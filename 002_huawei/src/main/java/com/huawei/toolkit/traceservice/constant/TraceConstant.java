/*
 * Holds values shared across the trace service: the allowed server port range, the charset, uuid
 * file names and folders, a start-trace message template, the lowercased OS name and the one list
 * of open client sockets. The class cannot be instantiated, so everything is reached statically.
 */
package com.huawei.toolkit.traceservice.constant;

import java.net.Socket;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 常量类
 *
 */
public final class TraceConstant {
    public static final int SECOND_TIME = 1000;

    /**
     * SocketServerThread uses the configured port only when it lies in PORT_MIN..PORT_MAX
     * inclusive; otherwise it binds PORT_DEFAULT, so a configured 8080 gives 10554.
     */
    public static final int PORT_MIN = 10550;
    public static final int PORT_DEFAULT = 10554;
    public static final int PORT_MAX = 10660;

    public static final String CHARSET = "UTF-8";

    /**
     * AceFileUtil.moveOldFile moves a uuid file found under OLD_UUID_FILE_PATH or
     * APP_TOOL_FILE_PATH into UUID_FILE_PATH as UUID_LOCAL_FILE_NAME; UUID_LOCAL_KEY is the JSON
     * field that holds the id.
     */
    public static final String UUID_LOCAL_FILE_NAME = "DevEcoDeviceTool_uuid.json";
    public static final String APP_TOOL_UUID_FILE_NAME = "DevEcoAppTool_uuid.json";
    public static final String OLD_UUID_FILE_PATH = ".DevEcoDeviceTool";
    public static final String UUID_FILE_PATH = ".deveco-device-tool";
    public static final String APP_TOOL_FILE_PATH = ".DevEcoAppTool";
    public static final String UUID_LOCAL_KEY = "uuid";

    // 任务执行时间单位
    public static final TimeUnit TASK_EXECUTE_UNIT_TIME = TimeUnit.SECONDS;

    /**
     * Format template whose three %s are filled, in order, with version, sdkVersion and platform.
     */
    public static final String START_DATA_TRACE = "{\"type\": \"trace\", \"datas\": {\"sid\": \"10000\", "
            + "\"uid\": \"\", \"version\": \"%s\", \"action\": \"DevEcoDeviceTool.StartDotting\", "
            + "\"detail\": {\"operateType\": \"StartTraceService\", \"dataSource\": \"TraceService\", "
            + "\"sdkVersion\": \"%s\", \"platform\": \"%s\"}}}";

    public static final String JAR_PATH = "/META-INF/maven/com.huawei.devecospace/trace/pom.properties";

    public static final String PLAFORM = System.getProperty("os.name").toLowerCase(Locale.ROOT);

    /**
     * The getter returns this list itself, not a copy. Every add or remove by the server and
     * reader threads changes this one shared list, which is thread-safe for that.
     */
    private static List<Socket> socketLists = new CopyOnWriteArrayList<>();

    public static List<Socket> getSocketLists() {
        return socketLists;
    }

    private TraceConstant() {
    }
}
