/*
 * Checks the work-key store end to end. SecurityFixture writes root key components in one of three
 * directory layouts and writes work keys to work.json. WorkKeyMgrBuilder or WorkKeyProvider then
 * reads them back, and the test compares plain keys and labels. Other tests cover a tampered MAC
 * in work.json, how rootkey.properties changes MAC-key derivation, partial layouts, and versioning
 * of a multi-version key. Providers go into the KeyStorage singleton, which every test in the run
 * shares.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import static com.huawei.basecloud.cloudsoa.security.SecurityFixture.DEPRECATED;
import static com.huawei.basecloud.cloudsoa.security.SecurityFixture.V1;
import static com.huawei.basecloud.cloudsoa.security.SecurityFixture.V2;
import static com.huawei.basecloud.cloudsoa.security.SecurityFixture.rootKey;
import static com.huawei.basecloud.cloudsoa.security.SecurityFixture.save;
import static com.huawei.basecloud.cloudsoa.security.SecurityFixture.workKeys;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.basecloud.cloudsoa.security.cipher.AESCryptor;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S1 and S2: work keys administered, written as JSON and loaded back through the key storage.
 */
class WorkKeyStoreTest {
    /**
     * A fresh directory per test, so root keys and work.json never leak between tests.
     */
    @TempDir
    Path dir;

    /**
     * Every test writes and reads the same work.json, and the fixture overwrites it on each call.
     */
    private Path json() {
        return dir.resolve("work.json");
    }

    /** S2 writes, S1 reads: the plain keys and the labels come back through every layout. */
    @Test
    void writtenJsonLoadsInEveryLayout() throws Exception {
        // Each layout gets its own root key directory, named from the first three characters of
        // its first component path. work.json is rewritten on each pass.
        for (String[] layout : Arrays.asList(V1, V2, DEPRECATED)) {
            Path rk = dir.resolve(layout[0].substring(0, 3));
            WorkKeyMgr written = workKeys(rootKey(rk, layout), json());

            // This manager is built only from the files on disk, so equality with the written
            // manager proves the round trip.
            WorkKeyMgr read = new WorkKeyMgrBuilder(rk.toString(), json().toString()).build();
            for (String id : new String[] {"aes", "multi", "ha", "ha2"}) {
                assertEquals(written.getKey(id), read.getKey(id));
            }
            assertArrayEquals(HexUtil.hexStr2Byte(written.getKey("aes", null)), read.getKeyBytes("aes", null));
            assertArrayEquals(written.getKey("ha", "primary").getBytes(StandardCharsets.UTF_8),
                read.getKeyBytes("ha", "primary"));

            // With the provider added, AESCryptor can resolve the label "aes". The encrypt–decrypt
            // round trip must hold for every layout.
            KeyStorage.getInstance().addProvider(new WorkKeyProvider(rk.toString(), json().toString()));
            AESCryptor cryptor = new AESCryptor.Builder().withKey("aes").build();
            assertEquals("text", cryptor.decrypt().fromHex(cryptor.encrypt().from("text").toHex()).toRawString());
        }
    }

    @Test
    void tamperedMacIsRefused() throws Exception {
        String rk = rootKey(dir.resolve("rk"), V1);
        WorkKeyMgr mgr = workKeys(rk, json());
        SingleWorkKey key = (SingleWorkKey) mgr.getWorkKey("aes");
        String mac = key.getKeys().getMac();
        // Swaps the first character between 'A' and 'B', so the MAC changes whatever its first
        // character was.
        key.getKeys().setMac((mac.charAt(0) == 'A' ? "B" : "A") + mac.substring(1));
        save(mgr, json());

        // The MAC is checked when the provider is added, so addProvider itself throws.
        assertThrows(KeyProviderException.class,
            () -> KeyStorage.getInstance().addProvider(new WorkKeyProvider(rk, json().toString())));
    }

    /** v2 derives a 32-byte MAC key; the same components in v1 need rootkey.properties to match. */
    @Test
    void v2MacKeyLengthAndRootKeyProperties() throws Exception {
        String v2 = rootKey(dir.resolve("v2rk"), V2);
        workKeys(v2, json());
        Path v1 = dir.resolve("v1rk");
        // The same component files are copied index by index into the V1 positions, so only the
        // layout differs from v2.
        for (int i = 0; i < V1.length; i++) {
            Files.createDirectories(v1.resolve(V1[i]).getParent());
            Files.copy(dir.resolve("v2rk").resolve(V2[i]), v1.resolve(V1[i]));
        }
        // Without rootkey.properties the v1 layout fails to check work.json written under v2, and
        // load() throws.
        assertThrows(KeyProviderException.class,
            () -> new WorkKeyProvider(v1.toString(), json().toString()).load());

        // With mac.key.byteSize=32, v1 derives a 32-byte MAC key as v2 does, and the load
        // succeeds.
        Files.write(v1.resolve("rootkey.properties"), "mac.key.byteSize=32\n".getBytes(StandardCharsets.UTF_8));
        new WorkKeyProvider(v1.toString(), json().toString()).load();

        // Adding aes.alg=AES_GCM to the same file makes the load fail again.
        Files.write(v1.resolve("rootkey.properties"),
            "mac.key.byteSize=32\naes.alg=AES_GCM\n".getBytes(StandardCharsets.UTF_8));
        assertThrows(KeyProviderException.class,
            () -> new WorkKeyProvider(v1.toString(), json().toString()).load());
    }

    @Test
    void incompleteLayoutIsSkippedAndNoLayoutIsRefused() throws Exception {
        Path rk = dir.resolve("rk");
        // Only three of V1's components are written, so no layout is complete and load throws
        // WorkKeyException.
        rootKey(rk, V1[0], V1[1], V1[2]);
        assertThrows(WorkKeyException.class, () -> new RootKeyMgr().load(rk.toString()));
        // Adding a complete DEPRECATED layout to the same directory makes load succeed, so the
        // partial V1 set is skipped rather than fatal.
        rootKey(rk, DEPRECATED);
        new RootKeyMgr().load(rk.toString());
    }

    /** An explicit version keeps the highest one, so a later update adds a version. */
    @Test
    void multiKeyVersionedUpdateKeepsHighestVersion() throws Exception {
        String rk = rootKey(dir.resolve("rk"), V1);
        WorkKeyMgr mgr = workKeys(rk, json());
        // Expected trace: the plain update adds "2", the explicit "3" adds 3, the explicit "1"
        // leaves the highest at 3, and the last plain update adds "4", one above the highest.
        mgr.updateKey("multi", KeyGenerator.generate());
        mgr.updateKey("multi", KeyGenerator.generate(), "3");
        String third = mgr.getKey("multi", "3");
        mgr.updateKey("multi", KeyGenerator.generate(), "1");
        mgr.updateKey("multi", KeyGenerator.generate());

        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4")), mgr.getWorkKey("multi").getVersion());
        // The update to version "1" must not touch version 3's key.
        assertEquals(third, mgr.getKey("multi", "3"));
    }
}
