package com.huawei.basecloud.cloudsoa.security.cipher;

/**
 * Key version constants for the cipher package; LEGACY_VERSION is 0.
 */
public final class KeyVersion {

    /*
     * Special key version
     */
    public static final int LEGACY_VERSION = 0;

    // Prevent instantiation
    private KeyVersion() {
    }
}
