package com.huawei.space.trace.worker;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.huawei.space.trace.aes.CipherFactory;
import com.huawei.space.trace.aes.ICipher;
import com.huawei.space.trace.aes.RootKey;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.exception.WriteLocalException;
import com.huawei.space.trace.module.EventBean;
import com.huawei.space.trace.module.TraceDataBean;
import com.huawei.space.trace.util.TraceData2Events;
import com.huawei.space.trace.util.TraceFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocking queue subscriber. Write the local disk file and batch consumption.
 */
public class WriteLocalTraceDataWorker implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(WriteLocalTraceDataWorker.class);

    /**
     * One scheduler thread shared by every instance; it only runs the batch upload task.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE
        = Executors.newSingleThreadScheduledExecutor();

    /**
     * The encryption rule is hardcoded as AES.
     */
    private final ICipher aesCipher = CipherFactory.getInstance().getCrypto(CipherFactory.CryptType.AES);

    private final LinkedBlockingQueue<TraceDataBean> queue;

    /**
     * Static so every worker shares one upload task, created and scheduled once under the class
     * lock in run().
     */
    private static BatchUploadTraceDataWorker batch;

    private EventBean eventBean;

    private boolean isAccData;

    private static final int UPLOAD_SLEEP_INTERVAL_TIME = 5;

    private static final int UPLOAD_DELAY_TIME = 1;

    public WriteLocalTraceDataWorker(LinkedBlockingQueue<TraceDataBean> queue) {
        this.queue = queue;
        // Starts true so run() keeps polling until setAccData(false) ends the loop.
        isAccData = true;
    }

    public boolean isAccData() {
        return this.isAccData;
    }

    public void setAccData(boolean accData) {
        this.isAccData = accData;
    }

    @Override
    public void run() {
        // Cannot set autoType to true.
        ParserConfig.getGlobalInstance().setAutoTypeSupport(false);
        // Initialization.
        synchronized (WriteLocalTraceDataWorker.class) {
            if (batch == null) {
                batch = new BatchUploadTraceDataWorker(System.currentTimeMillis() + "");
                // Scheduled task. Starts 1 minute later and executes every 5 minutes.
                SCHEDULED_EXECUTOR_SERVICE.scheduleAtFixedRate(batch, UPLOAD_DELAY_TIME, UPLOAD_SLEEP_INTERVAL_TIME,
                    TimeUnit.MINUTES);
            }
        }
        // The 1 ms sleep stops the loop from spinning flat out while the queue is empty.
        while (isAccData) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                logger.error("sleep error");
            }
            if (!queue.isEmpty()) {
                try {
                    // The entry is peeked and only polled after a successful write, so a failed
                    // entry stays at the head and is retried on the next pass.
                    writeLocal(queue.peek());
                    queue.poll();
                } catch (Throwable e) {
                    // Any failure is caught so one bad record cannot end the worker loop.
                    logger.error("Write local trace data happen error: {}", e);
                }
            }
        }
    }

    /**
     * Appends one encrypted trace record, plus a line separator, to the current trace file. If
     * that file is locked, it appends to a fallback file instead.
     */
    private void writeLocal(TraceDataBean traceData) {
        logger.info("writeLocal traceData:{}", traceData.toString());
        String filePath = TraceFileUtils.getCurrentWriteFilePath();
        logger.info("writeLocal, filePath:{}", filePath);
        // With no current file path, the record is dropped without error. The caller still polls
        // it from the queue.
        if (filePath == null || filePath.length() < 1) {
            return;
        }
        File file = FileUtils.getFile(filePath);
        if (file == null) {
            return;
        }
        RandomAccessFile writeFiles = null;
        RandomAccessFile backWriteFiles = null;
        FileLock fileLock = null;
        FileLock backFileLock = null;
        // Kept in a field, so the last converted event stays reachable after the write.
        eventBean = TraceData2Events.covert(traceData);
        String content = JSONObject.toJSONString(eventBean);
        // Each record is encrypted separately and ends with the line separator, so the file holds
        // one ciphertext per line.
        String encodeContent = aesCipher.encrypt(RootKey.getCacheLocalKey(), content) + Constants.SEPARATOR_LINE;
        try {
            writeFiles = new RandomAccessFile(file, "rw");
            // 尝试获取文件锁
            fileLock = writeFiles.getChannel().tryLock();
            // tryLock returns null without waiting when another process holds the lock, so the
            // record goes to a fallback file.
            if (null == fileLock) { // If no lock is obtained.
                // Log data is written locally to another file.
                File newFile = FileUtils.getFile(TraceFileUtils.getWriteAblePath());
                if (newFile == null) {
                    return;
                }
                backWriteFiles = new RandomAccessFile(newFile, "rw");
                // the lock will not be released until the stream is closed.
                backFileLock = backWriteFiles.getChannel().lock();
                // Seeking to the end makes the write an append. The "rw" mode alone starts writing
                // at offset 0.
                backWriteFiles.seek(backWriteFiles.length());
                backWriteFiles.write(encodeContent.getBytes("utf-8"));
            } else {
                writeFiles.seek(writeFiles.length());
                writeFiles.write(encodeContent.getBytes("utf-8"));
            }
        } catch (FileNotFoundException e) {
            logger.info("write file not found.");
            // Rethrown unchecked so run() logs it and leaves the record in the queue.
            throw new WriteLocalException("write file not found.");
        } catch (IOException e) {
            logger.error("Write local trace data happen  IOError: {}", e);
            throw new WriteLocalException("Write local trace data happen IOError.");
        } finally {
            // Runs on every path, including the early return when no fallback file is found.
            closeIO(fileLock, backFileLock, writeFiles, backWriteFiles);
        }
    }

    // release the lock and close the file stream
    private void closeIO(FileLock fileLock, FileLock backFileLock, RandomAccessFile writeFiles,
        RandomAccessFile backWriteFiles) {
        // Locks are released before their files are closed. Each step has its own try, so one
        // failure does not skip the others.
        try {
            if (null != fileLock && fileLock.isValid()) {
                fileLock.release();
            }
        } catch (IOException e) {
            logger.error("close fileLock error:{}", e);
        }
        try {
            if (null != backFileLock && backFileLock.isValid()) {
                backFileLock.release();
            }
        } catch (IOException e) {
            logger.error("close backFileLock error:{}", e);
        }
        try {
            if (null != writeFiles) {
                writeFiles.close();
            }
        } catch (IOException e) {
            logger.error("close writeFiles error:{}", e);
        }
        try {
            if (null != backWriteFiles) {
                backWriteFiles.close();
            }
        } catch (IOException e) {
            logger.error("close backWriteFiles error:{}", e);
        }
    }
}
