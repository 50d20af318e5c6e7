/*
 * Replaces every character at an even index with '*', so "abcd" becomes "*b*d" and "hello" becomes
 * "*e*l*".
 */
package com.huawei.toolkit.traceservice.util;

import com.huawei.secure.log.fuzzy.anonymous.AnonymousAlgorithm;

import org.apache.commons.lang3.StringUtils;

public class PerCharMaskAlgorithm implements AnonymousAlgorithm {
    @Override
    public String execute(String input) {
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        if (input.length() < 2) {
            return maskAll(input);
        }
        String overlayInput = input;
        for (int index = 0; index < input.length(); index++) {
            if (index % 2 == 0) {
                // overlay swaps one character for one, so the length and later indices stay
                // aligned with the input.
                overlayInput = StringUtils.overlay(overlayInput, "*", index, index + 1);
            }
        }
        return overlayInput;

    }
}
