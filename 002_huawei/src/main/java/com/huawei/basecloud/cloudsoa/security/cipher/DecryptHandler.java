package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;

/**
 * 解密操作类
 *
 */
public interface DecryptHandler {
    /**
     * 从字节数组读取密文
     */
    DecryptHandler from(byte[] cipherBytes) throws CipherException;

    /**
     * 从Base64字符串读取密文
     */
    DecryptHandler fromBase64(String cipherText) throws CipherException;

    /**
     * 从十六进制字符串读取密文
     */
    DecryptHandler fromHex(String cipherText) throws CipherException;

    /**
     * 获取明文字节
     */
    byte[] to() throws CipherException;

    /**
     * 获取Base64格式的明文字节
     */
    String toBase64() throws CipherException;

    /**
     * 获取十六进制格式的明文字节
     */
    String toHex() throws CipherException;

    /**
     * 获取明文字符串
     */
    String toRawString() throws CipherException;
}
