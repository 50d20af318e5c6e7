package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

/**
 * Manager class for {@link RootKey}, manages RootKey loading and RootKey deriving.
 *
 */
public final class RootKeyMgr {

    /**
     * Volatile, so a derivation set by load on one thread is seen by newRootKey on other threads.
     */
    private volatile RootKeyDerivation rootKeyDerivation;

    private CryptoAlg alg;

    public RootKeyMgr() {
        // Defaults to AES_CBC.
        this(CryptoAlg.AES_CBC);
    }

    /**
     * Constructor for {@code RootKeyMgr}, using the given algorithm.
     *
     * @param   alg     the cryptographic algorithm the RootKeys use
     */
    public RootKeyMgr(CryptoAlg alg) {
        this.alg = alg;
    }

    /**
     * Loads the RootKey components from the given path.
     *
     * @param   rootKeyPath the path where the components are stored
     * @throws  WorkKeyException if the root key path is not valid
     */
    public void load(String rootKeyPath) throws WorkKeyException {
        // If no layout is found, the exception propagates and any earlier derivation stays in
        // place.
        RootKeyStorage keyStorage = FileRootKeyStorage.newInstance(rootKeyPath);
        rootKeyDerivation = new BaseRootKeyDerivation(keyStorage, alg);
    }

    /**
     * Creates a new {@code RootKey} from loaded root key components.
     *
     * @return                  a new {@code RootKey}
     * @throws  WorkKeyException    if root key has not been initialized or derivation fails
     */
    public RootKey newRootKey() throws WorkKeyException {
        // Fails here if called before a successful load. Each call derives a new RootKey.
        if (rootKeyDerivation == null) {
            throw new WorkKeyException("root key is not initialized");
        }

        return rootKeyDerivation.derive();
    }
}
