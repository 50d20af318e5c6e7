/*
 * Derivation settings read from a Properties object on every call; each falls back to the value of
 * RootKeyDerivePolicy.DEFAULT when its property is absent.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;

import java.util.Optional;
import java.util.Properties;

public class RootKeyBaseDerivePolicy implements RootKeyDerivePolicy {

    public static final String AES_KEY_SIZE_ITEM = "aes.key.byteSize";
    public static final String AES_ALG = "aes.alg";
    public static final String MAC_KEY_SIZE_ITEM = "mac.key.byteSize";
    public static final String ITERATION_COUNT_ITEM = "iteration.count";
    public static final String LEGACY_MACKEY = "legacy.macKey";

    /**
     * Held by reference, so changes made to the Properties after construction show in later calls.
     */
    private Properties properties;

    public RootKeyBaseDerivePolicy(Properties properties) {
        this.properties = properties;
    }

    @Override
    public int getAesKeyByteSize() {
        // A present but non-numeric size or count makes the getter throw NumberFormatException
        // instead of falling back.
        return Optional.ofNullable(properties.getProperty(AES_KEY_SIZE_ITEM))
                .map(Integer::valueOf)
                .orElse(DEFAULT.getAesKeyByteSize());
    }

    @Override
    public int getMacKeyByteSize() {
        return Optional.ofNullable(properties.getProperty(MAC_KEY_SIZE_ITEM))
                .map(Integer::valueOf)
                .orElse(DEFAULT.getMacKeyByteSize());
    }

    @Override
    public CryptoAlg getAesCryptoAlg() {
        String alg = properties.getProperty(AES_ALG);
        if (alg == null) {
            return DEFAULT.getAesCryptoAlg();
        }

        // A name that CryptoAlg does not map is rejected with IllegalArgumentException instead of
        // defaulted.
        return Optional.ofNullable(CryptoAlg.name2Alg(alg))
                .orElseThrow(() -> new IllegalArgumentException("not support root key aes alg " + alg));
    }

    @Override
    public int getIterationCount() {
        return Optional.ofNullable(properties.getProperty(RootKeyBaseDerivePolicy.ITERATION_COUNT_ITEM))
                .map(Integer::valueOf)
                .orElse(DEFAULT.getIterationCount());
    }

    @Override
    public boolean getLegacyMacKey() {
        String legacyMacKey = properties.getProperty(LEGACY_MACKEY);
        // False only when the property is present and is not "true" in any letter case, such as
        // "no" or "FALSE"; absent or "True" gives true.
        if (null != legacyMacKey && !Boolean.valueOf(legacyMacKey)) {
            return false;
        }
        return true;
    }
}
