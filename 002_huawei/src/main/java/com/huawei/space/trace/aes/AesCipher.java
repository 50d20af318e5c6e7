/*
 * AES-GCM implementation of ICipher with a hex key. Each encryption draws a fresh 12-byte IV and
 * returns hex IV, a colon, then hex ciphertext with the 128-bit tag appended. Failures are logged
 * without detail and returned as an empty string.
 */
package com.huawei.space.trace.aes;

import com.huawei.space.trace.util.SecureRandomUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES-GCM加解密，每次加密使用随机IV，密文格式为"十六进制IV:十六进制密文"
 */
class AesCipher implements ICipher {
    private static final Logger LOG = LoggerFactory.getLogger(AesCipher.class);

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_LENGTH = 128;

    private static final String SEPARATOR = ":";

    @Override
    public String encrypt(String key, String plain) {
        return encrypt(key, plain.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String encrypt(String key, byte[] plain) {
        try {
            // GCM needs a distinct IV for every message under one key; 12 bytes is its standard IV
            // size.
            byte[] iv = new byte[IV_LENGTH];
            SecureRandomUtil.getInstance().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The hex key decodes to the AES key, e.g. 32 hex characters give AES-128; lengths AES
            // rejects fail in init.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decodeHex(key), "AES"),
                new GCMParameterSpec(TAG_LENGTH, iv));
            // doFinal appends the 16-byte tag, so 5 plain bytes give 24 hex IV characters, a colon
            // and 42 hex characters.
            return Hex.encodeHexString(iv) + SEPARATOR + Hex.encodeHexString(cipher.doFinal(plain));
        } catch (GeneralSecurityException | DecoderException | IllegalArgumentException e) {
            LOG.error("aes encrypt failed");
            return "";
        }
    }

    @Override
    public String decrypt(String key, String cipherText) {
        try {
            String[] parts = cipherText.split(SEPARATOR);
            if (parts.length != 2) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Hex.decodeHex(key), "AES"),
                new GCMParameterSpec(TAG_LENGTH, Hex.decodeHex(parts[0])));
            // A wrong key or an altered IV or ciphertext fails the tag check and ends in the
            // catch.
            return new String(cipher.doFinal(Hex.decodeHex(parts[1])), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | DecoderException | RuntimeException e) {
            LOG.error("aes decrypt failed");
            return "";
        }
    }
}
