/*
 * Configures logback from an in-code XML string, with LOG_HOME pointing at a temporary directory.
 * A rolling appender using DevecoSpaceLogPolicy and a 1KB size limit receives 2000 lines and is
 * then stopped. The test polls until every rolled file has permissions r-------- and checks that
 * the active file is still writable. It reads POSIX permissions, so the file system must support
 * them.
 */
package com.huawei.devecospace.commoncbb.log.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C9: a logback rolling appender with DevecoSpaceLogPolicy; rolled files become read-only (400).
 */
class DevecoSpaceLogPolicyTest {
    /**
     * String.format fills %s with the directory. Each %% becomes a single %, so logback still
     * receives %d, %i, %msg and %n.
     */
    private static final String CONFIG = "<configuration>"
            + "<property scope=\"context\" name=\"LOG_HOME\" value=\"%s\"/>"
            + "<appender name=\"INFO\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">"
            + "<file>${LOG_HOME}/info.log</file>"
            + "<rollingPolicy class=\"" + DevecoSpaceLogPolicy.class.getName() + "\">"
            + "<fileNamePattern>${LOG_HOME}/info.log.%%d{yyyy-MM-dd}.%%i</fileNamePattern>"
            + "<maxFileSize>1KB</maxFileSize></rollingPolicy>"
            + "<encoder><pattern>%%msg%%n</pattern></encoder></appender>"
            + "<logger name=\"rolled\" additivity=\"false\"><appender-ref ref=\"INFO\"/></logger>"
            + "</configuration>";

    @Test
    void rolledLogsAreMadeReadOnly(@TempDir Path dir) throws Exception {
        // The cast holds only when SLF4J is bound to logback.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        configurator.doConfigure(new ByteArrayInputStream(String.format(CONFIG, dir).getBytes(StandardCharsets.UTF_8)));
        Logger log = LoggerFactory.getLogger("rolled");
        // Each line is roughly 50 bytes, so about 100 KB is written, far over the 1KB limit.
        for (int i = 0; i < 2000; i++) {
            log.info("line {} of a log that rolls over past one kilobyte", i);
        }
        // Stopping the appender closes the active file before the checks.
        context.getLogger("rolled").detachAndStopAllAppenders();

        Path[] rolled = {};
        // The permissions are polled for up to 50 × 100 ms = 5 s instead of checked once.
        for (int i = 0; i < 50; i++) {
            // The "info.log." prefix selects rolled files and excludes the active info.log.
            rolled = Files.list(dir).filter(path -> path.getFileName().toString().startsWith("info.log."))
                    .toArray(Path[]::new);
            if (rolled.length > 0 && Arrays.stream(rolled).allMatch(path -> "r--------".equals(permissions(path)))) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue(rolled.length > 0);
        for (Path path : rolled) {
            assertEquals("r--------", permissions(path), path.toString());
        }
        // The active file has not rolled and must stay readable and writable by its owner.
        assertTrue(permissions(dir.resolve("info.log")).startsWith("rw"));
    }

    private static String permissions(Path path) {
        try {
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
