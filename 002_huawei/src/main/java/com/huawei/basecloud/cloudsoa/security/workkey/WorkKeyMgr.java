/*
 * Keeps the decrypted work keys in a concurrent map keyed by key ID and serves create, lookup and
 * update requests against it. Creation goes through WorkKeyBuilders and relies on putIfAbsent to
 * reject duplicate IDs. Each update derives a root key from the RootKeyMgr and resets it
 * afterwards. setWorkKeys replaces the whole map, which is how JSON loading installs keys.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.lang3.StringUtils;

/**
 * 工作密钥管理
 */
public class WorkKeyMgr {
    /**
     * 采用ConcurrentMap<String, WorkKey>的数据结构存放解析出来的工作密钥具有线程安全的特点<br>
     * 工作密钥支持依赖注入的场景, 同时也需要保证线程安全<br>
     * 1. 根密钥重新加载, 重新构造<br>
     * 2. 依赖注入的工作密钥格式转换, 重新构造
     */
    private volatile ConcurrentMap<String, WorkKey> workKeys;

    private final RootKeyMgr rootKeyMgr;

    public WorkKeyMgr(RootKeyMgr rootKeyMgr) {
        this.rootKeyMgr = rootKeyMgr;
        this.workKeys = new ConcurrentHashMap<String, WorkKey>();
    }

    /**
     * Replaces the map reference as a whole; readers already holding the previous map keep using
     * it.
     */
    public void setWorkKeys(ConcurrentMap<String, WorkKey> workKeys) {
        this.workKeys = workKeys;
    }

    public ConcurrentMap<String, WorkKey> getWorkKeys() {
        return this.workKeys;
    }

    public void createWorkKey(String type, String keyID, String description) throws WorkKeyException {
        WorkKey workKey = WorkKeyBuilders.newWorkKey(type, keyID, description);
        if (workKey == null) {
            throw new WorkKeyException("create work key ID(" + keyID + ") failed");
        }
        // putIfAbsent makes the duplicate check and the insert one atomic step, so two concurrent
        // creators of the same ID cannot both succeed.
        WorkKey existing = this.workKeys.putIfAbsent(keyID, workKey);
        if (existing != null) {
            throw new WorkKeyException("duplicate work key ID(" + keyID + ")");
        }
    }

    public void createWorkKey(String type, String keyID, String description, String version)
            throws WorkKeyException {
        WorkKey workKey = WorkKeyBuilders.newWorkKey(type, keyID, description);

        if (workKey == null) {
            throw new WorkKeyException("create work key ID(" + keyID + ") failed");
        }
        // 可以存在两个version工作密钥
        if (workKey instanceof MultiWorkKey) {
            WorkKey existing = this.workKeys.putIfAbsent(keyID, workKey);
            // When the existing entry is already a MultiWorkKey it is kept, and the newly built
            // key is discarded.
            if (existing != null && !(this.workKeys.get(keyID) instanceof MultiWorkKey)) {
                throw new WorkKeyException("duplicate work key ID(" + keyID + ")");
            }
            if (existing != null) {
                Set<String> versions = existing.getVersion();
                // A null version set counts as no versions, so no duplicate is reported. When the
                // version is new, nothing is stored here and the existing key is left unchanged.
                if (null != versions && versions.contains(version)) {
                    throw new WorkKeyException("duplicate work key version(" + version + ")");
                }
            }
        } else {
            WorkKey existing = this.workKeys.putIfAbsent(keyID, workKey);
            if (existing != null) {
                throw new WorkKeyException("duplicate work key ID(" + keyID + ")");
            }
        }
    }

    public WorkKey getWorkKey(String keyID) throws WorkKeyException {
        WorkKey workKey = this.workKeys.get(keyID);
        if (workKey == null) {
            throw new WorkKeyException("Invalid key ID(" + keyID + ")");
        }
        return workKey;
    }

    public void updateKey(String keyID, String plainKey) throws WorkKeyException {
        // getWorkKey runs before a root key is derived, so an unknown ID throws without deriving
        // one.
        WorkKey workKey = getWorkKey(keyID);
        RootKey rootKey = this.rootKeyMgr.newRootKey();
        try {
            workKey.updateKey(rootKey, keyID, plainKey);
        } finally {
            // reset runs even when the update throws.
            rootKey.reset();
        }
    }

    /**
     * An unknown ID gives an empty list rather than an exception, unlike getWorkKey.
     */
    public List<String> getKey(String keyID) {
        WorkKey workKey = this.workKeys.get(keyID);
        if (workKey == null) {
            return new ArrayList<String>();
        } else {
            return workKey.getPlainKey();
        }
    }

    public String getKey(String keyID, String usage) {
        WorkKey workKey = this.workKeys.get(keyID);
        if (workKey == null) {
            return null;
        } else {
            return workKey.getPlainKey(usage);
        }
    }

    /**
     * An unknown ID gives an empty array; hex decoding errors from the work key propagate as
     * DecoderException.
     */
    public byte[] getKeyBytes(String keyID, String usage) throws DecoderException {
        WorkKey workKey = this.workKeys.get(keyID);
        if (workKey == null) {
            return new byte[0];
        }
        return workKey.getPlainKeyBytes(usage);
    }

    public void updateKey(String keyID, String plainKey, String version) throws WorkKeyException {
        WorkKey workKey = getWorkKey(keyID);
        RootKey rootKey = this.rootKeyMgr.newRootKey();

        try {
            // Only a MultiWorkKey with a non-empty version takes the versioned path; any other
            // key, or an empty version, uses the unversioned update.
            if (workKey instanceof MultiWorkKey && !StringUtils.isEmpty(version)) {
                workKey.updateKey(rootKey, keyID, plainKey, version);
            } else {
                workKey.updateKey(rootKey, keyID, plainKey);
            }
        } finally {
            rootKey.reset();
        }
    }
}
