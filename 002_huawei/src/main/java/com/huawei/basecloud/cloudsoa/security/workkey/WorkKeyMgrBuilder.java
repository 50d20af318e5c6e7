/*
 * Assembles a WorkKeyMgr from a root key path, a work key JSON file path and an optional
 * algorithm.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

public class WorkKeyMgrBuilder {
    private String rootKey;

    private String workKey;

    private CryptoAlg alg;

    public WorkKeyMgrBuilder(String rootKey, String workKey, CryptoAlg alg) {
        this.rootKey = rootKey;
        this.workKey = workKey;
        this.alg = alg;
    }

    public WorkKeyMgrBuilder(String rootKey, String workKey) {
        this(rootKey, workKey, null);
    }

    public WorkKeyMgr build() throws WorkKeyException {
        RootKeyMgr rootKeyMgr = new RootKeyMgr(this.alg);
        // The root key must be loaded before deserializer runs, because loading the work keys
        // derives a root key and throws if none is loaded.
        rootKeyMgr.load(rootKey);
        WorkKeyMgr workKeyMgr = new WorkKeyMgr(rootKeyMgr);

        WorkKeyJsonConfig workKeyJsonConfig = new WorkKeyJsonConfig(workKeyMgr, rootKeyMgr);
        workKeyJsonConfig.deserializer(this.workKey);
        return workKeyMgr;
    }
}
