package com.huawei.basecloud.cloudsoa.security.workkey;

import com.alibaba.fastjson.annotation.JSONField;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个工作密钥.
 *
 */
public class SingleWorkKey implements WorkKey {

    private static final String TYPE = "single";

    @JSONField(ordinal = 1)
    private String description;

    /**
     * Serialized as "keys", the same field name the HA and multi keys use, though here it holds a
     * single entry.
     */
    @JSONField(ordinal = 2, name = "keys")
    private volatile WorkKeyEntry workKeyEntry = new WorkKeyEntry();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public WorkKeyEntry getWorkKeyEntry() {
        return workKeyEntry;
    }

    public void setWorkKeyEntry(WorkKeyEntry workKeyEntry) {
        this.workKeyEntry = workKeyEntry;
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
        String key = workKeyEntry.getPlainKey();
        if (key != null) {
            result.add(key);
        }
        return result;
    }

    @Override
    @JSONField(serialize = false)
    public String getPlainKey(String usage) {
        // usage is ignored, and the single entry is returned for any value.
        return workKeyEntry.getPlainKey();
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        // Verification uses an empty usage. updateKey builds its MAC without setting a usage, and
        // the two must agree or stored entries fail verification.
        workKeyEntry.calPlainKey(rootKey, TYPE, keyID, "");
    }

    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        String cipherKey = rootKey.encrypt(plainKey);
        String mac = new KeyMacBuilder()
                .withType(TYPE)
                .withKeyID(keyID)
                .withKey(cipherKey).build(rootKey);

        WorkKeyEntry newWorkKeyEntry = new WorkKeyEntry(cipherKey, mac, plainKey);

        // A new entry replaces the volatile field instead of mutating the old one, so readers
        // always see a complete entry.
        workKeyEntry = newWorkKeyEntry;
    }
}
