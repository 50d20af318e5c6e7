/*
 * Holds one work key as a single encrypted entry with its MAC, which Jackson writes as description
 * then keys. calPlainKey checks the MAC and decrypts the entry so the getters can return the plain
 * key. updateKey encrypts a new plain key under a root key and replaces the entry. toKeyEntry
 * turns the hex plain key into an AES secret key.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.SingleSecretKeyEntry;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;

public class SingleWorkKey implements WorkKey {
    /**
     * Serves both as the reported type and as the type part of every MAC input, so stored MACs
     * depend on this value.
     */
    private static final String TYPE = "single";

    @JsonProperty(index = 1)
    private String description;

    @JsonProperty(index = 2)
    private WorkKeyEntry keys;

    public SingleWorkKey() {
        this.keys = new WorkKeyEntry();
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public WorkKeyEntry getKeys() {
        return keys;
    }

    public void setKeys(WorkKeyEntry keys) {
        this.keys = keys;
    }

    @Override
    @JsonIgnore
    public String getType() {
        return TYPE;
    }

    @Override
    @JsonIgnore
    public List<String> getPlainKey() {
        // Returns an empty list, not null, while the plain key has not been computed.
        List<String> result = new ArrayList<String>();
        String key = this.keys.getPlainKey();
        if (key != null) {
            result.add(key);
        }

        return result;
    }

    @Override
    @JsonIgnore
    public String getPlainKey(String usage) {
        // The usage is ignored: a single key answers every usage.
        return this.keys.getPlainKey();
    }

    @Override
    @JsonIgnore
    public byte[] getPlainKeyBytes(String usage) throws DecoderException {
        return HexUtil.hexStr2Byte(this.keys.getPlainKey());
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        // Usage is an empty string, so the MAC input is just type, key ID and ciphertext
        // concatenated.
        this.keys.calPlainKey(rootKey, TYPE, keyID, "");
    }

    /**
     * The new entry already carries the plain key, so the getters work at once without
     * calPlainKey; the previous entry object is replaced, not changed.
     */
    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        // 执行加密操作
        String cipherKey = rootKey.encrypt(plainKey);

        // 重新计算mac
        String mac = new KeyMacBuilder().withType(TYPE).withKeyID(keyID).withKey(cipherKey).build(rootKey);

        // 更新字段
        this.keys = new WorkKeyEntry(cipherKey, mac, plainKey);
    }

    @Override
    public KeyEntry toKeyEntry() throws KeyProviderException {
        String key;
        try {
            key = this.keys.getPlainKey();
            // A missing plain key is reported here instead of building a key, e.g. before
            // calPlainKey succeeds or when the stored ciphertext is empty.
            if (key == null) {
                throw new KeyProviderException("Empty work key");
            }
            SecretKey secretKey = new SecretKeySpec(HexUtil.hexStr2Byte(this.keys.getPlainKey()), "AES");
            return new SingleSecretKeyEntry(secretKey);
        } catch (DecoderException e) {
            throw new KeyProviderException("Fail to decode Hex work key", e);
        }
    }
}
