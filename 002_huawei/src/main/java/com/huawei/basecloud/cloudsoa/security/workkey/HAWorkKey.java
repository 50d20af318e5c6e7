/*
 * Keeps at most two work-key entries, under the usages primary and standby, and turns them into
 * key material. Entries come from setKeys, which accepts only those two names, or from updateKey,
 * which encrypts a new plain key as primary and demotes the previous primary to standby.
 * calPlainKey has each entry compute its plain key from the root key; the getters and toKeyEntry
 * then read those plain keys as UTF-8 text. updateKey replaces the map as a whole instead of
 * editing it.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.BaseHmacKeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.lang3.StringUtils;

public class HAWorkKey implements WorkKey {
    public static final String PRIMARY = "primary";
    public static final String STANDBY = "standby";

    private static final String TYPE = "HA";
    private static final String[] HA_USAGES = new String[]{PRIMARY, STANDBY};
    /**
     * Makes updateKey's read of the old primary and its swap of the map one step, so two
     * concurrent rotations cannot both demote the same primary.
     */
    private final Object lock = new Object();

    @JsonProperty(index = 1)
    private String description;

    @JsonProperty(index = 2)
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

    public void setKeys(Map<String, WorkKeyEntry> keys) throws WorkKeyException {
        // One name other than primary or standby rejects the whole map and leaves the current keys
        // in place; an empty map is accepted.
        for (String usage : keys.keySet()) {
            if (isValidUsage(usage)) {
                continue;
            }
            throw new WorkKeyException("The name of keys in HA workkey should be primary or standby");
        }
        this.keys = keys;
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        for (Map.Entry<String, WorkKeyEntry> entry : keys.entrySet()) {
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
        // Primary comes first; absent slots and entries whose plain key is null are skipped, so
        // the list holds zero to two items.
        for (String usage : HA_USAGES) {
            String key = getPlainKey(usage);
            if (key != null) {
                result.add(key);
            }
        }
        return result;
    }

    @Override
    @JsonIgnore
    public String getPlainKey(String usage) {
        WorkKeyEntry key = keys.get(usage);
        if (key == null) {
            return null;
        }
        return key.getPlainKey();
    }

    @Override
    @JsonIgnore
    public byte[] getPlainKeyBytes(String usage) throws DecoderException {
        WorkKeyEntry key = keys.get(usage);
        if (key == null) {
            return new byte[0];
        }
        // Unlike HA2WorkKey, this returns the UTF-8 bytes of the plain key text without hex
        // decoding.
        return key.getPlainKey().getBytes(SystemCharsets.UTF_8);
    }

    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        String cipherKey = rootKey.encrypt(plainKey);
        String mac = new KeyMacBuilder()
                .withType(TYPE)
                .withKeyID(keyID)
                .withUsage(PRIMARY)
                .withKey(cipherKey)
                .build(rootKey);

        WorkKeyEntry primaryEntry = new WorkKeyEntry(cipherKey, mac, plainKey);

        Map<String, WorkKeyEntry> newKeys = new HashMap<>();
        newKeys.put(PRIMARY, primaryEntry);

        // The previous standby is discarded: {primary: A, standby: B} updated with C becomes
        // {primary: C, standby: A}, and with no old primary only C remains.
        synchronized (lock) {
            WorkKeyEntry oldPrimaryEntry = keys.get(PRIMARY);
            if (oldPrimaryEntry != null) {
                WorkKeyEntry standbyEntry = WorkKeyEntry.newKeyEntry(oldPrimaryEntry);

                // The demoted entry keeps the old cipher text but needs a new MAC, because the
                // usage name is part of the MAC input.
                mac = new KeyMacBuilder()
                        .withType(TYPE)
                        .withKeyID(keyID)
                        .withUsage(STANDBY)
                        .withKey(oldPrimaryEntry.getKey())
                        .build(rootKey);
                standbyEntry.setMac(mac);

                newKeys.put(STANDBY, standbyEntry);
            }
            keys = newKeys;
        }
    }

    @Override
    public KeyEntry toKeyEntry() throws KeyProviderException {
        // Reads the field once so both lookups use the same map even if updateKey swaps it
        // meanwhile.
        Map<String, WorkKeyEntry> workKeyEntries = this.keys;
        SecretKey primaryKey = Optional.ofNullable(workKeyEntries.get(PRIMARY))
                .map(WorkKeyEntry::getPlainKey)
                .filter(StringUtils::isNotBlank)
                .map(plainKey -> new SecretKeySpec(plainKey.getBytes(SystemCharsets.UTF_8), "AES"))
                .orElseThrow(() -> new KeyProviderException("primary key is missed in Hmac work key"));

        SecretKey standbyKey = Optional.ofNullable(workKeyEntries.get(STANDBY))
                .map(WorkKeyEntry::getPlainKey)
                .filter(StringUtils::isNotBlank)
                .map(plainKey -> new SecretKeySpec(plainKey.getBytes(SystemCharsets.UTF_8), "AES"))
                .orElse(null);

        return new BaseHmacKeyEntry(primaryKey, standbyKey);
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
