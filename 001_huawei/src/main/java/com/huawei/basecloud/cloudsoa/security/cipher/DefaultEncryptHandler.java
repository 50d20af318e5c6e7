package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.provider.SecurityProviders;
import com.huawei.basecloud.cloudsoa.security.util.ByteUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.codec.Charsets;

/**
 * Encrypts the bytes set by from and serialises the resulting CipherText with the codec given at
 * construction.
 */
public class DefaultEncryptHandler implements EncryptHandler {

    private Key key;

    private AlgorithmParameterSpec parameterSpec;

    private byte[] plainBytes;

    /**
     * The constructor always replaces this default instance.
     */
    private CipherText cipherText = new CipherText();

    private CipherTextCodec cipherTextCodec;

    private CipherFactory cipherFactory;

    public DefaultEncryptHandler(final CipherFactory cipherFactory, final Key key, final CipherText cipherText,
        final CipherTextCodec cipherTextCodec, final AlgorithmParameterSpec parameterSpec) {
        this.cipherFactory = cipherFactory;
        this.key = key;
        this.parameterSpec = parameterSpec;
        this.cipherText = cipherText;
        this.cipherTextCodec = cipherTextCodec;
    }

    @Override
    public DefaultEncryptHandler from(final byte[] plainBytes) throws CipherException {
        this.plainBytes = ByteUtil.clone(plainBytes);
        return this;
    }

    @Override
    public DefaultEncryptHandler from(final String plainText) throws CipherException {
        this.plainBytes = plainText.getBytes(Charsets.UTF_8);
        return this;
    }

    /**
     * Unlike decryption, no parameter spec is derived from the algorithm. The constructor's spec
     * is used as given, or none if it is null.
     */
    private void doEncrypt() throws CipherException {
        try {
            final String transformation = this.cipherText.getAlgId().getTransformation();
            final Cipher cipher =
                this.cipherFactory.newCipher(transformation, SecurityProviders.getDefaultProviderName());
            if (this.parameterSpec == null) {
                cipher.init(Cipher.ENCRYPT_MODE, this.key);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, this.key, this.parameterSpec);
            }

            // The result overwrites any cipher bytes from an earlier call; the codec then encodes
            // the other CipherText fields together with these bytes.
            this.cipherText.setCipherBytes(cipher.doFinal(this.plainBytes));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException
            | IllegalBlockSizeException e) {
            throw new CipherException("Fail to encrypt: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] to() throws CipherException {
        try {
            // from must have been called first. Every to* call encrypts again before encoding.
            this.doEncrypt();
            return this.cipherTextCodec.encode(this.cipherText);
        } catch (CodecException e) {
            throw new CipherException("Fail to encode cipher bytes: " + e.getMessage(), e);
        }
    }

    @Override
    public String toBase64() throws CipherException {
        return this.to(Encoder.BASE64);
    }

    @Override
    public String toHex() throws CipherException {
        return this.to(Encoder.HEX);
    }

    private String to(final Encoder encoder) throws CipherException {
        try {
            this.doEncrypt();
            return this.cipherTextCodec.encode(this.cipherText, encoder);
        } catch (CodecException e) {
            throw new CipherException("Fail to encode cipher bytes: " + e.getMessage(), e);
        }
    }
}
