package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

/**
 * KeyStorage calls load before registering a provider under getName.
 */
public interface KeyProvider {
    KeyEntry getKey(KeyLabel label) throws KeyProviderException;

    void load() throws KeyProviderException;

    void destroy();

    String getName();
}
