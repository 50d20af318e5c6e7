package com.huawei.basecloud.cloudsoa.security;

import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.workkey.KeyGenerator;
import com.huawei.basecloud.cloudsoa.security.workkey.RootKeyMgr;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyJsonConfig;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyMgr;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyProvider;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Root-key folders and work-key JSON files for the tests, made with the library's own classes.
 */
public final class SecurityFixture {
    public static final String[] V1 = {"v1/apple/a.txt", "v1/boy/b.txt", "v1/cat/c.txt", "v1/dog/d.txt"};

    public static final String[] V2 = {"v2/apple/a.txt", "v2/boy/b.txt", "v2/cat/c.txt", "v2/dog/d.txt"};

    public static final String[] DEPRECATED = {"rskk1/k1.txt", "rskk2/k2.txt", "rsksalt/salt.txt", "rskmac/mac.txt"};

    private SecurityFixture() {
    }

    /** Writes random 128-hex-character components to the given layout files under dir. */
    public static String rootKey(Path dir, String... files) throws Exception {
        for (String file : files) {
            Path path = dir.resolve(file);
            Files.createDirectories(path.getParent());
            String component = KeyGenerator.generate() + KeyGenerator.generate() + KeyGenerator.generate()
                    + KeyGenerator.generate();
            Files.write(path, component.getBytes(StandardCharsets.UTF_8));
        }
        return dir.toString();
    }

    /**
     * Work keys "aes" (single), "multi" (version 1), "ha" and "ha2" (primary only), written to json.
     */
    public static WorkKeyMgr workKeys(String rootKey, Path json) throws Exception {
        RootKeyMgr rootKeyMgr = new RootKeyMgr();
        rootKeyMgr.load(rootKey);
        WorkKeyMgr mgr = new WorkKeyMgr(rootKeyMgr);
        String[][] keys = {{WorkKeyType.SINGLE, "aes"}, {WorkKeyType.MULTI, "multi"}, {WorkKeyType.HA, "ha"},
            {WorkKeyType.HA2, "ha2"}};
        for (String[] key : keys) {
            mgr.createWorkKey(key[0], key[1], key[1] + " key");
            mgr.updateKey(key[1], KeyGenerator.generate());
        }
        save(mgr, json);
        return mgr;
    }

    public static void save(WorkKeyMgr mgr, Path json) throws Exception {
        Files.write(json, new WorkKeyJsonConfig(mgr, new RootKeyMgr()).serializer().getBytes(StandardCharsets.UTF_8));
    }

    /** Makes a v1 root key and the work keys in dir and serves them as the "local" provider. */
    public static WorkKeyMgr load(Path dir) throws Exception {
        String rootKey = rootKey(dir.resolve("rk"), V1);
        WorkKeyMgr mgr = workKeys(rootKey, dir.resolve("work.json"));
        KeyStorage.getInstance().addProvider(new WorkKeyProvider(rootKey, dir.resolve("work.json").toString()));
        return mgr;
    }
}
