/*
 * Derives root keys from key material stored under a root key path. load must run first to build
 * the derivation; after that, newRootKey derives a fresh root key on each call, and callers reset
 * it after use.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

public final class RootKeyMgr {
    /**
     * Volatile so that a derivation replaced by a later load is seen by threads calling
     * newRootKey.
     */
    private volatile RootKeyDerivation rootKeyDerivation;

    private CryptoAlg alg;

    public RootKeyMgr() {
    }

    public RootKeyMgr(CryptoAlg alg) {
        this.alg = alg;
    }

    /**
     * 
     * @param rootKeyPath
     *            file path of root key
     * @throws WorkKeyException
     *             when fail to load root key
     */
    public void load(String rootKeyPath) throws WorkKeyException {
        RootKeyStorage keyStorage = FileRootKeyStorage.newInstance(rootKeyPath);
        // A null alg selects the derivation's own default constructor instead of passing an
        // algorithm.
        if (alg == null) {
            this.rootKeyDerivation = new BaseRootKeyDerivation(keyStorage);
        } else {
            this.rootKeyDerivation = new BaseRootKeyDerivation(keyStorage, alg);
        }
    }

    /**
     * 
     * @return 派生根密钥
     * @throws WorkKeyException
     */
    public RootKey newRootKey() throws WorkKeyException {
        if (this.rootKeyDerivation == null) {
            throw new WorkKeyException("root key is not initialized");
        }
        return this.rootKeyDerivation.derive();
    }

}
