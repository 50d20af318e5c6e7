/*
 * Checks HKDF derivation from the "aes" and "multi" work keys after SecurityFixture.load registers
 * fresh keys in a temp folder: the same seed, length and info give the same bytes, while a change
 * of info or seed gives different bytes.
 */
package com.huawei.basecloud.cloudsoa.security.derive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.basecloud.cloudsoa.security.SecurityFixture;
import com.huawei.basecloud.cloudsoa.security.derive.impl.HkdfDerivation;
import com.huawei.basecloud.cloudsoa.security.exception.DeriveException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S9: HKDF from a work key.
 */
class HkdfDerivationTest {
    @TempDir
    Path dir;

    @Test
    void sameSeedGivesSameBytes() throws Exception {
        SecurityFixture.load(dir);
        HkdfDerivation derivation = HkdfDerivation.of("aes");
        String seed = derivation.newSeed();
        // 256 is a length in bits, which the next assertion confirms as 32 bytes.
        byte[] key = derivation.derive(seed, 256, "info").getKey();
        assertEquals(32, key.length);
        assertArrayEquals(key, HkdfDerivation.of("aes").derive(seed, 256, "info").getKey());
        assertFalse(Arrays.equals(key, derivation.derive(seed, 256, "other").getKey()));
        assertFalse(Arrays.equals(key, derivation.derive(derivation.newSeed(), 256, "info").getKey()));

        HkdfDerivation multi = HkdfDerivation.newInstance("multi");
        // A seed from newInstance for multi begins with the "1:" prefix, followed by the salt.
        String legacy = multi.newSeed();
        assertTrue(legacy.startsWith("1:"));
        assertArrayEquals(multi.derive(legacy, 128, null).getKey(), multi.derive(legacy, 128, null).getKey());
        // Builds Base64 of JSON {"version":1,"salt":...} from the same salt; deriving from it must
        // match the prefixed seed, so both seed forms are read alike.
        String sameSaltSeed = Base64.getEncoder().encodeToString(("{\"version\":1,\"salt\":\"" + legacy.substring(2)
            + "\"}").getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(multi.derive(sameSaltSeed, 128, null).getKey(), multi.derive(legacy, 128, null).getKey());
        // A seed with more than one colon is rejected with DeriveException.
        assertThrows(DeriveException.class, () -> derivation.derive("1:a:b", 128, null));
    }
}
