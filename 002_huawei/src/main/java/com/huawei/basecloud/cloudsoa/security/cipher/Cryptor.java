package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;

/**
 * 字符串加解密方法
 */
public interface Cryptor {

    /**
     * 加密
     */
    EncryptHandler encrypt() throws CipherException;

    /**
     * 加密（指定密钥版本）
     */
    EncryptHandler encrypt(int keyVersion) throws CipherException;

    /**
     * 解密
     */
    DecryptHandler decrypt() throws CipherException;

    /**
     * 解密（指定密钥版本）
     */
    DecryptHandler decrypt(int keyVersion) throws CipherException;
}
