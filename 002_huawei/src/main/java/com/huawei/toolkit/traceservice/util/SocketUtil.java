package com.huawei.toolkit.traceservice.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * socket关闭工具类
 */
public final class SocketUtil {
    private static final Logger log = LoggerFactory.getLogger(SocketUtil.class);

    private SocketUtil() {
    }

    /**
     * 安全关闭socket
     *
     * @param socket socket
     */
    public static void safeCloseSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                log.error("close socket error");
            }
        }
    }

    /**
     * 安全关闭serverSocket
     *
     * @param serverSocket serverSocket
     */
    public static void safeCloseServerSocket(ServerSocket serverSocket) {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                log.error("close server socket error");
            }
        }
    }
}
