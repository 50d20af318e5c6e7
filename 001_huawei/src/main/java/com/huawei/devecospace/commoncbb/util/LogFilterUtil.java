/*
 * Masks sensitive fragments in log text. doFilter splits the input at commas and runs each segment
 * through every enabled regex rule in declaration order, replacing each match with a fixed mask.
 * It then rejoins the segments with commas. A global volatile flag can switch masking off
 * entirely.
 */
package com.huawei.devecospace.commoncbb.util;

import java.io.IOException;

public class LogFilterUtil {
    /**
     * Volatile so that a change made through setFilterStart is seen by every logging thread.
     */
    private static volatile boolean enabled = true;

    @Deprecated
    public static void setFilterStart(boolean filterValue) {
        enabled = filterValue;
    }

    @Deprecated
    public static boolean getFilterStartStatus() {
        return enabled;
    }

    private static String strFilter(String input) {
        if (input.length() == 0) {
            return input;
        }

        String replaced = input;
        // Rules apply one after another to the already-replaced text, so a later rule sees the
        // masks left by earlier ones.
        for (ReplaceRules rule : ReplaceRules.values()) {
            if (rule.isEnabled) {
                replaced = replaced.replaceAll(rule.regex, "[********]");
            }
        }
        return replaced;
    }

    public static String doFilter(String input) throws IOException {
        if (!enabled) {
            return input;
        }
        if (input == null) {
            return null;
        }

        // Splitting at commas keeps the greedy .* of the keyword rule within one segment. For
        // example, in "id=1,password=x" only the second segment becomes "[********]". Empty input
        // stays a single empty segment and comes back as "".
        String[] strSplit = input.split(",");
        int maxStrNum = strSplit.length;
        // The limit is 16 * 1024 * 4 = 65,536 segments; more than that throws IOException.
        if (maxStrNum > 16 * 1024 * 4) {
            throw new IOException("input log is too long!!");
        }
        StringBuilder retStr = new StringBuilder();
        for (int index = 0; index < maxStrNum; index++) {
            retStr.append(strFilter(strSplit[index]));
            if (index < (maxStrNum - 1)) {
                retStr.append(",");
            }
        }
        return retStr.toString();
    }

    private enum ReplaceRules {
        EMail("\\w+@\\w+\\.\\w+"),
        /**
         * A nonzero digit followed by 15 to 18 digits, so it matches runs of 16 to 19 digits.
         */
        Bank("([1-9]{1})(\\d{15,18})"),
        Mobile("1[3|5|6|7|8|9][0-9]{9}"),
        /**
         * Matches, case-insensitively, keywords such as token, session and password, or any word
         * ending in "name". It then consumes everything to the end of the segment, so the rest of
         * the segment is masked too.
         */
        KeyWords(
                "([Ii][Mm][Ee][Ii]|[Tt][Oo][Kk][Ee][Nn]|[Ss][Ee][Ss][Ss][Ii][Oo][Nn]|[Tt][Ii][Cc][Kk][Ee][Tt]" +
                        "|[Pp][Aa][Ss][Ss]([Ww]|[Ww][Dd]|[Ww][Oo][Rr][Dd])|[a-zA-Z]+[Nn][Aa][Mm][Ee]" +
                        "|[Cc][Oo][Nn][Tt][Aa][Cc][Tt]([Qq][Qq]|[Ee][Mm][Aa][Ii][Ll]|[Pp][Hh][Oo][Nn][Ee])).*"),

        EnKey("security:\\S+");

        private String regex;
        /**
         * Every rule starts enabled.
         */
        private volatile boolean isEnabled = true;

        ReplaceRules(String regex) {
            this.regex = regex;
        }
    }
}
