package com.huawei.basecloud.cloudsoa.security.workkey;

import com.alibaba.fastjson.annotation.JSONField;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 支持多密钥并存，支持使用历史工作密钥解密历史数据.
 *
 */
public class MultiWorkKey implements WorkKey {
    private static final String TYPE = "multi";

    @JSONField(ordinal = 1)
    private String description;

    @JSONField(ordinal = 2)
    private volatile ConcurrentMap<String, WorkKeyEntry> keys = new ConcurrentHashMap<>();

    /**
     * Not serialized. It is rebuilt from the map names in setKeys and advanced by updateKey.
     */
    @JSONField(serialize = false, deserialize = false)
    private int maxVersion = 0;

    @JSONField(serialize = false, deserialize = false)
    private final Object lock = new Object();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, WorkKeyEntry> getKeys() {
        return keys;
    }

    public void setKeys(Map<String, WorkKeyEntry> keys) throws WorkKeyException {
        // Every map name must parse as an int, and the largest becomes maxVersion. An empty map
        // gives 0, so the next update writes version "1". Names {"1","3"} give 3, so the next
        // update writes "4".
        ConcurrentMap<String, WorkKeyEntry> tempKeys = new ConcurrentHashMap<>(keys);
        int tempMaxVersion = 0;
        try {
            for (String key : tempKeys.keySet()) {
                int version = Integer.parseInt(key);
                if (version > tempMaxVersion) {
                    tempMaxVersion = version;
                }
            }
        } catch (NumberFormatException e) {
            throw new WorkKeyException("version be a number in multi work key", e);
        }

        // maxVersion and the map are replaced together under the lock, so updateKey never pairs a
        // version with the wrong map.
        synchronized (lock) {
            maxVersion = tempMaxVersion;
            this.keys = tempKeys;
        }
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        for (Map.Entry<String, WorkKeyEntry> entry : keys.entrySet()) {
            entry.getValue().calPlainKey(rootKey, TYPE, keyID, entry.getKey());
        }
    }

    @Override
    @JSONField(serialize = false)
    public String getType() {
        return TYPE;
    }

    @Override
    @JSONField(serialize = false)
    public List<String> getPlainKey() {
        List<String> result = new ArrayList<>();
        // Order follows the map, not the version number. Entries not yet decrypted add null.
        for (Map.Entry<String, WorkKeyEntry> entry : keys.entrySet()) {
            result.add(entry.getValue().getPlainKey());
        }
        return result;
    }

    @Override
    @JSONField(serialize = false)
    public String getPlainKey(String usage) {
        WorkKeyEntry workKeyEntry = keys.get(usage);
        if (workKeyEntry == null) {
            return null;
        }

        return workKeyEntry.getPlainKey();
    }

    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        // Choosing the version, the put and the increment share the lock, so concurrent updates
        // get distinct versions. Older versions stay in the map for decrypting old data.
        synchronized (lock) {
            String nextVersion = Integer.toString(maxVersion + 1);
            String cipherKey = rootKey.encrypt(plainKey);
            String mac = new KeyMacBuilder()
                    .withType(TYPE)
                    .withKeyID(keyID)
                    .withUsage(nextVersion)
                    .withKey(cipherKey).build(rootKey);
            WorkKeyEntry workKeyEntry = new WorkKeyEntry();
            workKeyEntry.setMac(mac);
            workKeyEntry.setKey(cipherKey);
            workKeyEntry.setPlainKey(plainKey);
            keys.put(nextVersion, workKeyEntry);
            // Incremented only after a successful put. If encryption or the MAC fails, maxVersion
            // is unchanged.
            ++maxVersion;
        }
    }
}
