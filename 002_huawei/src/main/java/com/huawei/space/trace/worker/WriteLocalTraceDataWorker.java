/*
 * Consumer loop that drains a queue of TraceDataBean records into the local trace files. Each
 * record is converted by TraceData2Events, serialized as JSON, encrypted with the cached local key
 * and appended as one line under a file lock. When the current file is locked elsewhere, the
 * record goes to the next indexed file instead. The first run of any instance schedules one
 * BatchUploadTraceDataWorker to read those files back, and the loop keeps polling until
 * setAccData(false) or an interrupt clears isAccData.
 */
package com.huawei.space.trace.worker;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.huawei.space.trace.aes.CipherFactory;
import com.huawei.space.trace.aes.ICipher;
import com.huawei.space.trace.aes.RootKey;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.exception.WriteLocalException;
import com.huawei.space.trace.model.EventBean;
import com.huawei.space.trace.model.TraceDataBean;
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
 * 将缓存的数据写到本地
 *
 */
public class WriteLocalTraceDataWorker implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(WriteLocalTraceDataWorker.class);

    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors
        .newSingleThreadScheduledExecutor();

    /**
     * Both values are minutes: the upload first runs after UPLOAD_DELAY_TIME and then every
     * UPLOAD_SLEEP_INTERVAL_TIME.
     */
    private static final int UPLOAD_SLEEP_INTERVAL_TIME = 5;

    private static final int UPLOAD_DELAY_TIME = 1;

    /**
     * Static, so one upload task is scheduled per class load however many writers run; it is
     * checked and created under the class lock in run.
     */
    private static BatchUploadTraceDataWorker batch;

    private final LinkedBlockingQueue<TraceDataBean> queue;

    private final ICipher aesCipher = CipherFactory.getInstance().getCrypto(CipherFactory.CryptType.AES);

    /**
     * 由TraceDataBean转换得到的云龙所需的EventBean
     */
    private EventBean eventBean;

    /**
     * 开关
     */
    private volatile boolean isAccData;

    public WriteLocalTraceDataWorker(LinkedBlockingQueue<TraceDataBean> queue) {
        this.queue = queue;
        this.isAccData = true;
    }

    public boolean isAccData() {
        return isAccData;
    }

    public void setAccData(boolean accData) {
        isAccData = accData;
    }

    @Override
    public void run() {
        // 关闭fastjson的autoType
        ParserConfig.getGlobalInstance().setAutoTypeSupport(false);
        synchronized (WriteLocalTraceDataWorker.class) {
            if (batch == null) {
                batch = new BatchUploadTraceDataWorker(System.currentTimeMillis() + "");
                // Fixed-rate scheduling on a single thread, so a run that overruns delays the next
                // one rather than overlapping it.
                SCHEDULED_EXECUTOR_SERVICE.scheduleAtFixedRate(batch, UPLOAD_DELAY_TIME, UPLOAD_SLEEP_INTERVAL_TIME,
                    TimeUnit.MINUTES);
            }
        }
        while (isAccData) {
            try {
                // The 1 ms pause on each pass keeps the empty-queue loop from spinning.
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                // An interrupt stops the worker, as setAccData(false) does.
                logger.error("sleep error");
                Thread.currentThread().interrupt();
                isAccData = false;
            }
            if (!queue.isEmpty()) {
                try {
                    // Peeking before polling keeps the record at the head until writeLocal
                    // returns. A WriteLocalException leaves it there to be retried on the next
                    // pass, while an early return from writeLocal counts as done and removes it.
                    writeLocal(queue.peek());
                    queue.poll();
                } catch (WriteLocalException e) {
                    logger.error("Write local trace data happen error");
                } catch (Throwable e) {
                    // A record that cannot be converted or encrypted fails the same way on every
                    // pass, so it is dropped and the records behind it are written.
                    logger.error("Write local trace data happen error, record dropped");
                    queue.poll();
                }
            }
        }
    }

    /**
     * 将埋点数据写到本地
     *
     * @param traceData 埋点数据
     */
    private void writeLocal(TraceDataBean traceData) {
        // May advance the shared file index when the current file has grown too large.
        String filePath = TraceFileUtils.getCurrentWriteFilePath();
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

        eventBean = TraceData2Events.convert(traceData);
        String content = JSONObject.toJSONString(eventBean);
        // SEPARATOR_LINE ends each record so the uploader can read records back with readLine, one
        // per line.
        String encodeContent = aesCipher.encrypt(RootKey.getCacheLocalKey(), content) + Constants.SEPARATOR_LINE;

        try {
            // 创建文件随机读写流
            writeFiles = new RandomAccessFile(file, "rw");
            // 获取文件通道，加锁
            fileLock = writeFiles.getChannel().tryLock();
            if (null == fileLock) {
                // The fallback file takes a blocking lock, and the advanced index stays in effect
                // for later writes.
                File newFile = FileUtils.getFile(TraceFileUtils.getWriteAblePath());
                if (newFile == null) {
                    return;
                }
                backWriteFiles = new RandomAccessFile(newFile, "rw");
                backFileLock = backWriteFiles.getChannel().lock();
                // Seeking to the current length makes both branches append rather than overwrite.
                backWriteFiles.seek(backWriteFiles.length());
                backWriteFiles.write(encodeContent.getBytes("utf-8"));
            } else {
                writeFiles.seek(writeFiles.length());
                writeFiles.write(encodeContent.getBytes("utf-8"));
            }
        } catch (FileNotFoundException e) {
            logger.info("{} not found.", filePath);
            // Rethrown as the unchecked WriteLocalException so that run keeps the record queued
            // for another attempt.
            throw new WriteLocalException("write file not found.");
        } catch (IOException e) {
            logger.error("Write local trace data happen  IOError");
            throw new WriteLocalException("Write local trace data happen IOError.");
        } finally {
            closeIO(fileLock, backFileLock, writeFiles, backWriteFiles);
        }
    }

    /**
     * close fileLock and files
     *
     * @param fileLock fileLock
     * @param backFileLock backFileLock
     * @param writeFiles writeFiles
     * @param backWriteFiles backWriteFiles
     */
    private void closeIO(FileLock fileLock, FileLock backFileLock, RandomAccessFile writeFiles,
        RandomAccessFile backWriteFiles) {
        // Locks are released before their files are closed, and each step has its own try so that
        // one failure does not skip the rest.
        try {
            if (null != fileLock && fileLock.isValid()) {
                fileLock.release();
            }
        } catch (IOException e) {
            logger.error("close fileLock error");
        }
        try {
            if (null != backFileLock && backFileLock.isValid()) {
                backFileLock.release();
            }
        } catch (IOException e) {
            logger.error("close backFileLock error");
        }

        try {
            if (null != writeFiles) {
                writeFiles.close();
            }
        } catch (IOException e) {
            logger.error("close writeFiles error");
        }

        try {
            if (null != backWriteFiles) {
                backWriteFiles.close();
            }
        } catch (IOException e) {
            logger.error("close backWriteFiles error");
        }
    }
}
