/*
 * Supplies key entries for a key label by looking up a work key held by a work key manager that is
 * built from a root key and a work key file. load() must run first. It builds a root key manager,
 * using the given algorithm or the manager's default when none was given, and loads the root key.
 * It then fills a fresh work key manager from the file and only then publishes it, so callers see
 * either no manager or a fully filled one. getKey and getHmacKey refuse to work before that and
 * wrap work key failures in KeyProviderException.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.HmacKeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntryType;
import com.huawei.basecloud.cloudsoa.security.storage.KeyLabel;
import com.huawei.basecloud.cloudsoa.security.storage.KeyProvider;

/**
 * 使用本地工作密钥的存储器工具
 * <p>
 *
 */
public class WorkKeyProvider implements KeyProvider {
    private static final String PROVIDER = "local";

    /**
     * Stays null until a load completes; a load that throws leaves the previous value in place.
     */
    private volatile WorkKeyMgr workKeyMgr;

    private CryptoAlg alg;

    private String rootKey;

    private String workKeyFile;

    public WorkKeyProvider(String rootKey, String workKeyFile, CryptoAlg alg) {
        this.rootKey = rootKey;
        this.workKeyFile = workKeyFile;
        this.alg = alg;
    }

    /**
     * Leaves alg null, so load falls back to the RootKeyMgr no-argument constructor.
     */
    public WorkKeyProvider(String rootKey, String workKeyFile) {
        this.rootKey = rootKey;
        this.workKeyFile = workKeyFile;
    }

    @Override
    public KeyEntry getKey(KeyLabel keyLabel) throws KeyProviderException {
        try {
            if (this.workKeyMgr == null) {
                throw new KeyProviderException("work key provider was not loaded");
            }
            String workKeyId = keyLabel.getId();
            WorkKey workKey = workKeyMgr.getWorkKey(workKeyId);
            return workKey.toKeyEntry();
        } catch (WorkKeyException e) {
            throw new KeyProviderException("Fail to get work key", e);
        }
    }

    @Override
    public HmacKeyEntry getHmacKey(KeyLabel keyLabel) throws KeyProviderException {
        try {
            if (this.workKeyMgr == null) {
                throw new KeyProviderException("work key provider was not loaded");
            }
            String workKeyId = keyLabel.getId();
            WorkKey workKey = workKeyMgr.getWorkKey(workKeyId);
            KeyEntry keyEntry = workKey.toKeyEntry();
            // The type check comes before the cast, so a non-HMAC work key gives a
            // KeyProviderException instead of a ClassCastException.
            if (keyEntry.getType() != KeyEntryType.HA_HMAC) {
                throw new KeyProviderException("Invalid work key type");
            }
            return (HmacKeyEntry) keyEntry;
        } catch (WorkKeyException e) {
            throw new KeyProviderException("Fail to get work key", e);
        }
    }

    @Override
    public void load() throws KeyProviderException {
        try {
            RootKeyMgr rootKeyMgr = alg == null ? new RootKeyMgr() : new RootKeyMgr(alg);
            rootKeyMgr.load(rootKey);

            WorkKeyMgr temp = new WorkKeyMgr(rootKeyMgr);
            WorkKeyJsonConfig workKeyJsonConfig = new WorkKeyJsonConfig(temp, rootKeyMgr);
            workKeyJsonConfig.deserializer(workKeyFile);

            // Assigned last, after deserialization succeeded, so a half-filled manager is never
            // visible through the volatile field.
            this.workKeyMgr = temp;
        } catch (WorkKeyException e) {
            throw new KeyProviderException("Fail to load work key", e);
        }
    }

    @Override
    public void destroy() {
        // nothing todo
    }

    @Override
    public String getName() {
        // Every instance reports the same name, "local".
        return PROVIDER;
    }
}
