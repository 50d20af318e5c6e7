/*
 * Drives App.trace into a temporary directory, then reads back that hour's file for the flag and
 * decrypts its line with the cached local key. A second test checks that
 * TraceFileUtils.deleteOutDateFile removes files more than seven days old, both with a flag in the
 * name and without one. Writing is asynchronous, so the first test polls for the file before
 * reading it.
 */
package com.huawei.space.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.huawei.space.trace.aes.CipherFactory;
import com.huawei.space.trace.aes.ICipher;
import com.huawei.space.trace.aes.RootKey;
import com.huawei.space.trace.model.TraceDataBean;
import com.huawei.space.trace.util.TraceFileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTraceTest {
    @TempDir
    Path dir;

    /**
     * T9: a record becomes one encrypted line in the hour's file of this flag; one that cannot be
     * converted does not hold up the records behind it.
     */
    @Test
    void traceAppendsOneEncryptedLine() throws Exception {
        // The directory is passed with a trailing separator, followed by the flag that goes into
        // file names.
        App.setTraceFileSaveAddress(dir + File.separator, "AppTest");
        // The body "not json" is the unconvertible record. The single line asserted below shows it
        // writes nothing, yet the record after it is still written.
        App.trace(new TraceDataBean("20000", "1.0", "Test.Unconvertible", "not json"));
        TraceDataBean bean = new TraceDataBean("20001", "1.0", "Test.Trace", "{\"detail\":\"{}\"}");
        bean.setUid("uid-1");
        App.trace(bean);
        // The expected name joins the prefix, the flag, the current hour as yyyyMMddHH and "_0".
        File file = new File(dir.toFile(), "+++~!@##$_AppTest_" + new SimpleDateFormat("yyyyMMddHH").format(new Date())
            + "_0");
        // Waits up to 100 × 100 ms = 10 s for the file to become non-empty.
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(100L);
        }
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(1, lines.size());
        // The event name does not appear in the stored line, so the record is not kept in clear
        // text.
        assertFalse(lines.get(0).contains("Test.Trace"));
        ICipher cipher = CipherFactory.getInstance().getCrypto(CipherFactory.CryptType.AES);
        JSONObject event = JSONObject.parseObject(cipher.decrypt(RootKey.getCacheLocalKey(), lines.get(0)));
        assertEquals("Test.Trace", event.getString("event"));
        assertEquals("uid-1", event.getJSONObject("properties").getString("uid"));
        // Swapping ':' for '0' corrupts the line. decrypt then returns an empty string rather than
        // throwing.
        assertEquals("", cipher.decrypt(RootKey.getCacheLocalKey(), lines.get(0).replace(':', '0')));
    }

    /**
     * Files of seven days ago are deleted, with a flag and without one.
     */
    @Test
    void deletesFilesSevenDaysOld() throws Exception {
        // Eight days back is past the seven-day cutoff. The "now" file with suffix _9 must
        // survive.
        String old = new SimpleDateFormat("yyyyMMddHH").format(new Date(System.currentTimeMillis() - 8 * 86400000L));
        String now = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        for (String flag : new String[] {null, "Flag"}) {
            // A null flag gives names with no flag segment, and "Flag" adds "Flag_" after the
            // prefix.
            String prefix = "+++~!@##$_" + (flag == null ? "" : flag + "_");
            File oldFile = Files.createFile(dir.resolve(prefix + old + "_0")).toFile();
            File newFile = Files.createFile(dir.resolve(prefix + now + "_9")).toFile();
            TraceFileUtils.setSmartTraceConfig(dir + File.separator, flag);
            TraceFileUtils.deleteOutDateFile();
            assertFalse(oldFile.exists());
            // delete returns true only when the file still existed, which shows the current file
            // was kept.
            assertTrue(newFile.delete());
        }
    }
}
