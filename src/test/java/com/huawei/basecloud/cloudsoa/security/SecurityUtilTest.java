/*
 * Unit checks for the ordered key fallback in Keys, the security modes and provider lookup held by
 * the shared KeyStorage singleton, and the hex and Base64 codecs. The mode test restores
 * compatible mode in a finally block because the singleton outlives the test and later tests
 * depend on its default.
 */
package com.huawei.basecloud.cloudsoa.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.basecloud.cloudsoa.security.codec.Base64Util;
import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.exception.NotSecureKeyException;
import com.huawei.basecloud.cloudsoa.security.hmac.Hmac;
import com.huawei.basecloud.cloudsoa.security.multi.Keys;
import com.huawei.basecloud.cloudsoa.security.provider.SecurityProviders;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.storage.SecurityMode;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * S11 to S13: keys tried in order, security policy and providers, codecs.
 */
class SecurityUtilTest {
    /** S11: keys are tried in the given order until one works; empty keys are skipped. */
    @Test
    void keysAreTriedInOrder() {
        // LinkedHashMap keeps the insertion order old, empty, new, so the assertion shows that the
        // order of attempts comes from the names given to Keys and not from the map.
        Map<String, byte[]> map = new LinkedHashMap<>();
        map.put("old", new byte[] {1});
        map.put("empty", new byte[0]);
        map.put("new", new byte[] {2});
        List<String> tried = new ArrayList<>();
        // The handler records each usage and succeeds only for key byte 1: new (byte 2) fails,
        // empty is skipped without a call, and old succeeds, so handle returns true.
        assertTrue(new Keys(map, "new", "empty", "old").handle((key, usage) -> tried.add(usage) && key[0] == 1));
        assertEquals(java.util.Arrays.asList("new", "old"), tried);
        // Keys built from the map alone, with a handler that always fails, must yield false.
        assertFalse(new Keys(map).handle((key, usage) -> false));
    }

    /** S12: strict mode raises the HMAC key minimum; providers are registered on demand. */
    @Test
    void securityModeAndProviders() {
        KeyStorage storage = KeyStorage.getInstance();
        try {
            // Strict mode must raise the HMAC minimum to 256, reject the 16-byte key that
            // compatible mode accepts below, and make the config read-only.
            storage.setSecurityMode(SecurityMode.STRICT);
            assertEquals(256, storage.getSecurityConfig().getHmacKeyMinLength());
            assertThrows(NotSecureKeyException.class, () -> Hmac.newInstance(new byte[16]));
            assertThrows(UnsupportedOperationException.class, () -> storage.getSecurityConfig().setHmacKeyMinLength(8));
        } finally {
            storage.setSecurityMode(SecurityMode.COMPATIBLE);
        }
        assertEquals(128, storage.getSecurityConfig().getHmacKeyMinLength());
        Hmac.newInstance(new byte[16]);

        // The default provider must be Bouncy Castle's "BC", and an unknown name raises
        // IllegalArgumentException.
        assertEquals("BC", SecurityProviders.get(SecurityProviders.getDefaultProviderName()).getName());
        assertThrows(IllegalArgumentException.class, () -> SecurityProviders.get("none"));
    }

    /** S13: hex and Base64 codecs. */
    @Test
    void codecs() throws Exception {
        byte[] bytes = {0x0a, (byte) 0xff};
        assertEquals("0AFF", HexUtil.byte2HexStr(bytes));
        assertArrayEquals(bytes, HexUtil.hexStr2Byte("0aff"));
        assertEquals("Cv8=", Base64Util.encode(bytes));
        assertArrayEquals(bytes, Decoder.BASE64.decode(Encoder.BASE64.encode(bytes)));
        assertArrayEquals(bytes, Decoder.HEX.decode(Encoder.HEX.encode(bytes)));
        assertEquals("\u00e9", Encoder.RAW.encode(Decoder.RAW_BYTES.decode("\u00e9")));
        // A non-hex digit such as G makes hex decoding throw CodecException.
        assertThrows(CodecException.class, () -> Decoder.HEX.decode("0G"));
    }
}
