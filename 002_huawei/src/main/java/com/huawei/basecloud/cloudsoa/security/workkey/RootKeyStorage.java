package com.huawei.basecloud.cloudsoa.security.workkey;

import java.io.IOException;

/**
 * Source of the raw root key parts and salts; every byte getter can fail with IOException while
 * reading the underlying storage.
 */
public interface RootKeyStorage {
    /**
     * @return cipher key1(c1)
     */
    byte[] getC1() throws IOException;

    /**
     * @return cipher key2(c2)
     */
    byte[] getC2() throws IOException;

    byte[] getC3() throws IOException;

    /**
     * @return salt value for cipher operation
     */
    byte[] getSalt() throws IOException;

    /**
     * @return salt value for mac operation
     */
    byte[] getMacSalt() throws IOException;

    /**
     *
     * @return mac key length in bytes
     */
    @Deprecated
    int getMacKeyByteLength();

    /**
     * @return 派生策略
     */
    RootKeyDerivePolicy getDerivePolicy();
}
