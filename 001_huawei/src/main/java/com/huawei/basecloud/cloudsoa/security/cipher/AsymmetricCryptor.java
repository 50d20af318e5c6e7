package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyPairEntry;

import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.jce.spec.IESParameterSpec;

/**
 * generate cryptor for asymmetric
 */
public final class AsymmetricCryptor implements Cryptor {

    private KeyPairEntry keyPairEntry;
    private CryptoAlg cryptoAlg;
    private CipherTextCodec legacyCipherTextCodec;
    private ByteGenerator ivGenerator;
    private AlgorithmParameterSpec algorithmParameterSpec = null;
    private CipherFactory cipherFactory;

    private AsymmetricCryptor() {

    }

    @Override
    public EncryptHandler encrypt() throws CipherException {
        try {
            int version = keyPairEntry.getVersion();
            // Encrypt always uses the public key. It is null when the builder only got a private
            // key.
            Key key = keyPairEntry.getKeyPair(version).getPublic();
            if (key == null) {
                throw new CipherException("Public key is missed when do encrypt");
            }
            CipherText cipherText = new CipherText();
            cipherText.setAlgId(cryptoAlg);
            cipherText.setKeyVersion(version);

            if (cryptoAlg == CryptoAlg.ECIES_CBC) {
                // Same one-time redraw as AES, so an ECIES IV is not taken for a cipher header.
                byte[] iv = ivGenerator.getBytes(cryptoAlg.getIvLen());
                if (CipherHeader.isCipherHeader(iv)) {
                    iv = ivGenerator.getBytes(cryptoAlg.getIvLen());
                }
                cipherText.setIvBytes(iv);
                // MAC key size and cipher key size are both 128 bits, with the IV as nonce.
                // Derivation and encoding vectors are null.
                return new DefaultEncryptHandler(cipherFactory, key, cipherText, this.legacyCipherTextCodec,
                        new IESParameterSpec(null, null, 128, 128, iv));
            } else {
                // Non-ECIES algorithms use the spec set in build. It is null unless RSA or
                // RSA_OAEP_SHA1 was set explicitly.
                return new DefaultEncryptHandler(cipherFactory, key, cipherText, this.legacyCipherTextCodec,
                        this.algorithmParameterSpec);
            }
        } catch (KeyProviderException e) {
            throw new CipherException("Fail to get key version from key pair entry", e);
        }
    }

    @Override
    public EncryptHandler encrypt(int version) throws CipherException {
        // A key pair has no versions. This throws an unchecked exception, not CipherException.
        throw new UnsupportedOperationException("version is not supported by key pair");
    }

    @Override
    public DecryptHandler decrypt() throws CipherException {
        CipherText cipherText = new CipherText();
        cipherText.setAlgId(cryptoAlg);
        // Decrypt gets the same parameter spec as encrypt, so both sides use matching OAEP
        // settings.
        return new DefaultDecryptHandler(cipherFactory, keyPairEntry, cipherText,
                this.legacyCipherTextCodec, this.algorithmParameterSpec);
    }

    @Override
    public DecryptHandler decrypt(int version) throws CipherException {
        throw new UnsupportedOperationException("version is not supported by key pair");
    }

    /**
     * Holds one key pair. It ignores the requested version and always reports 0.
     */
    private final static class SingleKeyPairEntry implements KeyPairEntry {
        private final KeyPair keyPair;

        public SingleKeyPairEntry(KeyPair keyPair) {
            this.keyPair = keyPair;
        }

        @Override
        public KeyPair getKeyPair(int version) {
            return keyPair;
        }

        @Override
        public int getVersion() throws KeyProviderException {
            return 0;
        }
    }


    /**
     * builder for asymmetricCryptor
     */
    public static class Builder {

        private CryptoAlg alg;
        private PublicKey publicKey;
        private PrivateKey privateKey;
        private CipherTextCodec legacyCipherTextCodec = CipherTextCodec.RAW;
        private ByteGenerator ivGenerator = ByteGenerator.SECURE_RANDOM;
        private boolean supportThreadLocal = false;

        public Builder withAlg(CryptoAlg alg) {
            this.alg = alg;
            return this;
        }

        /**
         * set key for asymmetric alg
         *
         * @param publicKey  publicKey
         * @param privateKey privateKey
         * @return builder self
         */
        public Builder withKey(PublicKey publicKey, PrivateKey privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
            return this;
        }

