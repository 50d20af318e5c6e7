package com.huawei.basecloud.cloudsoa.security.aes;

import com.huawei.basecloud.cloudsoa.security.codec.Base64Util;
import com.huawei.basecloud.cloudsoa.security.util.AESUtil;
import com.huawei.basecloud.cloudsoa.security.util.ByteUtil;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import java.security.GeneralSecurityException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

/**
 * encrypt/decrypt data using AES
 */
@Deprecated
public class AES {
    /**
     * IV length in bytes. It is also the length of the prefix that decrypt(byte[]) splits off.
     */
    private static final int AES128_BYTE_SIZE = 16;

    private byte[] key;

    /**
     * @param key key
     */
    public AES(byte[] key) {
        // Keeps a copy, so later changes to the caller's array do not change the key used here.
        this.key = ArrayUtils.clone(key);
    }

    /**
     * encrypt password
     *
     * @param plainKey plain key
     * @return cipher key (Base64)
     * @throws GeneralSecurityException failed to encrypt password
     */
    public String encrypt(String plainKey) throws GeneralSecurityException {
        return AESUtil.encrypt(plainKey, key);
    }

    /**
     * encrypt text and encode the cipher text with base64
     *
     * @param plainText plain text
     * @return cipher text (Base64)
     * @throws GeneralSecurityException failed to encrypt
     */
    public String encryptBase64(String plainText) throws GeneralSecurityException {
        // A fresh random IV per call, so the same text and key never give the same output.
        byte[] iv = AESUtil.genSecureRandomByte(AES128_BYTE_SIZE);
        byte[] cipherBytes = AESUtil.encrypt(plainText.getBytes(SystemCharsets.UTF_8), key, iv);
        // Layout is IV then ciphertext, which decryptBase64 expects. A 5-byte text under CBC would
        // give 16 + 16 = 32 bytes, or 44 Base64 characters.
        return Base64Util.encode(ByteUtil.concatenate(iv, cipherBytes));
    }

    /**
     * encrypt byte array
     *
     * @param plainBytes plain bytes
     * @return cipher bytes, first 16 bytes is IV
     * @throws GeneralSecurityException failed to encrypt
     */
    public byte[] encrypt(byte[] plainBytes) throws GeneralSecurityException {
        byte[] iv = AESUtil.genSecureRandomByte(AES128_BYTE_SIZE);
        byte[] cipherBytes = AESUtil.encrypt(plainBytes, key, iv);
        return ByteUtil.concatenate(iv, cipherBytes);
    }

    /**
     * decrypt cipher key (Base64)
     *
     * @param cipherKey cipher key (Base64)
     * @return plain key
     * @throws GeneralSecurityException failed to decrypt password
     */
    public String decrypt(String cipherKey) throws GeneralSecurityException {
        return AESUtil.decrypt(cipherKey, key);
    }

    /**
     * decrypt cipher text
     *
     * @param cipherText cipher text encoded with base64
     * @return plain text
     * @throws GeneralSecurityException failed to decrypt
     */
    public String decryptBase64(String cipherText) throws GeneralSecurityException {
        // The decoded bytes must be IV followed by ciphertext. Input that is too short fails in
        // decrypt(byte[]), not here.
        byte[] allCipherBytes = Base64.decodeBase64(cipherText);
        return new String(decrypt(allCipherBytes), SystemCharsets.UTF_8);
    }

    /**
     * decrypt cipher text
     *
     * @param cipherBytes cipher bytes, first 16 bytes is IV bytes
     * @return plain bytes
     * @throws GeneralSecurityException failed to decrypt
     */
    public byte[] decrypt(byte[] cipherBytes) throws GeneralSecurityException {
        // Also rejects input of exactly 16 bytes: an IV with no ciphertext after it.
        if (cipherBytes == null || cipherBytes.length <= AES128_BYTE_SIZE) {
            throw new GeneralSecurityException("Bad cipher bytes length");
        }

        byte[] iv = new byte[AES128_BYTE_SIZE];
        System.arraycopy(cipherBytes, 0, iv, 0, iv.length);

        // Everything after the first 16 bytes. For a 48-byte input this is 32 bytes of ciphertext.
        byte[] realCipherBytes = new byte[cipherBytes.length - AES128_BYTE_SIZE];
        System.arraycopy(cipherBytes, AES128_BYTE_SIZE, realCipherBytes, 0, realCipherBytes.length);
        return AESUtil.decrypt(realCipherBytes, key, iv);
    }
}
