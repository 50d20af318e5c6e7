/*
 * Extends logback's size-and-time rolling policy. After each rollover on a non-Windows system, it
 * makes the archived action and info logs owner-read-only by running chmod through a shell. The
 * log directory comes from the LOG_HOME property of the logback context. It is read on the first
 * rollover that finds it empty, then cached in a field.
 */
package com.huawei.devecospace.commoncbb.log.policy;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;

import com.huawei.devecospace.commoncbb.util.CommandUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevecoSpaceLogPolicy<E> extends SizeAndTimeBasedRollingPolicy<E> {
    private static final Logger log = LoggerFactory.getLogger(DevecoSpaceLogPolicy.class);

    private String logPath;

    @Override
    public void rollover() {
        // The base rollover runs first, so the newly archived file exists before its permissions
        // are changed.
        super.rollover();
        // If the active SLF4J factory is not logback's LoggerContext, logPath stays empty and no
        // chmod runs.
        if (StringUtils.isEmpty(logPath) && LoggerFactory.getILoggerFactory() instanceof LoggerContext) {
            log.info("get logpath from context");
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            logPath = lc.getProperty("LOG_HOME");
        }
        String systemName = System.getProperty("os.name");
        if (StringUtils.isNotEmpty(systemName) && !systemName.contains("Windows") && StringUtils.isNotEmpty(logPath)) {
            // The trailing wildcards are left for the shell to expand. Mode 400 keeps only the
            // owner's read bit.
            String cmdstr = "chmod 400 " + logPath + "/action.log.* " + logPath + "/info.log.*";
            CommandUtil.executeCommand(cmdstr);
        }
    }
}
