/*
 * Reads length-prefixed JSON messages from one accepted client socket and passes each body that
 * looks like a JSON object to RequestAnalysis. The constructor takes the socket's input stream. If
 * that fails, or a later read throws, or a header is bad, the socket is removed from the shared
 * list in TraceConstant and closed. run loops until a full 4-byte header can no longer be read.
 */
package com.huawei.toolkit.traceservice.socketserver;

import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.util.RequestAnalysis;
import com.huawei.toolkit.traceservice.util.SocketUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读线程继承实现runnable接口
 */
public class ReadServerDataThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(ReadServerDataThread.class);

    /**
     * socket 连接
     */
    private Socket socket;

    /**
     * 读取请求数据流
     */
    private InputStream is = null;

    private List<Socket> socketLists = TraceConstant.getSocketLists();

    /**
     * A null socket leaves the stream null, so run returns at once without reading.
     */
    public ReadServerDataThread(Socket socket) {
        super();

        if (socket == null) {
            log.error("NonString_Empty_Check: socket");
            return;
        }
        this.socket = socket;
        try {
            is = socket.getInputStream();
        } catch (IOException e) {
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
            // Wire format is a 4-byte decimal length header followed by that many bytes of UTF-8
            // JSON, e.g. "0012" then a 12-byte body. Header and body are each read in full, however
            // the bytes arrive.
            byte[] dataLen = new byte[4];
            // IOUtils.read returns fewer than 4 bytes only at end of stream, which ends the loop.
            while (is != null && IOUtils.read(is, dataLen) == dataLen.length) {
                tempHeader = new String(dataLen, TraceConstant.CHARSET);
                int bodyLen = parseBodyLength(tempHeader);
                // A header such as "00a1" fails to parse and gives -1, and "-012" parses to a
                // negative number; both close the connection.
                if (bodyLen < 0) {
                    log.error("invalid data length header, socket = {}", socket);
                    socketLists.remove(socket);
                    SocketUtil.safeCloseSocket(socket);
                    break;
                }
                byte[] dataBody = new byte[bodyLen];
                // At end of stream read returns less than bodyLen and the rest of the array stays
                // zero, so the body ends in NUL characters and fails the brace check below.
                int read = IOUtils.read(is, dataBody);
                log.info("databody read byte = {}", read);
                tempBody = new String(dataBody, TraceConstant.CHARSET);

                // 验证数据包完整性
                if (tempBody.startsWith("{") && tempBody.endsWith("}")) {
                    RequestAnalysis.getInstance().analysisData(tempBody);
                }
            }
        } catch (IOException e) {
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
