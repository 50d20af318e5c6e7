package com.huawei.toolkit.traceservice.socketserver;

import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.util.RequestAnalysis;
import com.huawei.toolkit.traceservice.util.SocketUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads request data sent by a connected client.
 */
public class ReadServerDataThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(ReadServerDataThread.class);

    private Socket socket;

    private InputStream is = null;

    private List<Socket> socketLists = TraceConstant.getSocketLists();

    public ReadServerDataThread(Socket socket) {
        if (socket == null) {
            log.error("NonString_Empty_Check: socket");
            return;
        }
        this.socket = socket;
        try {
            is = socket.getInputStream();
        } catch (IOException ex) {
            // The socket is dropped from the shared list and closed, so run() has no stream to
            // read.
            log.error("read error socket = {}", socket);
            socketLists.remove(socket);
            SocketUtil.safeCloseSocket(socket);
        }
    }

    @Override
    public void run() {
        try {
            String tempHeader = null;
            String tempBody = null;
            byte[] dataLen = new byte[4];
            // Each message is a 4-byte header holding the body length as decimal text, e.g. "0042"
            // means a 42-byte body, followed by the body itself.
            while (is.read(dataLen) != -1) {
                tempHeader = new String(dataLen, TraceConstant.CHARSET);
                int bodyLen = parseBodyLength(tempHeader);
                // A header that is not a number, or is negative, ends the connection.
                if (bodyLen < 0) {
                    log.error("Invalid data length, socket = {}", socket);
                    socketLists.remove(socket);
                    SocketUtil.safeCloseSocket(socket);
                    return;
                }
                byte[] dataBody = new byte[bodyLen];
                int read = is.read(dataBody);
                log.info("databody read byte = {}", read);
                tempBody = new String(dataBody, TraceConstant.CHARSET);
                // Only bodies that look like a JSON object are passed on. Others are skipped and
                // the loop reads the next header.
                if (tempBody.startsWith("{") && tempBody.endsWith("}")) {

                    new RequestAnalysis().analysisData(tempBody);
                }
            }
        } catch (IOException e) {
            // A read failure is treated as a broken link: the socket is removed from the shared
            // list and closed.
            log.error("Link breaks, write stream breaks socket = {}", socket);
            socketLists.remove(socket);
            SocketUtil.safeCloseSocket(socket);
        }
    }

    private static int parseBodyLength(String header) {
        try {
            return Integer.parseInt(header);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
