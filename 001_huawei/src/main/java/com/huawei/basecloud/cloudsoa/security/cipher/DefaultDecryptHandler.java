package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.provider.SecurityProviders;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;
import com.huawei.basecloud.cloudsoa.security.storage.KeyPairEntry;
import com.huawei.basecloud.cloudsoa.security.storage.SecretKeyEntry;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.spec.IESParameterSpec;

/**
 * Decrypts one cipher text at a time. The from* methods parse input into the shared CipherText,
 * and the to* methods decrypt whatever was parsed last, using the key version recorded in it.
 */
public class DefaultDecryptHandler implements DecryptHandler {

    private CipherFactory cipherFactory;

    private KeyEntry keyEntry;

    private AlgorithmParameterSpec parameterSpec;

    private CipherTextCodec legacyCipherTextCodec;

    private CipherText cipherText;

    public DefaultDecryptHandler(final CipherFactory cipherFactory, final KeyEntry keyEntry, final CipherText cipherText,
        final CipherTextCodec legacyCipherTextCodec, final AlgorithmParameterSpec parameterSpec) {
        this.cipherFactory = cipherFactory;
        this.keyEntry = keyEntry;
        this.parameterSpec = parameterSpec;
        this.cipherText = cipherText;
        this.legacyCipherTextCodec = legacyCipherTextCodec;
    }

    @Override
    public DefaultDecryptHandler from(final byte[] cipherBytes) throws CipherException {
        try {
            final CipherTextCodec cipherTextCodec;
            // Input that starts with a cipher header is parsed with WITH_HEAD. Anything else falls
            // back to the legacy codec given at construction, so headerless cipher text still
            // decodes.
            if (CipherHeader.isCipherHeader(cipherBytes)) {
                cipherTextCodec = CipherTextCodec.WITH_HEAD;
            } else {
                cipherTextCodec = this.legacyCipherTextCodec;
            }

            // decode fills this.cipherText in place, so a later from* call replaces what an
            // earlier one parsed.
            cipherTextCodec.decode(cipherBytes, this.cipherText);
            return this;
        } catch (CodecException e) {
            throw new CipherException("Fail to decode cipher text: " + e.getMessage(), e);
        }
    }

    @Override
    public DefaultDecryptHandler fromBase64(final String cipherText) throws CipherException {
        final CipherTextCodec cipherTextCodec;
        // The header is detected on the encoded string before decoding, so headed input must carry
        // its header in Base64 form.
        if (CipherHeader.isBase64CipherHeader(cipherText)) {
            cipherTextCodec = CipherTextCodec.WITH_HEAD;
        } else {
            cipherTextCodec = this.legacyCipherTextCodec;
        }

        return this.from(cipherText, Decoder.BASE64, cipherTextCodec);
    }

    @Override
    public DefaultDecryptHandler fromHex(final String cipherText) throws CipherException {
        final CipherTextCodec cipherTextCodec;
        if (CipherHeader.isHEXCipherHeader(cipherText)) {
            cipherTextCodec = CipherTextCodec.WITH_HEAD;
        } else {
            cipherTextCodec = this.legacyCipherTextCodec;
        }

        return this.from(cipherText, Decoder.HEX, cipherTextCodec);
    }

    private DefaultDecryptHandler from(final String cipherTextString, final Decoder decoder,
        final CipherTextCodec cipherTextCodec) throws CipherException {
        try {
            cipherTextCodec.decode(cipherTextString, decoder, this.cipherText);
            return this;
        } catch (CodecException e) {
            throw new CipherException("Fail to decode cipher text: " + e.getMessage(), e);
        }
    }

    /**
     * The key is picked by the version stored in the parsed cipher text. For key pairs, decryption
     * uses the private half. A null key is rejected here rather than inside Cipher.init.
     */
    private Key getKey() throws CipherException {
        final Key key;
        try {
            if (this.keyEntry instanceof SecretKeyEntry) {
                key = ((SecretKeyEntry) this.keyEntry).getSecretKey(this.cipherText.getKeyVersion());
            } else if (this.keyEntry instanceof KeyPairEntry) {
                key = ((KeyPairEntry) this.keyEntry).getKeyPair(this.cipherText.getKeyVersion()).getPrivate();
            } else {
                throw new CipherException("unsupported key entry");
            }
        } catch (KeyProviderException e) {
            throw new CipherException("Fail to get key", e);
        }

        if (key == null) {
            throw new CipherException("Null cipher key");
        }

        return key;
    }

    private AlgorithmParameterSpec getParameterSpec() throws CipherException {
        // The parameters come from the IV in the cipher text: a 128-bit GCM tag, or ECIES with no
        // derivation or encoding vectors and 128-bit MAC and cipher key sizes.
        if (this.cipherText.getAlgId() == CryptoAlg.AES_CBC) {
            return new IvParameterSpec(this.cipherText.getIvBytes());
        } else if (this.cipherText.getAlgId() == CryptoAlg.AES_GCM) {
            return new GCMParameterSpec(128, this.cipherText.getIvBytes());
        } else if (this.cipherText.getAlgId() == CryptoAlg.ECIES_CBC) {
            return new IESParameterSpec(null, null, 128, 128, this.cipherText.getIvBytes());
        }

        // Other algorithms use the spec passed to the constructor, which may be null.
        return this.parameterSpec;
    }

    private byte[] doDecrypt() throws CipherException {
        try {
            final String transformation = this.cipherText.getAlgId().getTransformation();
            final Cipher cipher =
                this.cipherFactory.newCipher(transformation, SecurityProviders.getDefaultProviderName());
            final AlgorithmParameterSpec tempParameterSpec = getParameterSpec();
            // A null spec means the cipher is initialised from the key alone.
            if (tempParameterSpec == null) {
                cipher.init(Cipher.DECRYPT_MODE, getKey());
            } else {
                cipher.init(Cipher.DECRYPT_MODE, getKey(), tempParameterSpec);
            }
            // For AES_GCM, a tag mismatch is raised as AEADBadTagException, a BadPaddingException,
            // and surfaces as CipherException.
            return cipher.doFinal(this.cipherText.getCipherBytes());
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException
            | IllegalBlockSizeException e) {
            throw new CipherException("Fail to decrypt: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] to() throws CipherException {
        return this.doDecrypt();
    }

    @Override
    public String toBase64() throws CipherException {
        return this.to(Encoder.BASE64);
    }

    @Override
    public String toHex() throws CipherException {
        return this.to(Encoder.HEX);
    }

    @Override
    public String toRawString() throws CipherException {
        return this.to(Encoder.RAW);
    }

    /**
     * Each call runs a full decryption before encoding the plain bytes.
     */
    private String to(final Encoder encoder) throws CipherException {
        try {
            return encoder.encode(this.to());
        } catch (CodecException e) {
            throw new CipherException("Fail to encode plain text: " + e.getMessage(), e);
        }
    }
}
