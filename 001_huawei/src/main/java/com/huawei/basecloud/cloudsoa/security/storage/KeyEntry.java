package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

/**
 * Every stored key entry reports its version, or throws.
 */
public interface KeyEntry {
    // 如果无法获取或者无法校验版本号，则抛出异常
    int getVersion() throws KeyProviderException;
}
