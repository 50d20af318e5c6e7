/*
 * Stores one encrypted work key with its MAC and, once computed, its decrypted value. calPlainKey
 * verifies the MAC with the root key before decrypting. The plain value is excluded from JSON, so
 * only ciphertext and MAC are written.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

import org.apache.commons.lang3.StringUtils;

public class WorkKeyEntry {

    // 密钥密文
    @JsonProperty(index = 1)
    private String key;

    // 密钥摘要
    @JsonProperty(index = 2)
    private String mac;

    // 密钥明文
    @JsonIgnore
    private String plainKey;

    public WorkKeyEntry(String key, String mac, String plainKey) {
        this.key = key;
        this.mac = mac;
        this.plainKey = plainKey;
    }

    public WorkKeyEntry() {

    }

    /**
     * Copies all three fields, plain key included, into a new entry; a null argument throws
     * NullPointerException.
     */
    public static WorkKeyEntry newKeyEntry(WorkKeyEntry workKeyEntry) {
        WorkKeyEntry newWorkKeyEntry = new WorkKeyEntry();
        newWorkKeyEntry.setKey(workKeyEntry.getKey());
        newWorkKeyEntry.setMac(workKeyEntry.getMac());
        newWorkKeyEntry.setPlainKey(workKeyEntry.getPlainKey());
        return newWorkKeyEntry;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void calPlainKey(RootKey rootKey, String type, String keyID, String usage) throws WorkKeyException {
        // An empty ciphertext is not an error: the entry is left as is, so plainKey keeps its
        // value, which is null after deserialization.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (StringUtils.isEmpty(mac)) {
            throw new WorkKeyException("MAC cannot be null");
        }
        // 校验MAC
        String expectedMac = rootKey.digest2HexStr(type + keyID + usage + this.key);
        // The MAC covers type, key ID, usage and ciphertext concatenated, e.g. "single" + "k1" +
        // "" + ciphertext for a single key with ID k1, so an entry stored under another ID or type
        // yields a different expected MAC.
        if (!mac.equals(expectedMac)) {
            throw new WorkKeyException("invalid mac(" + mac + ")");
        }

        // 计算密钥明文
        this.plainKey = rootKey.decrypt(key);
    }

    public String getPlainKey() {
        return plainKey;
    }

    public void setPlainKey(String plainKey) {
        this.plainKey = plainKey;
    }
}
