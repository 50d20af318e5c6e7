/*
 * Heartbeat writer for one client connection. run frames a fixed JSON heartbeat behind a
 * four-digit decimal length header, then loops forever, sleeping the configured interval before
 * each write. The loop ends only on an I/O failure or an interrupt; the socket is then removed
 * from the shared list in TraceConstant and closed, which lets SocketCheckTask see the connection
 * count fall.
 */
package com.huawei.toolkit.traceservice.socketserver;

import com.huawei.toolkit.traceservice.config.Configuration;
import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.util.SocketUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 写线程：定时向客户端发送心跳，写失败时移除并关闭socket
 */
public class WriteServerDataThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(WriteServerDataThread.class);

    /**
     * 心跳数据，与读取的数据同样为4位长度头加json
     */
    private static final String HEARTBEAT = "{\"type\": \"heartbeat\"}";

    private final Socket socket;

    private final String inetAddress;

    public WriteServerDataThread(Socket socket, String inetAddress) {
        this.socket = socket;
        this.inetAddress = inetAddress;
    }

    @Override
    public void run() {
        byte[] body = HEARTBEAT.getBytes(StandardCharsets.UTF_8);
        // %04d zero-pads the UTF-8 byte count of the body; the 21-byte heartbeat gives the header
        // "0021".
        byte[] header = String.format("%04d", body.length).getBytes(StandardCharsets.UTF_8);
        try {
            OutputStream os = socket.getOutputStream();
            while (true) {
                Thread.sleep(Configuration.getInstance().getWriteHeartbeatTime());
                os.write(header);
                os.write(body);
                os.flush();
            }
        } catch (IOException | InterruptedException e) {
            log.error("Link breaks, write heartbeat failed, client = {}", inetAddress);
            TraceConstant.getSocketLists().remove(socket);
            SocketUtil.safeCloseSocket(socket);
        }
    }
}
