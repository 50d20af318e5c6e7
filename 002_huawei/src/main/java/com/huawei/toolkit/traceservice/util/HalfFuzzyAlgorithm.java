/*
 * Keeps the first half of a string and replaces the rest with '*', keeping its length.
 */
package com.huawei.toolkit.traceservice.util;

import com.huawei.secure.log.fuzzy.anonymous.AnonymousAlgorithm;

import org.apache.commons.lang3.StringUtils;

public class HalfFuzzyAlgorithm implements AnonymousAlgorithm {
    @Override
    public String execute(String input) {
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        if (input.length() < 2) {
            return maskAll(input);
        }
        int left = input.length() / 2;
        // The prefix is cut from the trimmed input but padded to the original length: "abcdef"
        // gives "abc***", " abcd" gives "ab***".
        String name = StringUtils.left(input.trim(), left);
        return StringUtils.rightPad(name, StringUtils.length(input), "*");
    }
}
