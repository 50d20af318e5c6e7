package com.huawei.basecloud.cloudsoa.security.storage;

import java.security.KeyPair;

/**
 * Returns the key pair stored under the given version.
 */
public interface KeyPairEntry extends KeyEntry {
    KeyPair getKeyPair(int version);
}
