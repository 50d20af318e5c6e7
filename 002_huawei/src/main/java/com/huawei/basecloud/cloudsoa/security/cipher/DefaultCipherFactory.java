/*
 * Eagerly created singleton CipherFactory whose newCipher passes the transformation and provider
 * name straight to the inherited doNewCipher.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;

import javax.crypto.Cipher;

/**
 * 单例工厂类，用于创建Cipher
 *
 */
public final class DefaultCipherFactory extends AbstractCipherFactory {
    /**
     * Built during class initialisation, so getInstance needs no locking.
     */
    private static final DefaultCipherFactory INSTANCE = new DefaultCipherFactory();

    private DefaultCipherFactory() {
        //单例，构造函数为private
    }

    public static DefaultCipherFactory getInstance() {
        return INSTANCE;
    }

    /**
     * 创建Cipher
     */
    @Override
    public Cipher newCipher(String transformation, String provider) throws CipherException {
        return doNewCipher(transformation, provider);
    }
}
