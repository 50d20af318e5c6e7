/*
 * Reads settings once, from a properties resource on the class loader, into the static Properties
 * object that getProperty queries. Load and close failures, and a missing class loader, are
 * reported to TraceExceptionCatch with their own ErrorCode, so keys may then be missing.
 */
package com.huawei.toolkit.traceservice.config;

import com.huawei.toolkit.traceservice.exception.ErrorCode;
import com.huawei.toolkit.traceservice.exception.TraceExceptionCatch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads deveco-device-tool.properties from the classpath.
 */
public class DevEcoDeviceToolProperties {
    private static final Logger log = LoggerFactory.getLogger(DevEcoDeviceToolProperties.class);

    private static Properties properties = new Properties();

    static {
        // Runs once, when the class is first used. A missing file leaves the properties empty.
        doLoadFile();
    }

    private static void doLoadFile() {
        ClassLoader classLoader = DevEcoDeviceToolProperties.class.getClassLoader();
        if (classLoader != null) {
            // Declared outside the try so that the finally block can close it.
            InputStream in = null;
            try {
                in = classLoader.getResourceAsStream("deveco-device-tool.properties");
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException ex) {
                log.error("load deveco-device-tool.properties error");
                TraceExceptionCatch.catchError(ErrorCode.LOAD_PROP_ERROR);
            } finally {
                // Runs whether load succeeded or threw, and tolerates a null stream when the
                // resource was absent.
                safeCloseInputStream(in);
            }
        } else {
            TraceExceptionCatch.catchError(ErrorCode.CLASSLOADER_NULL);
        }
    }

    public static String getProperty(String key) {
        // Gives null for a key the file lacks, or when nothing was loaded.
        return properties.getProperty(key);
    }

    private static void safeCloseInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
                TraceExceptionCatch.catchError(ErrorCode.LOAD_PROP_IO_CLOSE);
            }
        }
    }
}
