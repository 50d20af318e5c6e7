/*
 * Checks that a MAC made under a label still verifies after that label's key is rotated, and that
 * a MAC made with a raw key equals the one HmacUtil computes. The first test rotates the keys in
 * the manager loaded by SecurityFixture and saves it to work.json. It then adds a WorkKeyProvider
 * to the process-wide KeyStorage singleton, so every Hmac created by label afterwards resolves the
 * rotated keys.
 */
package com.huawei.basecloud.cloudsoa.security.hmac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.basecloud.cloudsoa.security.SecurityFixture;
import com.huawei.basecloud.cloudsoa.security.exception.NotSecureKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.util.AESUtil;
import com.huawei.basecloud.cloudsoa.security.util.HmacUtil;
import com.huawei.basecloud.cloudsoa.security.workkey.KeyGenerator;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyMgr;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyProvider;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S6 and S7: HMAC by label and with a raw key.
 */
class HmacTest {
    /**
     * JUnit gives each test its own directory, which holds the rk root key files and work.json.
     */
    @TempDir
    Path dir;

    /** S6: after a key update, verify still accepts the old MAC through the standby key. */
    @Test
    void verifyFallsBackToStandbyKey() throws Exception {
        WorkKeyMgr mgr = SecurityFixture.load(dir);
        String[] labels = {"ha", "ha2"};
        String[] oldMacs = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Made before the update, so this MAC comes from the key that the update later
            // demotes.
            oldMacs[i] = Hmac.newInstance(labels[i]).hmac().from("data").toHex();
            mgr.updateKey(labels[i], KeyGenerator.generate());
        }
        // The rotated keys reach Hmac only after they are saved and a provider reading the saved
        // file is added. Hmac instances created by label before this point would not see them.
        SecurityFixture.save(mgr, dir.resolve("work.json"));
        KeyStorage.getInstance().addProvider(new WorkKeyProvider(dir.resolve("rk").toString(),
            dir.resolve("work.json").toString()));

        for (int i = 0; i < labels.length; i++) {
            Hmac hmac = Hmac.newInstance(labels[i]);
            // A fresh MAC comes from the current key, so the line below checks the primary path.
            String mac = hmac.hmac().from("data").toBase64();
            assertTrue(hmac.verify().from("data").expectBase64(mac));
            // The old hex MAC matches only through the fallback to the key that was active before
            // the update.
            assertTrue(hmac.verify().from("data").expectHex(oldMacs[i]));
            // Changing the data must still fail, so the fallback does not accept an arbitrary MAC.
            assertFalse(hmac.verify().from("other").expectHex(oldMacs[i]));

            // With withSupportAegis the hex output carries a "security:" prefix, and verify
            // expects the same option to be set.
            String aegis = Hmac.newInstance(labels[i]).withSupportAegis().hmac().from("data").toHex();
            assertTrue(aegis.startsWith("security:"));
            assertTrue(Hmac.newInstance(labels[i]).withSupportAegis().verify().from("data").expectHex(aegis));
        }
    }

    /** S7: a raw key gives the HmacUtil MAC; a key under the minimum length is refused. */
    @Test
    void rawKeyHmacAndShortKey() throws Exception {
        // A random 32-byte key, so the comparison below is not tied to a fixed value.
        byte[] key = AESUtil.genSecureRandomByte(32);
        String mac = Hmac.newInstance(key).hmac().from("data").toHex();
        assertEquals(HmacUtil.digest2HexStr("data", key), mac);
        assertEquals(HmacUtil.digest2Base64("data", key), Hmac.newInstance(key).hmac().from("data").toBase64());
        // A second random key gives a different MAC, so the two equalities above are not trivially
        // true.
        assertNotEquals(mac, HmacUtil.digest2HexStr("data", AESUtil.genSecureRandomByte(32)));

        // newInstance itself throws for a 15-byte key, before any hmac() call.
        assertThrows(NotSecureKeyException.class, () -> Hmac.newInstance(new byte[15]));
    }
}
