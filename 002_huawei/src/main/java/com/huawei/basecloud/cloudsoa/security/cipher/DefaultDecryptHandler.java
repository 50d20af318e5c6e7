/*
 * Decrypts one ciphertext in two steps. A from, fromBase64 or fromHex call decodes the input into
 * the CipherText given to the constructor, and a later to* call decrypts it, so a from call must
 * come first. The codec is chosen by looking for the header magic: WITH_HEAD when it is present,
 * the supplied legacyCipherTextCodec otherwise. Decryption takes the key version and algorithm
 * from that CipherText, builds parameters from its IV where the algorithm needs them, and wraps
 * codec, key and JCE failures in CipherException.
 */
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
 * 默认的解密方法
 *
 */
public class DefaultDecryptHandler implements DecryptHandler {
    private CipherFactory cipherFactory;
    private KeyEntry keyEntry;
    private AlgorithmParameterSpec parameterSpec;
    private CipherTextCodec legacyCipherTextCodec;
    /**
     * State shared between the from and to steps; decoding writes into it and every later step
     * reads it, so a second from call writes over the fields it sets.
     */
    private CipherText cipherText;

    public DefaultDecryptHandler(CipherFactory cipherFactory, KeyEntry keyEntry, CipherText cipherText,
                                 CipherTextCodec legacyCipherTextCodec,
                                 AlgorithmParameterSpec parameterSpec) {
        this.cipherFactory = cipherFactory;
        this.keyEntry = keyEntry;
        this.parameterSpec = parameterSpec;
        this.cipherText = cipherText;
        this.legacyCipherTextCodec = legacyCipherTextCodec;
    }

    @Override
    public DefaultDecryptHandler from(byte[] cipherBytes) throws CipherException {
        try {
            // Byte input starting with the magic is taken as headed; anything else goes to
            // legacyCipherTextCodec, which relies on the algorithm already set on cipherText.
            CipherTextCodec cipherTextCodec =
                    CipherHeader.isCipherHeader(cipherBytes) ? CipherTextCodec.WITH_HEAD : legacyCipherTextCodec;
            cipherTextCodec.decode(cipherBytes, cipherText);
        } catch (CodecException e) {
            throw new CipherException("Fail to decode cipher text: " + e.getMessage(), e);
        }

        return this;
    }

    @Override
    public DefaultDecryptHandler fromBase64(String cipherText) throws CipherException {
        // The parameter shadows the field of the same name; the string is tested here and decoded
        // into the field by the private from.
        CipherTextCodec cipherTextCodec =
                CipherHeader.isBase64CipherHeader(cipherText) ? CipherTextCodec.WITH_HEAD : legacyCipherTextCodec;
        return from(cipherText, Decoder.BASE64, cipherTextCodec);
    }

    @Override
    public DefaultDecryptHandler fromHex(String cipherText) throws CipherException {
        CipherTextCodec cipherTextCodec =
                CipherHeader.isHEXCipherHeader(cipherText) ? CipherTextCodec.WITH_HEAD : legacyCipherTextCodec;
        return from(cipherText, Decoder.HEX, cipherTextCodec);
    }

    private DefaultDecryptHandler from(String cipherTextString, Decoder decoder, CipherTextCodec cipherTextCodec)
            throws CipherException {
        try {
            cipherTextCodec.decode(cipherTextString, decoder, cipherText);
        } catch (CodecException e) {
            throw new CipherException("Fail to decode cipher text: " + e.getMessage(), e);
        }

        return this;
    }

    /**
     * A secret-key entry gives the secret key of cipherText's key version, and a key-pair entry
     * gives the private half of that version's pair. With a codec other than WITH_HEAD, the
     * version is whatever the CipherText held before decoding.
     */
    private Key getKey() throws CipherException {
        Key key;
        try {
            if (keyEntry instanceof SecretKeyEntry) {
                key = ((SecretKeyEntry) keyEntry).getSecretKey(cipherText.getKeyVersion());
            } else if (keyEntry instanceof KeyPairEntry) {
                key = ((KeyPairEntry) keyEntry).getKeyPair(cipherText.getKeyVersion()).getPrivate();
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

    /**
     * Builds parameters from the decoded IV. AES_CBC gets an IvParameterSpec, both GCM variants
     * get a GCMParameterSpec with a 128-bit tag, and ECIES_CBC gets an IESParameterSpec with no
     * derivation or encoding vector and 128-bit MAC and cipher keys. Every other algorithm falls
     * back to the constructor's parameterSpec.
     */
    private AlgorithmParameterSpec getParameterSpec() throws CipherException {
        if (cipherText.getAlgId() == CryptoAlg.AES_CBC) {
            return new IvParameterSpec(cipherText.getIvBytes());
        }
        if (cipherText.getAlgId() == CryptoAlg.AES_GCM || cipherText.getAlgId() == CryptoAlg.AES_GCM2) {
            return new GCMParameterSpec(128, cipherText.getIvBytes());
        }
        if (cipherText.getAlgId() == CryptoAlg.ECIES_CBC) {
            return new IESParameterSpec(null, null, 128, 128, cipherText.getIvBytes());
        }
        return parameterSpec;
    }

    /**
     *  执行解密
     */
    private byte[] doDecrypt() throws CipherException {
        try {
            String transformation = cipherText.getAlgId().getTransformation();
            // The algorithm comes from cipherText, so with WITH_HEAD it is the one the header
            // named.
            Cipher cipher = cipherFactory.newCipher(transformation, SecurityProviders.getDefaultProviderName());

            AlgorithmParameterSpec tempParameterSpec = this.getParameterSpec();
            // A null spec means init without parameters, as for algorithms outside the list in
            // getParameterSpec when the constructor received null.
            if (tempParameterSpec == null) {
                cipher.init(Cipher.DECRYPT_MODE, getKey());
            } else {
                cipher.init(Cipher.DECRYPT_MODE, getKey(), tempParameterSpec);
            }
            return cipher.doFinal(cipherText.getCipherBytes());
        } catch (InvalidKeyException
                | InvalidAlgorithmParameterException
                | BadPaddingException
                | IllegalBlockSizeException e) {
            throw new CipherException("Fail to decrypt: " + e.getMessage(), e);
        }
    }

    /**
     * 调用 doDecrypt()获取byte类型的明文
     */
    @Override
    public byte[] to() throws CipherException {
        // Each call decrypts again from cipherText; the result is not kept, so calling toBase64
        // after to repeats the work.
        return doDecrypt();
    }

    /**
     * 调用 to()方法，然后再放入Base64编码类的encode()方法得到明文
     */
    @Override
    public String toBase64() throws CipherException {
        return to(Encoder.BASE64);
    }

    /**
     * 调用to()方法，然后再放入Hex编码类的encode()方法得到明文
     */
    @Override
    public String toHex() throws CipherException {
        return to(Encoder.HEX);
    }

    /**
     * 调用to()方法，然后再放入Raw编码类的encode()方法得到明文
     */
    @Override
    public String toRawString() throws CipherException {
        return to(Encoder.RAW);
    }

    /**
     * Shared by the three string forms; an encoder failure becomes a CipherException, like the
     * decrypt failures.
     */
    private String to(Encoder encoder) throws CipherException {
        try {
            return encoder.encode(to());
        } catch (CodecException e) {
            throw new CipherException("Fail to encode plain text: " + e.getMessage(), e);
        }
    }
}
