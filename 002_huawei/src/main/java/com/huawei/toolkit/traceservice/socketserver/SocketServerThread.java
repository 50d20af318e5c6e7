package com.huawei.toolkit.traceservice.socketserver;

import com.huawei.toolkit.traceservice.config.Configuration;
import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.exception.ErrorCode;
import com.huawei.toolkit.traceservice.exception.TraceExceptionCatch;
import com.huawei.toolkit.traceservice.task.SocketCheckTask;
import com.huawei.toolkit.traceservice.util.AceThreadUtil;
import com.huawei.toolkit.traceservice.util.SocketUtil;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实现Runnable接口
 */
public class SocketServerThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(SocketServerThread.class);
    private static ScheduledThreadPoolExecutor scheduledExecutorService = new ScheduledThreadPoolExecutor(5);

    private static SocketCheckTask socketCheckTask;

    /**
     * Configuration字段
     */
    private Configuration instance = Configuration.getInstance();

    @Override
    public void run() {
        ServerSocket server = null;
        Socket socket = null;
        int socketServerPort = TraceConstant.PORT_DEFAULT;
        int netPort = instance.getSocketServerPort();
        // 增加port范围的限制
        if ((netPort >= TraceConstant.PORT_MIN) && (netPort <= TraceConstant.PORT_MAX)) {
            socketServerPort = netPort;
        }
        try {
            InetAddress localAddr
                    = Inet4Address.getByAddress(new byte[]{127, 0, 0, 1});
            // Backlog of 50 pending connections; binding to the loopback address means only local
            // processes can reach the port.
            server = new ServerSocket(socketServerPort, 50, localAddr);
            while (true) {
                // 等待用户链接
                socket = server.accept();
                socket.setKeepAlive(true);
                // A timeout of 0 makes reads block indefinitely, so the reader thread waits on an
                // idle client instead of failing.
                socket.setSoTimeout(0);
                socket.setOOBInline(true);

                // 判断连接类型（本地或者远程连接）
                String inetAddress = socket.getInetAddress().toString();
                log.info("client: {} is connected", inetAddress);
                String localAddress = socket.getLocalAddress().toString();
                if ((inetAddress != null) && inetAddress.equals(localAddress)) {
                    List<Socket> socketLists = TraceConstant.getSocketLists();
                    socketLists.add(socket);
                    log.info("size = {}", socketLists.size());
                    AceThreadUtil.excute(new WriteServerDataThread(socket, inetAddress));
                    AceThreadUtil.excute(new ReadServerDataThread(socket));
                    checkClientThread();
                } else {
                    SocketUtil.safeCloseSocket(socket);
                    log.error("Only local links are allowed");
                }
            }
        } catch (IOException ex) {
            log.error("Socket an exception occurred during the run", ex);
        } finally {
            SocketUtil.safeCloseSocket(socket);
            SocketUtil.safeCloseServerSocket(server);
            // 结构异常处理
            TraceExceptionCatch.catchError(ErrorCode.PORT_ALREADY_USE);
        }
    }

    /**
     * 增加checkclient线程
     */
    private void checkClientThread() {
        // Locking on the class and checking the static field schedule the task at most once, on
        // the first accepted local client; delay and period come from Configuration and are
        // counted in seconds.
        synchronized (SocketServerThread.class) {
            if (null == socketCheckTask) {
                socketCheckTask = new SocketCheckTask();
                scheduledExecutorService.scheduleAtFixedRate(socketCheckTask, instance.getThreadDelayTime(),
                        instance.getThreadCycleTime(), TraceConstant.TASK_EXECUTE_UNIT_TIME);
            }
        }
    }
}
