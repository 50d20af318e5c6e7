package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry;

import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptor for AES
 */
public final class AESCryptor implements Cryptor {

    private SecretKeyEntry secretKeyEntry;
    private ByteGenerator ivGenerator;
    private CryptoAlg cryptoAlg;
    private CipherTextCodec legacyCipherTextCodec;
    private CipherFactory cipherFactory;

    private AESCryptor() {
    }

    @Override
    public EncryptHandler encrypt() throws CipherException {
        try {
            // Uses the entry's current version. A raw-byte key always reports 0, so it always
            // takes the legacy codec.
            int version = secretKeyEntry.getVersion();
            Key key = secretKeyEntry.getSecretKey(version);
            return doEncrypt(key, version, getCipherTextCodec(version));
        } catch (KeyProviderException e) {
            throw new CipherException("Fail to encrypt", e);
        }
    }

    @Override
    public EncryptHandler encrypt(int version) throws CipherException {
        try {
            Key key = secretKeyEntry.getSecretKey(version);
            // Always uses the legacy codec, whatever the version, unlike encrypt().
            return doEncrypt(key, version, legacyCipherTextCodec);
        } catch (KeyProviderException e) {
            throw new CipherException("Fail to encrypt", e);
        }
    }

    /**
     * Version 0 is the legacy format and needs the configured codec. Any other version is written
     * with a header.
     */
    private CipherTextCodec getCipherTextCodec(int version) throws CipherException {
        if (version == 0) {
            // Only null if the builder was given null.
            if (legacyCipherTextCodec == null) {
                throw new CipherException("Empty cipher text codec for legacy key version");
            }
            return legacyCipherTextCodec;
        }

        return CipherTextCodec.WITH_HEAD;
    }

    private DefaultEncryptHandler doEncrypt(Key key, int version, CipherTextCodec cipherTextCodec)
            throws CipherException {
        // If the IV looks like a cipher header, it is drawn again. A headerless ciphertext that
        // starts with the IV could otherwise be read as headed. Only one redraw is made, and the
        // second IV is not checked.
        byte[] iv = ivGenerator.getBytes(cryptoAlg.getIvLen());
        if (CipherHeader.isCipherHeader(iv)) {
            iv = ivGenerator.getBytes(cryptoAlg.getIvLen());
        }
        CipherText cipherText = new CipherText();
        cipherText.setAlgId(cryptoAlg);
        cipherText.setIvBytes(iv);
        cipherText.setKeyVersion(version);

        if (cryptoAlg == CryptoAlg.AES_GCM) {
            // GCM takes a 128-bit authentication tag. Every other algorithm gets a plain IV spec.
            return new DefaultEncryptHandler(cipherFactory, key, cipherText, cipherTextCodec, new GCMParameterSpec(128, iv));
        } else {
            return new DefaultEncryptHandler(cipherFactory, key, cipherText, cipherTextCodec, new IvParameterSpec(iv));
        }
    }

    @Override
    public DecryptHandler decrypt() {
        CipherText cipherText = new CipherText();
        cipherText.setAlgId(cryptoAlg);
        // No version is set, so the key version comes from the decrypt handler.
        return new DefaultDecryptHandler(cipherFactory, secretKeyEntry, cipherText, legacyCipherTextCodec, null);
    }

    @Override
    public DecryptHandler decrypt(int version) {
        CipherText cipherText = new CipherText();
        cipherText.setAlgId(cryptoAlg);
        // Pins the key version used to decrypt.
        cipherText.setKeyVersion(version);
        return new DefaultDecryptHandler(cipherFactory, secretKeyEntry, cipherText, legacyCipherTextCodec, null);
    }

    /**
     * Wraps one key: it ignores the requested version and always reports version 0.
     */
    private static class SingleSecretKey implements SecretKeyEntry {
        private final SecretKey secretKey;

        public SingleSecretKey(SecretKey secretKey) {
            this.secretKey = secretKey;
        }

        @Override
        public SecretKey getSecretKey(int version) throws KeyProviderException {
            return secretKey;
        }

        @Override
        public int getVersion() throws KeyProviderException {
            return 0;
        }
    }

    /**
     * builder for AES Cryptor
     */
    public static class Builder {

        private SecretKeyEntry secretKeyEntry;
        /**
         * Defaults: secure random IVs, raw legacy codec, AES-CBC, and a shared cipher factory.
         */
        private ByteGenerator ivGenerator = ByteGenerator.SECURE_RANDOM;
        private CipherTextCodec legacyCipherTextCodec = CipherTextCodec.RAW;
        private CryptoAlg cryptoAlg = CryptoAlg.AES_CBC;
        private boolean supportThreadLocal = false;

        public Builder withAlg(CryptoAlg algId) {
            this.cryptoAlg = algId;
            return this;
        }

        /**
         * use key in key store
         *
         * @param label key label
         * @return Builder
         * @throws KeyProviderException exception
         */
        public Builder withKey(String label) throws KeyProviderException {
            // Looks the key up at build time through KeyStorage.
            this.secretKeyEntry = KeyStorage.getInstance().getSecretKey(label);
            return this;
        }

        /**
         * use the given raw AES key bytes
         *
         * @param key key
         * @return Builder
         */
        public Builder withKey(byte[] key) {
            // SecretKeySpec throws IllegalArgumentException for a null or empty key.
            this.secretKeyEntry = new SingleSecretKey(new SecretKeySpec(key, "AES"));
            return this;
        }

        /**
         * generator IV used for current algorithm
         *
         * @param byteGenerator byte generator
         * @return builder
         */
        public Builder withIvGenerator(ByteGenerator byteGenerator) {
            this.ivGenerator = byteGenerator;
            return this;
        }

        /**
         * codec for legacy cipher text
         *
         * @param cipherTextCodec codec
         * @return builder
         */
        public Builder withLegacyCipherTextCodec(CipherTextCodec cipherTextCodec) {
            this.legacyCipherTextCodec = cipherTextCodec;
            return this;
        }

        /**
         * use a thread local cipher factory
         *
         * @return builder
         */
        public Builder withThreadLocalSupport() {
            this.supportThreadLocal = true;
            return this;
        }

        /**
         * generate AESCryptor
         *
         * @return AESCryptor
         * @throws CipherException exception
         */
        public AESCryptor build() throws CipherException {
            // Only the key is checked. Every other field keeps its default unless it was
            // overwritten.
            if (secretKeyEntry == null) {
                throw new CipherException("key cannot be null");
            }

            AESCryptor cryptor = new AESCryptor();
            cryptor.cryptoAlg = cryptoAlg;
            cryptor.secretKeyEntry = this.secretKeyEntry;
            cryptor.legacyCipherTextCodec = legacyCipherTextCodec;
            cryptor.ivGenerator = ivGenerator;
            // Thread-local factory on request, otherwise the shared default one.
            cryptor.cipherFactory = supportThreadLocal ? ThreadLocalCipherFactory.getInstance() :
                    DefaultCipherFactory.getInstance();
            return cryptor;
        }
    }
}
