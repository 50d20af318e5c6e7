package com.huawei.basecloud.cloudsoa.security.workkey;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于HA场景，两把工作密钥，主备密钥.
 *
 */
public class HAWorkKey implements WorkKey {
    private static final String TYPE = "HA";

    /**
     * Index 0 is primary and index 1 is standby. getPlainKey() returns keys in this order.
     */
    private static final String[] HA_USAGES = new String[]{"primary", "standby"};

    private final Object lock = new Object();

    @JSONField(ordinal = 1)
    private String description;

    @JSONField(ordinal = 2)
    private volatile Map<String, WorkKeyEntry> keys = new HashMap<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, WorkKeyEntry> getKeys() {
        return keys;
    }

    /**
     * Any map name other than primary or standby fails deserialization. An empty map is accepted.
     */
    public void setKeys(Map<String, WorkKeyEntry> keys) throws JSONException {
        for (String usage : keys.keySet()) {
            if (isValidUsage(usage)) {
                continue;
            }
            throw new JSONException("The name of keys in HA workkey should be primary or standby");
        }
        this.keys = keys;
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        for (Map.Entry<String, WorkKeyEntry> entry : keys.entrySet()) {
            // The map name is the usage mixed into the MAC, so an entry verifies only under the
            // name it was built for.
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
        for (String usage : HA_USAGES) {
            String key = getPlainKey(usage);
            // Missing usages and entries not yet decrypted are skipped, so the list may hold zero,
            // one or two keys.
            if (key != null) {
                result.add(key);
            }
        }
        return result;
    }

    @Override
    @JSONField(serialize = false)
    public String getPlainKey(String usage) {
        WorkKeyEntry key = keys.get(usage);
        if (key == null) {
            return null;
        }
        return key.getPlainKey();
    }

    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        // Encryption and the primary MAC are computed outside the lock. Only reading the old
        // primary and swapping the map are serialized.
        String cipherKey = rootKey.encrypt(plainKey);
        String mac = new KeyMacBuilder()
                .withType(TYPE)
                .withKeyID(keyID)
                .withUsage(HA_USAGES[0])
                .withKey(cipherKey).build(rootKey);

        WorkKeyEntry primaryEntry = new WorkKeyEntry(cipherKey, mac, plainKey);

        Map<String, WorkKeyEntry> newKeys = new HashMap<>();
        newKeys.put(HA_USAGES[0], primaryEntry);

        synchronized (lock) {
            WorkKeyEntry oldPrimaryEntry = keys.get(HA_USAGES[0]);
            if (oldPrimaryEntry != null) {
                // The old primary becomes standby. Its ciphertext is kept, but the MAC is
                // recomputed because usage is part of the MAC input. Any previous standby is
                // dropped.
                WorkKeyEntry standbyEntry = WorkKeyEntry.newKeyEntry(oldPrimaryEntry);
                mac = new KeyMacBuilder()
                        .withType(TYPE)
                        .withKeyID(keyID)
                        .withUsage(HA_USAGES[1])
                        .withKey(oldPrimaryEntry.getKey()).build(rootKey);
                standbyEntry.setMac(mac);
                newKeys.put(HA_USAGES[1], standbyEntry);
            }

            // A new map is published through the volatile field instead of mutating the old one,
            // so readers see either the old pair or the new pair, never a mix.
            keys = newKeys;
        }
    }

    private boolean isValidUsage(String usage) {
        for (String haUsage : HA_USAGES) {
            if (StringUtils.equals(haUsage, usage)) {
                return true;
            }
        }
        return false;
    }
}
