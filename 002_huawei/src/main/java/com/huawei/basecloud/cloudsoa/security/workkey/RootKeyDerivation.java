/*
 * Produces a RootKey; a failed derivation surfaces as WorkKeyException.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

public interface RootKeyDerivation {
    RootKey derive() throws WorkKeyException;
}
