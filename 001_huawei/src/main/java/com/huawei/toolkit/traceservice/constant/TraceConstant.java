package com.huawei.toolkit.traceservice.constant;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Constants shared by the trace service.
 */
public final class TraceConstant {
    /**
     * Milliseconds in one second.
     */
    public static final int SECOND_TIME = 1000;

    /**
     * Inclusive bounds for a configured server port. Any value outside them falls back to
     * PORT_DEFAULT.
     */
    public static final int PORT_MIN = 10550;

    public static final int PORT_DEFAULT = 10554;

    public static final int PORT_MAX = 10660;

    public static final String CHARSET = "UTF-8";

    public static final String UUID_LOCAL_FILE_NAME = "DevEcoAppTool_uuid.json";

    public static final String UUID_LOCAL_KEY = "uuid";

    private TraceConstant() {
    }


    public static final TimeUnit TASK_EXECUTE_UNIT_TIME = TimeUnit.SECONDS;

    /**
     * Shared list of accepted local sockets. Readers remove a socket when they close it.
     */
    private static List<Socket> socketLists = new ArrayList<>();

    public static List<Socket> getSocketLists() {
        return socketLists;
    }
}