        /**
         * set key for asymmetric alg
         *
         * @param publicKey publicKey
         * @return builder self
         */
        public Builder withKey(PublicKey publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        /**
         * set key for asymmetric alg
         *
         * @param privateKey privateKey
         * @return builder self
         */
        public Builder withKey(PrivateKey privateKey) {
            this.privateKey = privateKey;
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
         * use a thread local cipher factory
         *
         * @return builder
         */
        public Builder withSupportThreadLocal() {
            this.supportThreadLocal = true;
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

        private KeyPairEntry newKeyPair() throws KeyProviderException {
            return new SingleKeyPairEntry(
                    new KeyPair(this.publicKey, this.privateKey));
        }

        /**
         * An algorithm set with withAlg wins. Otherwise the preferred algorithm for the key type
         * is used.
         */
        private CryptoAlg getAlg() throws KeyProviderException {
            if (alg != null) {
                return alg;
            }

            String keyType = getKeyType();
            CryptoAlg tempAlg = CryptoAlg.getPreferredAlg(keyType);
            if (tempAlg == null) {
                throw new KeyProviderException("unsupported asymmetric key type " + keyType);
            }

            return tempAlg;
        }

        private String getKeyType() throws KeyProviderException {
            // The private key's algorithm takes precedence over the public key's.
            if (privateKey != null) {
                return privateKey.getAlgorithm();
            }

            if (publicKey != null) {
                return publicKey.getAlgorithm();
            }

            throw new KeyProviderException("public key or private key must be provided");
        }

        /**
         * build cryptor
         *
         * @return asymmetricCryptor
         * @throws KeyProviderException exception
         */
        public AsymmetricCryptor build() throws KeyProviderException {
            if (publicKey == null && privateKey == null) {
                throw new KeyProviderException("public key or private key must be provided");
            }

            AsymmetricCryptor cryptor = new AsymmetricCryptor();
            cryptor.keyPairEntry = newKeyPair();
            cryptor.legacyCipherTextCodec = this.legacyCipherTextCodec;
            cryptor.ivGenerator = ivGenerator;
            // The algorithm is resolved before the checks below. Those checks look at the
            // explicitly set alg, so an algorithm derived from the key type gets no extra
            // parameters or codec.
            cryptor.cryptoAlg = getAlg();
            if (this.alg == CryptoAlg.RSA) {
                // OAEP with SHA-256 for both the digest and MGF1.
                cryptor.algorithmParameterSpec =
                        new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                                PSource.PSpecified.DEFAULT);
            } else if (this.alg == CryptoAlg.RSA_OAEP_SHA1) {
                // The OAEP digest stays SHA-256. Only MGF1 uses SHA-1.
                cryptor.algorithmParameterSpec =
                        new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
                                PSource.PSpecified.DEFAULT);
            } else if (this.alg == CryptoAlg.ECIES_CBC) {
                // ECIES always gets this codec and replaces any codec given through
                // withLegacyCipherTextCodec.
                cryptor.legacyCipherTextCodec = new EciesCbcCipherTextCodec();
            }
            cryptor.cipherFactory = supportThreadLocal ? ThreadLocalCipherFactory.getInstance() :
                    DefaultCipherFactory.getInstance();
            return cryptor;
        }
    }

    /**
     * String form is "iv:cipher", or just "cipher" when there is no IV. The byte-array forms are
     * not supported and throw.
     */
    private static class EciesCbcCipherTextCodec implements CipherTextCodec {

        private static final char SEP = ':';
        /**
         * Stands for "no IV". encode omits it, and decode restores it when there is no separator,
         * so the two round-trip.
         */
        private static final byte[] DEFAULT_IV_BYTES = {0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0};

        @Override
        public void decode(String cipherString, Decoder decoder, CipherText cipherText) throws CodecException {
            // Splits at the first separator. This relies on the encoded IV never containing ':'.
            int index = cipherString.indexOf(SEP);
            byte[] ivBytes;
            byte[] cipherBytes;
            if (index < 0) {
                ivBytes = DEFAULT_IV_BYTES;
                cipherBytes = decoder.decode(cipherString);
            } else {
                ivBytes = decoder.decode(cipherString.substring(0, index));
                cipherBytes = decoder.decode(cipherString.substring(index + 1));
            }
            cipherText.setCipherBytes(cipherBytes);
            cipherText.setIvBytes(ivBytes);
        }

        @Override
        public void decode(byte[] cipherBytes, CipherText cipherText) throws CodecException {
            throw new CodecException("EciesCbcCipherTextCodec cannot be decoded from byte array");
        }

        @Override
        public byte[] encode(CipherText cipherText) throws CodecException {
            throw new CodecException("EciesCbcCipherTextCodec cannot be decoded from byte array");
        }

        @Override
        public String encode(CipherText cipherText, Encoder encoder) throws CodecException {
            final byte[] ivBytes = cipherText.getIvBytes();

            if (isNoIv(ivBytes)) {
                return encoder.encode(cipherText.getCipherBytes());
            }

            return encoder.encode(ivBytes) + SEP
                    + encoder.encode(cipherText.getCipherBytes());
        }

        /**
         * Null, empty and all-zero IVs are all written without an IV part.
         */
        private boolean isNoIv(byte[] ivBytes) {
            return null == ivBytes || ivBytes.length == 0
                    || Arrays.equals(ivBytes, DEFAULT_IV_BYTES);
        }
    }
}
