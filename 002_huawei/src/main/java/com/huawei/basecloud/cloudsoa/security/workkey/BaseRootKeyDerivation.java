package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.cipher.AESCryptor;
import com.huawei.basecloud.cloudsoa.security.cipher.CipherTextCodec;
import com.huawei.basecloud.cloudsoa.security.cipher.CryptoAlg;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.util.HmacUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Derives the root key from the components of a {@link RootKeyStorage}: C1, C2 and C3 are XORed
 * into the key material, from which PBKDF2 (HMAC-SHA256) derives the AES key with the salt and the
 * MAC key with the MAC salt. Key sizes, AES algorithm and iteration count come from the derive
 * policy; while the policy keeps the legacy MAC key, the MAC key length is the storage's own.
 */
public class BaseRootKeyDerivation implements RootKeyDerivation {
    private final RootKeyStorage keyStorage;

    /**
     * Null leaves the choice to the derive policy.
     */
    private final CryptoAlg alg;

    public BaseRootKeyDerivation(RootKeyStorage keyStorage) {
        this(keyStorage, null);
    }

    public BaseRootKeyDerivation(RootKeyStorage keyStorage, CryptoAlg alg) {
        this.keyStorage = keyStorage;
        this.alg = alg;
    }

    @Override
    @SuppressWarnings("deprecation")
    public RootKey derive() throws WorkKeyException {
        RootKeyDerivePolicy policy = keyStorage.getDerivePolicy();
        try {
            byte[] material = xor(keyStorage.getC1(), keyStorage.getC2(), keyStorage.getC3());
            int macKeyByteSize = policy.getLegacyMacKey()
                    ? keyStorage.getMacKeyByteLength() : policy.getMacKeyByteSize();
            byte[] aesKey = pbkdf2(material, keyStorage.getSalt(), policy.getIterationCount(),
                    policy.getAesKeyByteSize());
            byte[] macKey = pbkdf2(material, keyStorage.getMacSalt(), policy.getIterationCount(), macKeyByteSize);
            return new BaseRootKey(alg == null ? policy.getAesCryptoAlg() : alg, aesKey, macKey);
        } catch (IOException e) {
            throw new WorkKeyException("fail to read root key components", e);
        }
    }

    /**
     * XOR over the length of the shortest component.
     */
    private static byte[] xor(byte[]... components) {
        int length = Integer.MAX_VALUE;
        for (byte[] component : components) {
            length = Math.min(length, component.length);
        }
        byte[] result = new byte[length];
        for (byte[] component : components) {
            for (int i = 0; i < length; i++) {
                result[i] ^= component[i];
            }
        }
        return result;
    }

    private static byte[] pbkdf2(byte[] material, byte[] salt, int iterationCount, int byteSize) {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(material, salt, iterationCount);
        return ((KeyParameter) generator.generateDerivedParameters(byteSize * 8)).getKey();
    }

    /**
     * Work keys are encrypted with the library's AES as hex "IV:cipher" text, and their MACs are
     * HMAC-SHA256 in upper-case hex.
     */
    private static final class BaseRootKey implements RootKey {
        private final CryptoAlg alg;

        private final byte[] aesKey;

        private final byte[] macKey;

        private BaseRootKey(CryptoAlg alg, byte[] aesKey, byte[] macKey) {
            this.alg = alg;
            this.aesKey = aesKey;
            this.macKey = macKey;
        }

        @Override
        public void reset() {
            Arrays.fill(aesKey, (byte) 0);
            Arrays.fill(macKey, (byte) 0);
        }

        @Override
        public String decrypt(String cipherText) throws WorkKeyException {
            try {
                return newCryptor().decrypt().fromHex(cipherText).toRawString();
            } catch (CipherException e) {
                throw new WorkKeyException("fail to decrypt work key", e);
            }
        }

        @Override
        public String encrypt(String plainText) throws WorkKeyException {
            try {
                return newCryptor().encrypt().from(plainText).toHex();
            } catch (CipherException e) {
                throw new WorkKeyException("fail to encrypt work key", e);
            }
        }

        @Override
        public String digest2HexStr(String data) throws WorkKeyException {
            try {
                return HmacUtil.digest2HexStr(data, macKey);
            } catch (GeneralSecurityException e) {
                throw new WorkKeyException("fail to cal the mac of work key", e);
            }
        }

        private AESCryptor newCryptor() throws CipherException {
            return new AESCryptor.Builder().withAlg(alg)
                    .withKey(aesKey)
                    .withLegacyCipherTextCodec(CipherTextCodec.WITH_SEP)
                    .build();
        }
    }
}
