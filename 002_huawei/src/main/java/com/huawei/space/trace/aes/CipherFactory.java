/*
 * Eager singleton handing out one shared AesCipher; CryptType holds only AES, and getCrypto
 * returns that same instance whatever type it is given.
 */
package com.huawei.space.trace.aes;

/**
 * 加解密算法工厂
 */
public final class CipherFactory {
    private static final CipherFactory INSTANCE = new CipherFactory();

    /**
     * Created once at class load and shared by every caller.
     */
    private static final ICipher AES_CIPHER = new AesCipher();

    /**
     * 加解密算法类型
     */
    public enum CryptType {
        /**
         * AES
         */
        AES
    }

    private CipherFactory() {
    }

    public static CipherFactory getInstance() {
        return INSTANCE;
    }

    /**
     * 获取加解密算法
     *
     * @param cryptType 算法类型
     * @return ICipher
     */
    public ICipher getCrypto(CryptType cryptType) {
        return AES_CIPHER;
    }
}
