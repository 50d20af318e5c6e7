package com.huawei.basecloud.cloudsoa.security.workkey;

import com.alibaba.fastjson.annotation.JSONField;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

import org.apache.commons.lang3.StringUtils;

/**
 * 对于一个工作密钥组件的包装.
 *
 */
public class WorkKeyEntry {

    @JSONField(ordinal = 1)
    private String key;

    @JSONField(ordinal = 2)
    private String mac;

    /**
     * Never serialized, so after loading it stays null until calPlainKey verifies the entry and
     * decrypts it.
     */
    @JSONField(serialize = false, deserialize = false)
    private String plainKey;

    public WorkKeyEntry(String key, String mac, String plainKey) {
        this.key = key;
        this.mac = mac;
        this.plainKey = plainKey;
    }

    public WorkKeyEntry() {

    }

    /**
     * Copies all three fields. HAWorkKey then overwrites the MAC for the standby usage.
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

    /**
     * 工作密钥验证.
     *
     * @param rootKey 根密钥
     * @param type    工作密钥类型
     * @param keyID   密钥ID
     * @param usage   密钥用途
     * @throws WorkKeyException 如果密钥不为空，校验未通过;否则为解密密钥失败
     */
    public void calPlainKey(RootKey rootKey, String type, String keyID, String usage) throws
            WorkKeyException {
        // An empty key means there is nothing to verify, and plainKey is left unchanged.
        if (StringUtils.isEmpty(key)) {
            return;
        }

        if (StringUtils.isEmpty(mac)) {
            throw new WorkKeyException("MAC cannot be null");
        }

        // The MAC input is type, keyID, usage and ciphertext concatenated, e.g. "HA", the key ID,
        // "primary" and the stored key. Changing any part invalidates stored MACs.
        String exceptMac = rootKey.digest2HexStr(type + keyID + usage + key);
        if (!mac.equals(exceptMac)) {
            throw new WorkKeyException("invalid mac(" + mac + ")");
        }
        // Decryption runs only after the MAC matches.
        plainKey = rootKey.decrypt(key);
    }

    public String getPlainKey() {
        return plainKey;
    }

    public void setPlainKey(String plainKey) {
        this.plainKey = plainKey;
    }
}
