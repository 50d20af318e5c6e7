package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

import javax.crypto.SecretKey;

/**
 * Returns the secret key for the given version, or throws.
 */
public interface SecretKeyEntry extends KeyEntry {
    SecretKey getSecretKey(int version) throws KeyProviderException;
}
