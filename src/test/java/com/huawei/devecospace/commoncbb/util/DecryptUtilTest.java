/*
 * Builds real key files in the test classes root: four root key components under rk/v1, plus
 * work.json holding a single work key named password_key. It encrypts a password with that key's
 * raw bytes, then boots an application importing LoadConfig and checks that
 * DecryptUtil.decryptPassword recovers the text. The key files must exist before the context
 * starts, and they stay in the build output after the test.
 */
package com.huawei.devecospace.commoncbb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.basecloud.cloudsoa.security.cipher.AESCryptor;
import com.huawei.basecloud.cloudsoa.security.cipher.CipherTextCodec;
import com.huawei.basecloud.cloudsoa.security.workkey.KeyGenerator;
import com.huawei.basecloud.cloudsoa.security.workkey.RootKeyMgr;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyJsonConfig;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyMgr;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyType;
import com.huawei.devecospace.commoncbb.Boot;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * C7: the LoadConfig bean loads rk/ and work.json from the classpath; DecryptUtil decrypts with them.
 */
class DecryptUtilTest {
    @Test
    void decryptsWithTheWorkKeysLoadConfigLoads() throws Exception {
        Path root = Paths.get(DecryptUtilTest.class.getResource("/").toURI());
        // Each component is four generated keys joined together.
        for (String file : new String[] {"apple/a.txt", "boy/b.txt", "cat/c.txt", "dog/d.txt"}) {
            Path path = root.resolve("rk/v1/" + file);
            Files.createDirectories(path.getParent());
            String component = KeyGenerator.generate() + KeyGenerator.generate() + KeyGenerator.generate()
                    + KeyGenerator.generate();
            Files.write(path, component.getBytes(StandardCharsets.UTF_8));
        }
        RootKeyMgr rootKeyMgr = new RootKeyMgr();
        rootKeyMgr.load(root.resolve("rk").toString());
        WorkKeyMgr workKeys = new WorkKeyMgr(rootKeyMgr);
        workKeys.createWorkKey(WorkKeyType.SINGLE, "password_key", "key of the test");
        // updateKey gives the newly created label its key material before it is read or saved.
        workKeys.updateKey("password_key", KeyGenerator.generate());
        // Written next to rk/ on the classpath, where LoadConfig reads it.
        Files.write(root.resolve("work.json"),
                new WorkKeyJsonConfig(workKeys, rootKeyMgr).serializer().getBytes(StandardCharsets.UTF_8));
        // The key is passed as raw bytes, not by label, so encryption needs no provider in
        // KeyStorage.
        String hex = new AESCryptor.Builder().withKey(workKeys.getKeyBytes("password_key", null))
                .withLegacyCipherTextCodec(CipherTextCodec.WITH_SEP).build().encrypt().from("s3cret").toHex();

        try (ConfigurableApplicationContext context = Boot.start(App.class)) {
            // DecryptUtil is called statically, and it finds the keys only while the context that
            // LoadConfig loaded is open.
            assertEquals("s3cret", DecryptUtil.decryptPassword(hex, "password_key", "AES_CBC"));
        }
    }

    /**
     * There is no auto-configuration here; LoadConfig is the only imported bean.
     */
    @SpringBootConfiguration
    @Import(LoadConfig.class)
    static class App {
    }
}
