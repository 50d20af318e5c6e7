/*
 * Signs data with a private key and verifies signatures with a public key through the JCA
 * Signature class. A Builder collects keys, a key-storage label or an algorithm name, and build
 * sets the Signer's fields once. sign() and verify() each create a new Signature initialised with
 * the matching key and wrap it in a handler. Callers feed input through from() calls in order,
 * then finish with to() or expect(), optionally encoding or decoding the signature as Base64 or
 * hex.
 */
package com.huawei.basecloud.cloudsoa.security.signer;

import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyPairEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyStorage;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Sign based on private key and verify by public key
 * <p>
 * 数字签名具备以下属性：<br>
 * 1.可以验证数据源，即验证签名生成方<br>
 * 2.可以验证数据完整性<br>
 * 3.不可抵赖，除签名发布方本身外，其他人都无法生成数字签名<br>
 * 数字签名生成的过程为：首先为根据摘要算法生成摘要，并根据私有密钥对该摘要进行签名
 * <br>
 * <br>
 */
public class Signer {
    private String algName;
    private PrivateKey privateKey;
    private PublicKey publicKey;

    /**
     * Private, so instances come only from Builder.build, which fills the fields.
     */
    private Signer() {
    }

    /**
     * get instance of Signer
     */
    public static class Builder {
        private String algName;
        private PublicKey publicKey;
        private PrivateKey privateKey;
        /**
         * Version requested from the storage entry when a label is used, so a labelled signer
         * always takes its keys from this version.
         */
        private static final int KEY_PAIR_VERSION = 0;
        /**
         * When set, build loads the key pair from storage and ignores any keys given through
         * withKey.
         */
        private String label;

        public Builder withAlg(String algName) {
            this.algName = algName;
            return this;
        }

