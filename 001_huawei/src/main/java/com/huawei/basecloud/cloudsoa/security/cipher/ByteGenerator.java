/*
 * Supplies random byte arrays through a one-method interface, with a built-in implementation that
 * fills a new array of the requested length from a SHA1PRNG SecureRandom.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * create random byte array
 */
public interface ByteGenerator {

    /**
     * secure random generator
     */
    ByteGenerator SECURE_RANDOM = new ByteGenerator() {
        @Override
        public byte[] getBytes(int len) throws CipherException {
            try {
                // A new generator is obtained on each call, so no random state is shared between
                // calls.
                SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
                // A length of 0 returns an empty array; a negative length throws
                // NegativeArraySizeException, which is not caught here.
                byte bytes[] = new byte[len];
                sr.nextBytes(bytes);
                return bytes;
            } catch (NoSuchAlgorithmException e) {
                // A missing algorithm is reported as CipherException, keeping the original
                // exception as the cause.
                throw new CipherException("Can not find secure random algo", e);
            }
        }
    };

    byte[] getBytes(int len) throws CipherException;
}
