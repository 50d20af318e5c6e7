/*
 * Holds any number of work keys keyed by decimal version strings and tracks the highest version
 * seen. updateKey encrypts a plain key and stores it under the next version, or under one the
 * caller picks, with a MAC whose usage part is that version. setKeys replaces the whole map and
 * recomputes the highest version. calPlainKey lets each entry compute its plain key, and
 * toKeyEntry then hex-decodes every plain key into an AES key tagged with its numeric version.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.BaseSecretKeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.lang3.StringUtils;

public class MultiWorkKey implements WorkKey {
    private static final String TYPE = "multi";

    @JsonProperty(index = 1)
    private String description;

    @JsonProperty(index = 2)
    private ConcurrentMap<String, WorkKeyEntry> keys = new ConcurrentHashMap<>();

    @JsonIgnore
    private int maxVersion = 0;

    @JsonIgnore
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
        // Copies the entries into a new concurrent map; ConcurrentHashMap rejects null names or
        // entries with NullPointerException.
        ConcurrentMap<String, WorkKeyEntry> tempKeys = new ConcurrentHashMap<>(keys);
        int tempMaxVersion = 0;
        try {
            // Every name is parsed before anything changes, so one non-numeric name aborts with
            // the current state intact; names "1" and "3" give maxVersion 3, and an empty map
            // gives 0.
            for (String key : tempKeys.keySet()) {
                int version = Integer.parseInt(key);
                if (version > tempMaxVersion) {
                    tempMaxVersion = version;
                }
            }
        } catch (NumberFormatException e) {
            throw new WorkKeyException("version be a number in multi work key", e);
        }
        synchronized (lock) {
            maxVersion = tempMaxVersion;
            this.keys = tempKeys;
        }
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        for (Map.Entry<String, WorkKeyEntry> entry : keys.entrySet()) {
            // The version string is passed as the usage, matching the usage updateKey puts into
            // the MAC.
            entry.getValue().calPlainKey(rootKey, TYPE, keyID, entry.getKey());
        }
    }

    @Override
    @JsonIgnore
    public String getType() {
        return TYPE;
    }

    @Override
    @JsonIgnore
    public List<String> getPlainKey() {
        List<String> result = new ArrayList<>();
        // Follows the map's iteration order, not version order, and null plain keys are kept.
        for (Map.Entry<String, WorkKeyEntry> entry : keys.entrySet()) {
            result.add(entry.getValue().getPlainKey());
        }
        return result;
    }

    @Override
    @JsonIgnore
    public String getPlainKey(String usage) {
        WorkKeyEntry workKeyEntry = keys.get(usage);
        if (workKeyEntry == null) {
            return null;
        }
        return workKeyEntry.getPlainKey();
    }

    @Override
    @JsonIgnore
    public byte[] getPlainKeyBytes(String usage) throws DecoderException {
        WorkKeyEntry workKeyEntry = keys.get(usage);
        if (workKeyEntry == null) {
            return new byte[0];
        }
        // Plain keys here are hex text decoded to bytes, unlike HAWorkKey.
        return HexUtil.hexStr2Byte(workKeyEntry.getPlainKey());
    }

    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        // Choosing and storing the next version in one locked step keeps two concurrent updates
        // from sharing a version: with maxVersion 3 the key goes under "4" and maxVersion becomes
        // 4.
        synchronized (lock) {
            String nextVersion = Integer.toString(maxVersion + 1);

            String cipherKey = rootKey.encrypt(plainKey);
            String mac = new KeyMacBuilder()
                    .withType(TYPE)
                    .withKeyID(keyID)
                    .withUsage(nextVersion)
                    .withKey(cipherKey)
                    .build(rootKey);

            WorkKeyEntry workKeyEntry = new WorkKeyEntry();
            workKeyEntry.setMac(mac);
            workKeyEntry.setKey(cipherKey);
            workKeyEntry.setPlainKey(plainKey);

            keys.put(nextVersion, workKeyEntry);
            maxVersion++;
        }
    }

    @Override
    public KeyEntry toKeyEntry() throws KeyProviderException {
        try {
            Map<String, WorkKeyEntry> workKeyEntries = this.keys;
            BaseSecretKeyEntry keyEntry = new BaseSecretKeyEntry();

            for (Map.Entry<String, WorkKeyEntry> entry : workKeyEntries.entrySet()) {
                // A non-numeric name, a blank plain key or bad hex fails the whole call, so no
                // partial entry is returned.
                Integer version = Integer.parseInt(entry.getKey());
                String plainKey = entry.getValue().getPlainKey();
                if (StringUtils.isBlank(plainKey)) {
                    throw new KeyProviderException("empty work key");
                }
                keyEntry.addSecretKey(version, new SecretKeySpec(HexUtil.hexStr2Byte(plainKey), "AES"));
            }

            return keyEntry;
        } catch (DecoderException e) {
            throw new KeyProviderException("Fail to decode Hex work key", e);
        } catch (NumberFormatException e) {
            throw new KeyProviderException("key version must be number", e);
        }
    }

    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey, String version) throws WorkKeyException {
        synchronized (lock) {
            // The caller picks the version, and an existing entry under it is replaced. maxVersion
            // keeps the highest version, so a later update without version adds a new one.
            String cipherKey = rootKey.encrypt(plainKey);
            String mac = new KeyMacBuilder().withType(TYPE).withKeyID(keyID).withUsage(version).withKey(cipherKey).build(rootKey);

            WorkKeyEntry workKeyEntry = new WorkKeyEntry();
            workKeyEntry.setMac(mac);
            workKeyEntry.setKey(cipherKey);
            workKeyEntry.setPlainKey(plainKey);

            keys.put(version, workKeyEntry);
            // With maxVersion 5, version "3" leaves it at 5 while "9" raises it to 9, so the next
            // plain update uses "10".
            maxVersion = Math.max(maxVersion, Integer.parseInt(version));
        }
    }

    @Override
    public Set<String> getVersion() {
        // Builds a new set of the current names, so later changes to the map do not show in it.
        Set<String> versions = new HashSet<>();
        if (null == keys) {
            return null;
        }
        for (String key : keys.keySet()) {
            versions.add(key);
        }
        return versions;
    }
}
