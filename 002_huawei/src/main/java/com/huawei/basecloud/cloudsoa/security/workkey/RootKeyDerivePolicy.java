/*
 * Derivation settings with built-in defaults: 16-byte AES and MAC keys, AES_CBC, legacy MAC key
 * on, 10000 iterations; DEFAULT overrides nothing, so it returns exactly these.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;

public interface RootKeyDerivePolicy {
    default int getAesKeyByteSize() {
        return 16;
    }

    default int getMacKeyByteSize() {
        return 16;
    }

    default CryptoAlg getAesCryptoAlg() {
        return CryptoAlg.AES_CBC;
    }

    default boolean getLegacyMacKey() {
        return true;
    }

    default int getIterationCount() {
        return 10000;
    }

    RootKeyDerivePolicy DEFAULT = new RootKeyDerivePolicy() {
    };
}
