/*
 * Root key operations used by work keys: string encryption and decryption, and a hex digest used
 * for key MACs.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

public interface RootKey {
    void reset();

    String decrypt(String cipherText) throws WorkKeyException;

    String encrypt(String plainText) throws WorkKeyException;

    String digest2HexStr(String data) throws WorkKeyException;
}
