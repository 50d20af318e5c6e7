/*
 * Checks the output of three masking algorithms on fixed inputs, including one-character input, a
 * three-part address and an IPv6 address.
 */
package com.huawei.toolkit.traceservice.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnonymousAlgorithmTest {
    @Test
    void masksAsEachAlgorithmSays() {
        assertEquals("abc***", new HalfFuzzyAlgorithm().execute("abcdef"));
        assertEquals("*", new HalfFuzzyAlgorithm().execute("a"));
        assertEquals("10.1.2.***", new IpAddressAlgorithm().execute("10.1.2.3"));
        // Three dot-separated parts are not taken as IPv4, so each of the five characters becomes
        // a star.
        assertEquals("*****", new IpAddressAlgorithm().execute("1.2.3"));
        assertEquals("fe80:0:12**:**::*", new IpAddressAlgorithm().execute("fe80:0:12ab:cd::1"));
        assertEquals("*b*d*", new PerCharMaskAlgorithm().execute("abcde"));
        assertEquals("*", new PerCharMaskAlgorithm().execute("a"));
    }
}
