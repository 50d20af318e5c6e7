/*
 * Masks an IP address string: text with a dot after its first character is treated as IPv4,
 * anything else as IPv6.
 */
package com.huawei.toolkit.traceservice.util;

import com.huawei.secure.log.fuzzy.anonymous.AnonymousAlgorithm;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

public class IpAddressAlgorithm implements AnonymousAlgorithm {
    @Override
    public String execute(String input) {
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        int indexOfDot = input.indexOf('.');
        if (indexOfDot > 0) {
            // ipv4规则
            return anonyIpv4(input);

        } else {
            // ipv6规则
            return anonyIpv6(input);
        }
    }

    private String anonyIpv4(String input) {
        if (StringUtils.countMatches(input, '.') != 3) {
            return maskAll(input);
        }
        return StringUtils.substringBeforeLast(input, ".") + ".***";
    }

    private String anonyIpv6(String input) {
        // Trace: "2001:db8:85a3:0:0:8a2e:370:7334" keeps "2001:db8", turns "85a3" into "85**" and
        // replaces each hex digit after the third colon with '*', giving
        // "2001:db8:85**:*:*:****:***:****". Input with fewer than three colons goes to maskAll.
        int indexStart = StringUtils.ordinalIndexOf(input, ":", 2);
        int indexEnd = StringUtils.ordinalIndexOf(input, ":", 3);
        if ((indexStart == -1) || (indexEnd == -1)) {
            return maskAll(input);
        }
        String leftPart = StringUtils.substring(input, 0, indexStart);
        String middlePart = StringUtils.substring(input, indexStart + 1, indexEnd);
        String rightPart = RegExUtils.replaceAll(
                StringUtils.substring(input, indexEnd + 1), "[0-9|a-f]|[A-F]", "*");
        middlePart = StringUtils.substring(middlePart, 0, middlePart.length() - 2)
                + StringUtils.repeat('*', Math.min(2, middlePart.length()));
        return StringUtils.join(new String[]{leftPart, middlePart, rightPart}, ':');
    }
}
