package com.huawei.basecloud.cloudsoa.security.signer;

import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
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
 * Signs and verifies with java.security.Signature. Instances come only from Builder and may hold
 * just one of the two keys, which limits them to signing or to verifying.
 */
public class Signer {
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private String algName;

    private Signer() {
    }

    /**
     * Fails fast when built without a private key. Each call gets its own initialised Signature.
     */
    public SignHandler sign() throws SignatureException {
        if (privateKey == null) {
            throw new SignatureException("Null private key when sign");
        }

        try {
            Signature signature = Signature.getInstance(algName);
            signature.initSign(privateKey);

            return new SignHandler(signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new SignatureException("Fail to init signer: " + e.getMessage(), e);
        }
    }

    /**
     * Needs the public key; each call gets its own initialised Signature.
     */
    public VerifyHandler verify() throws SignatureException {
        if (publicKey == null) {
            throw new SignatureException("Null public key when verify");
        }

        try {
            Signature signature = Signature.getInstance(algName);
            signature.initVerify(publicKey);

            return new VerifyHandler(signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new SignatureException("Fail to init verifier: " + e.getMessage(), e);
        }
    }

    public static class Builder {
        private String algName;

        private PublicKey publicKey;
        private PrivateKey privateKey;

        public Builder withAlg(String algName) {
            this.algName = algName;
            return this;
        }

        public Builder withKey(PublicKey publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        /**
         * Each withKey sets only the keys it takes, and a later call replaces an earlier one.
         */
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

        /**
         * At least one key is required. An explicit algorithm wins; otherwise it is derived from
         * the public key's type, falling back to the private key's. The algorithm is not matched
         * against the key here, so a mismatch surfaces later from sign or verify.
         */
        public Signer build() throws SignatureException {
            if (publicKey == null && privateKey == null) {
                throw new SignatureException("Null private and public key in signer");
            }
            Signer signer = new Signer();
            signer.privateKey = privateKey;
            signer.publicKey = publicKey;

            if (algName != null) {
                signer.algName = algName;
            } else if (publicKey != null) {
                signer.algName = getSignatureAlgName(publicKey);
            } else {
                signer.algName = getSignatureAlgName(privateKey);
            }
            return signer;
        }

        /**
         * A key type with no preferred algorithm fails the build instead of leaving algName null.
         */
        private String getSignatureAlgName(Key key) throws SignatureException {
            String keyType = key.getAlgorithm();
            String algorithmName = SignAlg.getPreferredAlg(keyType);
            if (algorithmName != null) {
                return algorithmName;
            } else {
                throw new SignatureException("Fail to get preferred signer algorithm of " + keyType);
            }
        }
    }

    /**
     * Input accumulates across from calls. to() produces the signature and resets the Signature,
     * so the handler can then sign a new message.
     */
    public static class SignHandler {
        private final Signature signature;

        public SignHandler(Signature signature) {
            this.signature = signature;
        }

        public SignHandler from(byte[] input) throws SignatureException {
            this.signature.update(input);
            return this;
        }

        public SignHandler from(String input) throws SignatureException {
            this.signature.update(input.getBytes(SystemCharsets.UTF_8));
            return this;
        }

        public byte[] to() throws SignatureException {
            return this.signature.sign();
        }

        public String toBase64() throws SignatureException {
            return to(Encoder.BASE64);
        }

        public String toHex() throws SignatureException {
            return to(Encoder.HEX);
        }

        private String to(Encoder encoder) throws SignatureException {
            try {
                return encoder.encode(to());
            } catch (CodecException e) {
                throw new SignatureException("Fail to encode signature: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Input accumulates across from calls, and expect checks everything fed so far.
     */
    public static class VerifyHandler {
        private final Signature signature;

        public VerifyHandler(Signature signature) {
            this.signature = signature;
        }

        public VerifyHandler from(byte[] input) throws SignatureException {
            this.signature.update(input);
            return this;
        }

        public VerifyHandler from(String input) throws SignatureException {
            this.signature.update(input.getBytes(SystemCharsets.UTF_8));
            return this;
        }

        public boolean expect(byte[] signature) throws SignatureException {
            // A signature that cannot be parsed may raise SignatureException rather than return
            // false.
            return this.signature.verify(signature);
        }

        public boolean expectBase64(String signature) throws SignatureException {
            return expect(signature, Decoder.BASE64);
        }

        public boolean expectHex(String signature) throws SignatureException {
            return expect(signature, Decoder.HEX);
        }

        /**
         * A decoding failure becomes SignatureException, so callers handle one exception type.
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
