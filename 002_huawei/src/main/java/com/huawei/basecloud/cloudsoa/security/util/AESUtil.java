package com.huawei.basecloud.cloudsoa.security.util;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;

/**
 * AES util. Format of composed key: Salt:CipherKey, both parts as hex strings.
 */
@Deprecated
public final class AESUtil {
  private static final int AES128_BYTE_SIZE = 16;

  private static final String AES_ALGORITHM_NAME = "AES";

  private static final String AES_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

  private AESUtil() {

  }

  /**
   * aes decryption.
   *
   * @param composeKey cipherKeyWithSalt
   * @return decrypted data
   * @throws GeneralSecurityException decryption error
   */
  public static String decrypt(String composeKey, byte[] secret) throws GeneralSecurityException {
    if (null == composeKey) {
      throw new GeneralSecurityException("cipher txt need to be decrypted is null");
    }

    // Extract from the cipherKeyWithSalt
    int index = composeKey.indexOf(':');
    // The part before the first ':' is the hex salt and the rest is the hex ciphertext, as written
    // by encrypt().
    if (index < 0) {
      throw new GeneralSecurityException("The compose key is not contain split char ':'");
    }

    try {
      // Odd-length or non-hex text raises DecoderException, which is rewrapped as a
      // GeneralSecurityException below.
      byte[] salt = HexUtil.hexStr2Byte(composeKey.substring(0, index));
      byte[] cipherKey = HexUtil.hexStr2Byte(composeKey.substring(index + 1));

      byte[] plainKey = decrypt(cipherKey, secret, salt);

      // The plaintext is read as UTF-8, matching the encoding used by encrypt().
      return new String(plainKey, SystemCharsets.UTF_8);
    } catch (DecoderException e) {
      throw new GeneralSecurityException("Fail to decode hex string to byte", e);
    }
  }

  /**
   * aes decryption.
   *
   * @param content cipherKey contents
   * @param secret server key
   * @param salt salt
   * @return decrypted content
   * @throws GeneralSecurityException if decryption error
   */
  public static byte[] decrypt(byte[] content, byte[] secret, byte[] salt)
      throws GeneralSecurityException {
    // AES128 byte size is 16
    byte[] keyBytes = Arrays.copyOf(secret, AES128_BYTE_SIZE);
    // The salt doubles as the IV and is cut or zero-padded to 16 bytes, like the key.
    byte[] ivBytes = Arrays.copyOf(salt, AES128_BYTE_SIZE);

    // The key is the secret cut or zero-padded to 16 bytes (AES-128): a 32-byte secret uses only
    // its first 16 bytes, and a 10-byte secret gets 6 zero bytes.
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, AES_ALGORITHM_NAME);
    IvParameterSpec iv = new IvParameterSpec(ivBytes);

    Cipher cipher = Cipher.getInstance(AES_CIPHER_ALGORITHM);
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

    // A wrong key or IV usually shows up here as a padding failure, which is a
    // GeneralSecurityException.
    return cipher.doFinal(content);
  }

  /**
   * aes encryption.
   *
   * @param plainKey plain data
   * @return cipher text
   * @throws GeneralSecurityException encryption error
   */
  public static String encrypt(String plainKey, byte[] secret) throws GeneralSecurityException {
    if (null == plainKey) {
      throw new GeneralSecurityException("plain txt need to be encrypted is null");
    }

    // A fresh 16-byte salt on every call means the same plaintext encrypts differently each time.
    byte[] salt = genSecureRandomByte(AES128_BYTE_SIZE);
    byte[] cipherKey = encrypt(plainKey.getBytes(SystemCharsets.UTF_8), secret, salt);

    // Both parts are uppercase hex. A 5-byte plaintext pads to one 16-byte block, giving 32 + 1 +
    // 32 = 65 characters.
    return HexUtil.byte2HexStr(salt) + ':' + HexUtil.byte2HexStr(cipherKey);
  }

  /**
   * aes encryption.
   *
   * @param content plain contents
   * @param secret server key
   * @param salt salt
   * @return encrypted content
   * @throws GeneralSecurityException if encryption error
   */
  public static byte[] encrypt(byte[] content, byte[] secret, byte[] salt)
      throws GeneralSecurityException {
    // AES128 byte size is 16
    byte[] keyBytes = Arrays.copyOf(secret, AES128_BYTE_SIZE);
    byte[] ivBytes = Arrays.copyOf(salt, AES128_BYTE_SIZE);

    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, AES_ALGORITHM_NAME);
    IvParameterSpec iv = new IvParameterSpec(ivBytes);

    Cipher cipher = Cipher.getInstance(AES_CIPHER_ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

    return cipher.doFinal(content);
  }

  /**
   * generate a secure random byte array.
   *
   * @param byteSize data size
   * @return a secure random byte array
   * @throws NoSuchAlgorithmException SHA1PRNG is not supported.
   */
  public static byte[] genSecureRandomByte(int byteSize) throws NoSuchAlgorithmException {
    // A new generator is made on every call. It throws if the JCA offers no SHA1PRNG, and a
    // negative size fails when the array is allocated.
    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
    byte[] bytes = new byte[byteSize];
    sr.nextBytes(bytes);
    return bytes;
  }
}
