package com.huawei.space.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONObject;
import com.huawei.space.trace.exception.GrsCounntryCodeError;
import com.huawei.space.trace.model.TraceDataBean;
import com.huawei.space.trace.worker.BatchUploadTraceDataWorker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Upload and GRS over https against the stand-in at the address space-pro.properties names.
 */
class UploadIT {
    private static final String TRACE_SERVICE = "com.huawei.devecostudio.tracelog";

    @TempDir
    static Path dir;

    private static StandIn standIn;

    @BeforeAll
    static void startStandIn() throws IOException {
        standIn = new StandIn(18443, dir.resolve("events.jsonl"));
        App.setConfig("space-pro", "CN", "app", "secret");
    }

    @AfterAll
    static void stopStandIn() {
        standIn.close();
    }

    /**
     * Writes count records with types 30000+i, names Upload.Event i and uids uid-i. It polls up to
     * 10 s for a non-empty flag file, waits another 500 ms, and returns the first matching file.
     */
    static File traceRecords(String flag, int count) throws InterruptedException {
        App.setTraceFileSaveAddress(dir + File.separator, flag);
        for (int i = 0; i < count; i++) {
            TraceDataBean bean = new TraceDataBean(String.valueOf(30000 + i), "2.0", "Upload.Event" + i,
                "{\"detail\":\"{\\\"n\\\":" + i + "}\"}");
            bean.setUid("uid-" + i);
            App.trace(bean);
        }
        File[] files = {};
        for (int i = 0; i < 100 && (files.length == 0 || files[0].length() == 0); i++) {
            Thread.sleep(100L);
            files = dir.toFile().listFiles((parent, name) -> name.contains(flag));
        }
        Thread.sleep(500L);
        return files[0];
    }

    /**
     * T10, T11, T14: the batch uploader finds the upload address through GRS, posts every event
     * over https, and truncates the file.
     */
    @Test
    void uploadsEventsTheStandInCanRead() throws Exception {
        File traceFile = traceRecords("UploadIT", 60);
        new BatchUploadTraceDataWorker("upload-it").run();
        List<String> events = standIn.events();
        assertEquals(60, events.size());
        // Sixty events in exactly two POSTs, so the uploader sends them in batches, not one per
        // record.
        assertEquals(2, standIn.count("POST /common/hmshimaintqrt"));
        JSONObject last = JSONObject.parseObject(events.get(59));
        assertEquals("Upload.Event59", last.getString("event"));
        assertEquals("30059", last.getString("type"));
        assertEquals("uid-59", last.getJSONObject("properties").getString("uid"));
        assertEquals("{\"n\":59}", last.getJSONObject("properties").getString("detail"));
        // first_session_event is present but empty.
        assertEquals("", last.getString("first_session_event"));
        // The file is truncated after upload rather than deleted, so its length is 0.
        assertEquals(0, traceFile.length());
    }

    /**
     * T12: any service's ROOT, then the cache; empty arguments refused.
     */
    @Test
    void grsReturnUrlIsCachedPerName() throws Exception {
        String[] grsUrls = {"https://127.0.0.1:18443/grs"};
        assertEquals("https://127.0.0.1:18443", App.getGrsReturnUrl(TRACE_SERVICE, "DE", grsUrls));
        // Snapshots the DE lookup count after the first call. The second call must not raise it,
        // so the answer came from the cache.
        long asked = standIn.count("GET /grs?issue_country=DE");
        assertEquals("https://127.0.0.1:18443", App.getGrsReturnUrl(TRACE_SERVICE, "DE", grsUrls));
        assertEquals(asked, standIn.count("GET /grs?issue_country=DE"));
        // An empty country code and an empty service name both raise GrsCounntryCodeError.
        assertThrows(GrsCounntryCodeError.class, () -> App.getGrsReturnUrl(TRACE_SERVICE, "", grsUrls));
        assertThrows(GrsCounntryCodeError.class, () -> App.getGrsReturnUrl("", "DE", grsUrls));
    }
}
