/*
 * Periodic exit check. When the shared socket list is empty, it waits the configured exit delay,
 * then exits the process through TraceExceptionCatch only if the list is still empty, so a client
 * that reconnects within the delay keeps the service alive.
 */
package com.huawei.toolkit.traceservice.task;

import com.huawei.toolkit.traceservice.config.Configuration;
import com.huawei.toolkit.traceservice.constant.TraceConstant;
import com.huawei.toolkit.traceservice.exception.ErrorCode;
import com.huawei.toolkit.traceservice.exception.TraceExceptionCatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时检测socket连接，连接全部断开后延迟再检测一次，仍为零则退出程序
 */
public class SocketCheckTask implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(SocketCheckTask.class);

    @Override
    public void run() {
        if (!TraceConstant.getSocketLists().isEmpty()) {
            return;
        }
        try {
            // An interrupt only cuts this wait short; the second emptiness check still runs.
            Thread.sleep(Configuration.getInstance().getProgramExitDelayTime());
        } catch (InterruptedException e) {
            log.error("socket check sleep is interrupted");
        }
        if (TraceConstant.getSocketLists().isEmpty()) {
            TraceExceptionCatch.catchError(ErrorCode.TASK_CKECK_SOCKET);
        }
    }
}
