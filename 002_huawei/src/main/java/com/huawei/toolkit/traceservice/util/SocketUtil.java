/*
 * Wraps IOUtils.closeQuietly for Socket and ServerSocket so cleanup code can close either with one
 * call; WriteServerDataThread uses it after removing a broken connection.
 */
package com.huawei.toolkit.traceservice.util;

import com.huawei.secure.io.IOUtils;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * socket关闭工具类
 */
public final class SocketUtil {
    private SocketUtil() {
    }

    /**
     * 安全关闭socket，忽略null和关闭异常
     *
     * @param socket socket
     */
    public static void safeCloseSocket(Socket socket) {
        IOUtils.closeQuietly(socket);
    }

    /**
     * 安全关闭serverSocket，忽略null和关闭异常
     *
     * @param serverSocket serverSocket
     */
    public static void safeCloseServerSocket(ServerSocket serverSocket) {
        IOUtils.closeQuietly(serverSocket);
    }
}