        public Builder withKey(PublicKey publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder withKey(PrivateKey privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public Builder withKey(PublicKey publicKey, PrivateKey privateKey) {
            this.privateKey = privateKey;
            this.publicKey = publicKey;
            return this;
        }

        public Builder withKey(KeyPair keyPair) {
            this.privateKey = keyPair.getPrivate();
            this.publicKey = keyPair.getPublic();
            return this;
        }

        public Builder withKey(String label) {
            this.label = label;
            return this;
        }

        /**
         * Reads the key pair for the current label from the shared KeyStorage instance; failures
         * surface as KeyProviderException.
         */
        private KeyPairEntry newKeyPair() throws KeyProviderException {
            return KeyStorage.getInstance().getKeyPair(label);
        }


        /**
         * build signer instance
         */
        public Signer build() throws SignatureException {

            // At least one key or a label is required; a builder that has only an algorithm name
            // fails here.
            if (publicKey == null && privateKey == null && null == label) {
                throw new SignatureException("Null private and public key in signer");
            }

            Signer signer = new Signer();

            // Without a label the supplied keys are used as given, so either may be null; sign()
            // or verify() then reports the missing key.
            if (null == label) {
                signer.privateKey = privateKey;
                signer.publicKey = publicKey;
            } else {

                try {
                    KeyPairEntry keyPairEntry = newKeyPair();
                    // Both halves are taken from the same version of the stored entry.
                    signer.privateKey = keyPairEntry.getKeyPair(KEY_PAIR_VERSION).getPrivate();
                    signer.publicKey = keyPairEntry.getKeyPair(KEY_PAIR_VERSION).getPublic();
                } catch (KeyProviderException e) {
                    // Storage failures are rethrown as SignatureException, so build declares a
                    // single exception type.
                    throw new SignatureException("Fail to get key from KMS : " + e.getMessage(), e);
                }
            }


            // Algorithm precedence is the explicit name, then the public key type, then the
            // private key type. For an RSA public key, getAlgorithm() gives "RSA", which maps to
            // "SHA256WithRSA".
            if (algName != null) {
                signer.algName = algName;
            } else if (signer.publicKey != null) {
                signer.algName = getSignatureAlgName(signer.publicKey);
            } else {
                // Reached when the public key is absent; without a label, the earlier check
                // ensures the private key is present.
                signer.algName = getSignatureAlgName(signer.privateKey);
            }

            return signer;
        }

        /**
         * Throws instead of returning null when the key type has no mapping, for example a "DSA"
         * key.
         */
        private String getSignatureAlgName(Key key) throws SignatureException {
            String keyType = key.getAlgorithm();
            String algorithmName = SignAlg.getPreferredAlg(keyType);
            if (algorithmName != null) {
                return algorithmName;
            }
            throw new SignatureException("Fail to get preferred signer algorithm of " + keyType);
        }
    }

    /**
     * get SignHandler for sign
     */
    public SignHandler sign() throws SignatureException {
        // Checked before touching the JCA, so a verify-only signer fails with a clear message.
        if (privateKey == null) {
            throw new SignatureException("Null private key when sign");
        }
        try {
            // Each call gets a new Signature, so handlers from one Signer keep separate state.
            Signature signature = Signature.getInstance(algName);
            signature.initSign(privateKey);
            return new SignHandler(signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new SignatureException("Fail to init signer: " + e.getMessage(), e);
        }
    }

    /**
     * get VerifyHandler for verify
     */
    public VerifyHandler verify() throws SignatureException {
        // Public-key counterpart of the check in sign(), so a sign-only signer cannot verify.
        if (publicKey == null) {
            throw new SignatureException("Null private key when verify");
        }

        try {
            Signature signature = Signature.getInstance(algName);
            signature.initVerify(publicKey);
            return new VerifyHandler(signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new SignatureException("Fail to init verifier: " + e.getMessage(), e);
        }
    }


    /**
     * sign
     */
    public static class SignHandler {
        /**
         * Already initialised for signing; each from() call appends to the data being signed.
         */
        private final Signature signature;

        public SignHandler(Signature signature) {
            this.signature = signature;
        }

        /**
         * bytes array
         */
        public SignHandler from(byte[] input) throws SignatureException {
            signature.update(input);
            return this;
        }

        /**
         * string array
         */
        public SignHandler from(String input) throws SignatureException {
            // Strings are signed as their UTF-8 bytes, so the verifier must encode them the same
            // way.
            return from(input.getBytes(SystemCharsets.UTF_8));
        }

        /**
         * get signature result byte array
         */
        public byte[] to() throws SignatureException {
            // Finishes the signature. Per the JCA contract the Signature is reset afterwards, so
            // earlier input is not kept for a second call.
            return signature.sign();
        }

        /**
         * get signature result base64 string
         */
        public String toBase64() throws SignatureException {
            return to(Encoder.BASE64);
        }

        /**
         * get signature result hex-encoded string
         */
        public String toHex() throws SignatureException {
            return to(Encoder.HEX);
        }

        /**
         * Encoding failures are wrapped, so every output method throws only SignatureException.
         */
        private String to(Encoder encoder) throws SignatureException {
            try {
                return encoder.encode(to());
            } catch (CodecException e) {
                throw new SignatureException("Fail to encode signature: " + e.getMessage(), e);
            }
        }
    }

    /**
     * verify
     */
    public static class VerifyHandler {
        private final Signature signature;

        public VerifyHandler(Signature signature) {
            this.signature = signature;
        }

        /**
         * bytes array
         */
        public VerifyHandler from(byte[] input) throws SignatureException {
            signature.update(input);
            return this;
        }

        /**
         * string array
         */
        public VerifyHandler from(String input) throws SignatureException {
            // Uses the same UTF-8 encoding as SignHandler.from(String), so signing and verifying a
            // string agree.
            signature.update(input.getBytes(SystemCharsets.UTF_8));
            return this;
        }

        public boolean expect(byte[] signature) throws SignatureException {
            // Returns false for a non-matching signature; the JCA may throw for malformed
            // signature bytes and resets the Signature afterwards.
            return this.signature.verify(signature);
        }

        public boolean expectBase64(String signature) throws SignatureException {
            return expect(signature, Decoder.BASE64);
        }

        public boolean expectHex(String signature) throws SignatureException {
            return expect(signature, Decoder.HEX);
        }

        /**
         * Decoding errors become SignatureException, so a malformed encoded string throws instead
         * of returning false.
         */
        private boolean expect(String signature, Decoder decoder) throws SignatureException {
            try {
                return expect(decoder.decode(signature));
            } catch (CodecException e) {
                throw new SignatureException("Fail to decode signature: " + e.getMessage(), e);
            }
        }
    }
}
