package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

/**
 * work key build
 */
public class WorkKeyMgrBuilder {
    /**
     * root key
     */
    private String rootKey;

    /**
     * work key
     */
    private String workKey;

    /**
     * crypto algorithm
     */
    private CryptoAlg alg;

    /**
     * WorkKeyMgrBuilder constructor
     *
     * @param rookKey root key
     * @param workKey work key
     * @param alg crypto algorithm
     */
    public WorkKeyMgrBuilder(String rookKey, String workKey, CryptoAlg alg) {
        this.rootKey = rookKey;
        this.workKey = workKey;
        this.alg = alg;
    }

    /**
     * WorkKeyMgrBuilder constructor
     *
     * @param rookKey root key
     * @param workKey work key
     */
    public WorkKeyMgrBuilder(String rookKey, String workKey) {
        // AES_CBC is used when no algorithm is given.
        this(rookKey, workKey, CryptoAlg.AES_CBC);
    }

    /**
     * build work key object
     *
     * @return work key object
     * @throws WorkKeyException work key exception
     */
    public WorkKeyMgr build() throws WorkKeyException {
        RootKeyMgr rootKeyMgr = new RootKeyMgr(this.alg);
        // The root key must be loaded before the work keys, because deserializing derives every
        // plain key from it.
        rootKeyMgr.load(this.rootKey);

        WorkKeyMgr workKeyMgr = new WorkKeyMgr(rootKeyMgr);

        WorkKeyJsonConfig workKeyJsonConfig = new WorkKeyJsonConfig(workKeyMgr, rootKeyMgr);

        // Any load failure propagates, so a partly loaded manager is never returned.
        workKeyJsonConfig.deserializer(this.workKey);

        return workKeyMgr;
    }

}
