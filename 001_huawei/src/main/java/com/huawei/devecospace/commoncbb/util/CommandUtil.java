/*
 * Runs a command line through /bin/sh -c, but only after checking it against a fixed list of
 * forbidden substrings. A rejected command is dropped without a log entry. A failed launch is only
 * logged, never rethrown.
 */
package com.huawei.devecospace.commoncbb.util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommandUtil {
    private static final Logger log = LoggerFactory.getLogger(CommandUtil.class);

    private CommandUtil() {
    }

    public static void executeCommand(String cmdstr) {
        boolean isSecCmd = isCmdValid(cmdstr);
        if (isSecCmd) {
            // Going through sh -c lets wildcards in the command expand. Error output is merged
            // into standard output.
            ProcessBuilder processBuilder = new ProcessBuilder("/bin/sh", "-c", cmdstr);
            processBuilder.redirectErrorStream(true);
            try {
                log.info("change log into readonly");
                // start() returns once the process is launched. It does not wait for the process
                // to exit or read its output.
                processBuilder.start();
                log.info("change log result success");
            } catch (IOException e) {
                log.error("change log into readonly error", e);
            }
        }
    }

    // Rejects commands containing any of the listed shell metacharacters
    private static boolean isCmdValid(String cmd) {
        // Splitting the literal on the pipe character yields the substrings to search for.
        String[] unSuportCharArr = ";|(|)|[|]|?|&|$|!|=|#\"".split("\\|");
        for (String unSupportChar : unSuportCharArr) {
            // This is a plain substring search. A null command throws NullPointerException here
            // instead of being rejected.
            if (cmd.indexOf(unSupportChar) != -1) {
                return false;
            }
        }
        return true;
    }
}
