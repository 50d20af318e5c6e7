/*
 * Encrypts one plaintext with a given key and optional algorithm parameters, then serializes the
 * result through a ciphertext codec. A caller first sets the plaintext with one of the from
 * methods, then calls to, toBase64 or toHex. Each of these runs the encryption, stores the cipher
 * bytes in the shared CipherText holder, and hands that holder to the codec. Codec failures are
 * rethrown as CipherException.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.provider.SecurityProviders;
import com.huawei.basecloud.cloudsoa.security.util.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class DefaultEncryptHandler implements EncryptHandler {

  private Key key;

  private AlgorithmParameterSpec parameterSpec;

  private byte[] plainBytes;

  /**
   * The constructor replaces this default instance with the caller's, so the algorithm id always
   * comes from the object passed in.
   */
  private CipherText cipherText = new CipherText();

  private CipherTextCodec cipherTextCodec;

  private CipherFactory cipherFactory;

  public DefaultEncryptHandler(CipherFactory cipherFactory,
                               Key key,
                               CipherText cipherText,
                               CipherTextCodec cipherTextCodec,
                               AlgorithmParameterSpec parameterSpec) {

    this.cipherFactory = cipherFactory;
    this.key = key;
    this.parameterSpec = parameterSpec;
    this.cipherText = cipherText;
    this.cipherTextCodec = cipherTextCodec;
  }

  @Override
  public DefaultEncryptHandler from(byte[] plainBytes) throws CipherException {
    // Copied so that later changes to the caller's array do not alter what gets encrypted.
    this.plainBytes = ByteUtil.clone(plainBytes);
    return this;
  }

  @Override
  public DefaultEncryptHandler from(String plainText) throws CipherException {
    this.plainBytes = plainText.getBytes(StandardCharsets.UTF_8);
    return this;
  }

  private void doEncrypt() throws CipherException {
    try {
      // The transformation comes from the CipherText given to the constructor, so that object must
      // already carry an algorithm id.
      String transformation = cipherText.getAlgId().getTransformation();
      Cipher cipher = cipherFactory.newCipher(transformation,
                                              SecurityProviders.getDefaultProviderName());
      // The cipher is re-initialized on every call, so each output call encrypts again and
      // overwrites the cipher bytes left in the holder.
      if (this.parameterSpec == null) {
        cipher.init(Cipher.ENCRYPT_MODE, this.key);
      } else {
        cipher.init(Cipher.ENCRYPT_MODE, this.key, this.parameterSpec);
      }
      byte[] cipherBytes = cipher.doFinal(this.plainBytes);
      cipherText.setCipherBytes(cipherBytes);
    } catch (InvalidKeyException
        | InvalidAlgorithmParameterException
        | BadPaddingException
        | IllegalBlockSizeException e) {
      throw new CipherException("Fail to encrypt: " + e.getMessage(), e);
    }
  }

  @Override
  public byte[] to() throws CipherException {
    try {
      doEncrypt();
      return cipherTextCodec.encode(this.cipherText);
    } catch (CodecException e) {
      throw new CipherException("Fail to encode cipher bytes: " + e.getMessage(), e);
    }
  }

  @Override
  public String toBase64() throws CipherException {
    return to(Encoder.BASE64);
  }

  @Override
  public String toHex() throws CipherException {
    return to(Encoder.HEX);
  }

  /**
   * Works like to(), but the codec renders the encoded ciphertext as text with the chosen encoder.
   */
  private String to(Encoder encoder) throws CipherException {
    try {
      doEncrypt();
      return cipherTextCodec.encode(this.cipherText, encoder);
    } catch (CodecException e) {
      throw new CipherException("Fail to encode cipher bytes: " + e.getMessage(), e);
    }
  }
}
