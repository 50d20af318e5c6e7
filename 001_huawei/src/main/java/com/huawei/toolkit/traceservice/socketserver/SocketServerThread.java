package com.huawei.toolkit.traceservice.socketserver;

import com.huawei.toolkit.traceservice.config.Configuration;
import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.exception.ErrorCode;
import com.huawei.toolkit.traceservice.exception.TraceExceptionCatch;
import com.huawei.toolkit.traceservice.task.SocketCheckTask;
import com.huawei.toolkit.traceservice.util.AceThreadUtil;
import com.huawei.toolkit.traceservice.util.SocketUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket server that accepts local client connections and starts their read and write threads.
 */
public class SocketServerThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(SocketServerThread.class);

    private static ScheduledThreadPoolExecutor scheduledExecutorService = new ScheduledThreadPoolExecutor(5);

    private static SocketCheckTask socketCheckTask;

    private Configuration instance = Configuration.getInstance();

    @Override
    public void run() {
        ServerSocket server = null;
        Socket socket = null;
        // PORT_DEFAULT is used unless the configured port lies within PORT_MIN to PORT_MAX
        // inclusive.
        int socketServerPort = TraceConstant.PORT_DEFAULT;
        int netPort = instance.getSocketServerPort();
        if (netPort >= TraceConstant.PORT_MIN && netPort <= TraceConstant.PORT_MAX) {
            socketServerPort = netPort;
        }
        try {
            server = new ServerSocket(socketServerPort);
            while (true) {
                socket = server.accept();
                socket.setKeepAlive(true);
                // Zero means reads never time out, so reader threads block until data arrives or
                // the link breaks.
                socket.setSoTimeout(0);
                socket.setOOBInline(true);
                // InetAddress.toString gives "hostname/address" text, so the remote and local
                // strings must match exactly.
                String inetAddress = socket.getInetAddress().toString();
                log.info("client: {} is connected", inetAddress);
                String localAddress = socket.getLocalAddress().toString();
                // 只允许本地链路
                if (inetAddress != null && inetAddress.equals(localAddress)) {
                    List<Socket> socketLists = TraceConstant.getSocketLists();
                    socketLists.add(socket);
                    log.info("size = {}", socketLists.size());
                    // 服务端向客户端写数据的线程
                    AceThreadUtil.excute(new WriteServerDataThread(socket, inetAddress));
                    // 服务端读取客户端发送请求的线程
                    AceThreadUtil.excute(new ReadServerDataThread(socket));

                    // The check task is created and scheduled once, on the first accepted local
                    // connection. Its delay and period are in seconds.
                    synchronized (SocketServerThread.class) {
                        if (socketCheckTask == null) {
                            socketCheckTask = new SocketCheckTask();
                            scheduledExecutorService.scheduleAtFixedRate(socketCheckTask,
                                instance.getThreadDelayTime(), instance.getThreadCycleTime(),
                                TraceConstant.TASK_EXECUTE_UNIT_TIME);
                        }
                    }
                } else {
                    SocketUtil.safeCloseSocket(socket);
                    log.error("Only local links are allowed");
                }
            }
        } catch (IOException ex) {
            log.error("Socket an exception occurred during the run", ex);
        } finally {
            // The loop only ends on an IOException, so cleanup and the error report always follow
            // a failure. Only the last accepted socket is closed here.
            SocketUtil.safeCloseSocket(socket);
            SocketUtil.safeCloseServerSocket(server);
            // Reported on every exit, including accept failures after a successful bind.
            TraceExceptionCatch.catchError(ErrorCode.PORT_ALREADY_USE);
        }
    }
}
