package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * work key manage
 */
public class WorkKeyMgr {
    /**
     * work key map
     */
    private volatile ConcurrentMap<String, WorkKey> workKeys;

    /**
     * root key manage object
     */
    private final RootKeyMgr rootKeyMgr;

    /**
     * WorkKeyMgr constructor
     *
     * @param rootKeyMgr root key manage object
     */
    public WorkKeyMgr(RootKeyMgr rootKeyMgr) {
        this.rootKeyMgr = rootKeyMgr;
        this.workKeys = new ConcurrentHashMap<String, WorkKey>();
    }

    /**
     * set work key map
     *
     * @param workKeys work key map
     */
    public void setWorkKeys(ConcurrentMap<String, WorkKey> workKeys) {
        // Swaps the whole map in one volatile write, so readers see the old map or the fully built
        // new one, never a partial load.
        this.workKeys = workKeys;
    }

    /**
     * get work key map
     *
     * @return work key map
     */
    public ConcurrentMap<String, WorkKey> getWorkKeys() {
        // Returns the live map, not a copy. Callers that keep it will not see a later setWorkKeys.
        return workKeys;
    }

    /**
     * new one work key
     *
     * @param type key type
     * @param keyID key ID
     * @param description key description
     * @throws WorkKeyException  work key exception
     */
    public void createWorkKey(String type, String keyID, String description) throws WorkKeyException {
        WorkKey workKey = WorkKeyBuilders.newWorkKey(type, keyID, description);
        if (workKey == null) {
            throw new WorkKeyException("create work key ID(" + keyID + ") failed");
        }
        // putIfAbsent makes check-and-insert atomic, so two concurrent creates with one ID cannot
        // both succeed. The key already stored is kept.
        WorkKey existing = workKeys.putIfAbsent(keyID, workKey);
        if (existing != null) {
            throw new WorkKeyException("duplicate work key ID(" + keyID + ")");
        }
    }

    /**
     * get work key
     *
     * @param keyID key ID
     * @return work key object
     * @throws WorkKeyException work key exception
     */
    public WorkKey getWorkKey(String keyID) throws WorkKeyException {
        WorkKey workKey = workKeys.get(keyID);
        if (workKey == null) {
            throw new WorkKeyException("Invalid key ID(" + keyID + ")");
        }
        return workKey;
    }

    /**
     * update work key
     *
     * @param keyID key ID
     * @param plainKey plain key
     * @throws WorkKeyException  work key exception
     */
    public void updateKey(String keyID, String plainKey) throws WorkKeyException {
        WorkKey workKey = getWorkKey(keyID);
        // The root key exists only for this update and is reset even if the update throws.
        RootKey rootKey = rootKeyMgr.newRootKey();
        try {
            workKey.updateKey(rootKey, keyID, plainKey);
        } finally {
            rootKey.reset();
        }
    }

    /**
     * get work key
     *
     * @param keyID key ID
     * @return key value
     */
    public List<String> getKey(String keyID) {
        // An unknown ID gives an empty list, unlike getWorkKey, which throws.
        WorkKey workKey = workKeys.get(keyID);
        if (workKey == null) {
            return new ArrayList<String>();
        }
        return workKey.getPlainKey();
    }

    /**
     * get work key
     *
     * @param keyID key ID
     * @param keyLabel key label
     * @return key value
     */
    public String getKey(String keyID, String keyLabel) {
        // An unknown ID gives null here.
        WorkKey workKey = workKeys.get(keyID);
        if (workKey == null) {
            return null;
        }
        return workKey.getPlainKey(keyLabel);
    }

}
