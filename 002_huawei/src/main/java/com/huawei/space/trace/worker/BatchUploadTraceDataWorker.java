/*
 * Scheduled task that uploads recorded trace events and empties the files they came from. run
 * walks the pending files, skips files that another holder has locked, deletes empty files that
 * are not the current write target, and hands each locked non-empty file to decryptAndEncrypt.
 * That method decrypts each line with the cached local key and groups events into batches of
 * MAX_UPLOAD_SIZE under one common header. Each batch is serialized, gzipped, encrypted under a
 * freshly refreshed key, wrapped with a header, gzipped again and passed to upload. The file is
 * truncated only after every batch has succeeded.
 */
package com.huawei.space.trace.worker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.huawei.space.trace.aes.CipherFactory;
import com.huawei.space.trace.aes.ICipher;
import com.huawei.space.trace.aes.RootKey;
import com.huawei.space.trace.conf.Configuration;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.grs.GrsReturnUrlAddress;
import com.huawei.space.trace.http.WiseEyeHttpUtil;
import com.huawei.space.trace.model.AllEventBean;
import com.huawei.space.trace.model.EventBean;
import com.huawei.space.trace.model.EventCommonBean;
import com.huawei.space.trace.model.EventCommonPropertiesBean;
import com.huawei.space.trace.util.TraceFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchUploadTraceDataWorker implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(BatchUploadTraceDataWorker.class);
    /**
     * Common properties with every field empty, shared by all batches.
     */
    private static final EventCommonPropertiesBean EVENT_COMMON_PROPERTIES_BEAN =
        new EventCommonPropertiesBean.Builder()
            .buildRomVer("").buildEmuiVer("").buildModel("").buildMcc(
                "").buildMnc("").buildPackageName(
                "").buildAppVer("").buildLibVer(
                "").buildChannel("").buildLibName("").buildOaidTrackingFlag("").build();
    private static final EventCommonBean EVENT_COMMON_BEAN;
    private final ICipher aesCipher = CipherFactory.getInstance().getCrypto(CipherFactory.CryptType.AES);
    private final RootKey rootKey = new RootKey();
    /**
     * Reused for each batch of a file and cleared when a new batch starts; a
     * ScheduledExecutorService never overlaps runs of one task, so a single scheduled instance
     * does not share this list across threads.
     */
    private final ArrayList<EventBean> batchEvents = new ArrayList<>(Constants.MAX_UPLOAD_SIZE);
    private final String name;
    /**
     * Replaced for every batch: element 0 encrypts the payload and element 1 goes into the package
     * header.
     */
    private String[] chiefAndTranKey = new String[2];
    private Map<String, Object> eventProperties;

    static {
        // One random UUID per class load, so every batch sent from this JVM carries the same uuid
        // in its common part.
        String uuid = UUID.randomUUID().toString();
        EVENT_COMMON_BEAN = new EventCommonBean.Builder().buildAndroidid(
            "").buildImei("").buildUuid(uuid).buildUdid("")
            .buildOaid("").buildUpid("").buildSn(
                "").buildProperties(EVENT_COMMON_PROPERTIES_BEAN).buildEventsGlobalProperties("").build();
    }

    public BatchUploadTraceDataWorker(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        LOG.info("{} is running.", name);
        List<String> fileList = TraceFileUtils.getNeedUploadFileList();
        for (String fileName : fileList) {
            LOG.info("upload traceData file:{}", fileName);
            // 删除7天前埋点文件
            TraceFileUtils.deleteOutDateFile();
            // A file removed by the pruning call above reports length 0 and falls into the delete
            // branch; the pruning runs again for each listed file.
            File file = FileUtils.getFile(fileName);
            if (file == null) {
                continue;
            }
            if (file.length() > 0L) {
                try (RandomAccessFile readFiles = new RandomAccessFile(file, "rw")) {
                    try (FileChannel fileChannelRead = readFiles.getChannel()) {
                        FileLock fileLock = null;
                        // tryLock returns null at once when another program holds the lock, and
                        // the file then waits for the next run; the lock is released when the
                        // channel closes.
                        fileLock = fileChannelRead.tryLock();
                        if (fileLock != null) {
                            decryptAndEncrypt(readFiles);
                        }
                    }
                } catch (IOException e) {
                    LOG.error("Batch upload trace data happen error");
                }
                catch (OverlappingFileLockException e) {
                    // 捕获fileLock抛出的异常，因为文件已加锁，无法再对相同的文件区域加锁
                    LOG.warn("get File lock error: {}", e.getMessage());
                } catch (Throwable e) {
                    LOG.warn("Batch upload trace data happen error");
                }
            } else {
                try {
                    // An empty file is kept while it is the current write target, and
                    // getCurrentWriteFilePath may itself advance the writer's index here.
                    if (!fileName.equals(TraceFileUtils.getCurrentWriteFilePath())) {
                        FileUtils.forceDelete(file);
                    }
                } catch (IOException e) {
                    LOG.error("forceDelete trace data happen error");
                }
            }
        }
    }

    private void decryptAndEncrypt(RandomAccessFile readFiles) throws IOException {
        List<String> lines = new ArrayList<>();
        String content;
        while ((content = readFiles.readLine()) != null) {
            // RandomAccessFile.readLine maps each byte to one char, so encoding as ISO-8859-1
            // recovers the raw bytes and decoding them as UTF-8 restores the text; for example,
            // the bytes C3 A9 read as two chars become one é.
            String decodedLine = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) ;
            lines.add(decodedLine);
        }

        boolean uploadOK = true;
        int lastIndex = lines.size() - 1;
        String maxLinesData = "";
        int batchSize = 0;
        for (int i = 0; i <= lastIndex; i++) {
            String line = lines.get(i);
            String aesDecodeLine = aesCipher.decrypt(RootKey.getCacheLocalKey(), line);
            // An empty decryption result truncates the whole file and ends the loop, while
            // uploadOK stays true; events gathered for the unsent batch are dropped.
            if (aesDecodeLine.equals("")) {
                readFiles.setLength(0L);
                break;
            }
            EventBean eventBean = buildEventBean(aesDecodeLine);
            // A new batch starts at every multiple of MAX_UPLOAD_SIZE: if it were 100, 250 lines
            // would give batches 0-99, 100-199 and 200-249, the last sent because i reaches
            // lastIndex.
            if (i % Constants.MAX_UPLOAD_SIZE == 0) {
                batchEvents.clear();
                batchEvents.add(eventBean);
                batchSize = 1;
            } else {
                batchEvents.add(eventBean);
                batchSize++;
            }
            if (batchSize >= Constants.MAX_UPLOAD_SIZE || i == lastIndex) {
                chiefAndTranKey = rootKey.refreshKey();
                AllEventBean allEventBean = new AllEventBean.Builder()
                    .buildEventsCommon(EVENT_COMMON_BEAN)
                    .buildEvents(batchEvents).build();
                maxLinesData = JSON.toJSONString(allEventBean);
                // The JSON is compressed before encryption, and the header-wrapped package is
                // compressed again before posting.
                byte[] compressedData = RootKey.gzip(maxLinesData.getBytes("UTF-8"));
                String cipherInfo = aesCipher.encrypt(chiefAndTranKey[0], compressedData);
                String allPackageFile = rootKey.getHeaderAndEvent(cipherInfo, chiefAndTranKey[1]);
                byte[] lastCompressedData = RootKey.gzip(allPackageFile.getBytes(StandardCharsets.UTF_8));
                uploadOK = upload(lastCompressedData);
                if (!uploadOK) {
                    LOG.info("upload data failed");
                    // Stopping at the first failure leaves the file whole, so batches already sent
                    // from it are sent again on a later run.
                    break;
                }
            }
        }
        if (uploadOK) {
            // Runs after all batches succeed, or after the empty-decryption case, and empties the
            // file while the lock is still held.
            readFiles.setLength(0L);
        }
    }

    private EventBean buildEventBean(String aesDecodeLine) {
        JSONObject jsonObject = JSONObject.parseObject(aesDecodeLine);
        String event = jsonObject.getString("event");
        String eventSessionName = jsonObject.getString("event_session_name");
        String eventtime = jsonObject.getString("eventtime");
        String firstSessionEvent = jsonObject.getString("first_session_event");
        String type = jsonObject.getString("type");
        // Properties are passed through JSON text into a plain Map; a record without a properties
        // object fails here, and the exception reaches run's Throwable catch with the file left
        // untruncated.
        eventProperties = JSONObject.parseObject(jsonObject.getJSONObject("properties").toJSONString(),
            new TypeReference<Map<String, Object>>(){});
        return new EventBean.Builder().buildEvent(event).buildEventSessionName(
            eventSessionName).buildType(type).buildEventTime(eventtime)
            .buildFirstSessionEvent(firstSessionEvent).buildProperties(eventProperties).build();
    }

    /**
     * 上传到云龙HTTP服务器
     *
     * @param uploadContent 加密后的上传信息
     * @return true 上传成功，false 上传失败
     */
    public boolean upload(byte[] uploadContent) {
        boolean postOK = false;
        String returnGrsUrlAddress = null;
        // Class-wide lock, so the shared GrsReturnUrlAddress bean is refreshed and read by one
        // thread at a time across all instances.
        synchronized(BatchUploadTraceDataWorker.class) {
            ExecutorService threadPool = Executors.newSingleThreadExecutor();
            // The callable's result is ignored and its effect is read afterwards from the static
            // bean; failures are only logged, so whatever address the bean then holds is still
            // used.
            Future<String> future = threadPool.submit(new GrsReturnUrlAddress());
            try {
                future.get();
            } catch (InterruptedException e) {
                LOG.warn("when check result, find InterruptedException, check others");
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                LOG.warn("when check result, find ExecutionException, check other");
            }
            // A new executor is created for each upload, and shutdown lets its thread end once the
            // finished task is done.
            threadPool.shutdown();
            returnGrsUrlAddress = GrsReturnUrlAddress.getPublicGrsBean().getUrl();
            long firstTime = GrsReturnUrlAddress.getPublicGrsBean().getUploadTime();
            // A saved lifetime of 0 means one day, 86,400,000 ms.
            long cacheTime = GrsReturnUrlAddress.getPublicGrsBean().getSaveTime() == 0 ?
                86400000L : GrsReturnUrlAddress.getPublicGrsBean().getSaveTime();
            long currentRunTime = System.currentTimeMillis() - firstTime;
            // A recorded address is dropped when it is older than its lifetime or was obtained for
            // another country code, and an upload time of 0 skips both checks. For example, with
            // no saved lifetime and an address recorded 25 hours ago, the age of 90,000,000 ms
            // exceeds 86,400,000, so nothing is posted and false is returned.
            if (firstTime != 0 &&
                    (currentRunTime > cacheTime ||
                    !GrsReturnUrlAddress.getPublicGrsBean().getCountryCode().equals(
                        Configuration.getInstance().getFinalCountryCode()))) {
                returnGrsUrlAddress = null;
            }
        }
        if (returnGrsUrlAddress != null) {
            LOG.info("get GRS Address succeed, grsUrlAddress:{}", returnGrsUrlAddress);
            String allReturnGrsUrlAddress = returnGrsUrlAddress + "/common/hmshimaintqrt";
            postOK = WiseEyeHttpUtil.postBodyToCloudDragon(allReturnGrsUrlAddress, uploadContent);
            // 上传重试三次
            int maxRetryTimes = 3;
            // The counter test passes at 3, 2 and 1, then stops at 0, giving at most four posts
            // with a 3-second pause before each retry, about 9 seconds of waiting.
            while (!postOK && maxRetryTimes-- > 0) {
                try {
                    TimeUnit.MILLISECONDS.sleep(3000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the retries; the file stays for the next run.
                    LOG.info("sleep is interrupted: {}", e.getMessage());
                    Thread.currentThread().interrupt();
                    break;
                }
                postOK = WiseEyeHttpUtil.postBodyToCloudDragon(allReturnGrsUrlAddress, uploadContent);
            }
        }
        return postOK;
    }
}
