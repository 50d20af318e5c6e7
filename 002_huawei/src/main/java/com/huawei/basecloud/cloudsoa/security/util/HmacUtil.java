package com.huawei.basecloud.cloudsoa.security.util;

import com.huawei.basecloud.cloudsoa.security.codec.Base64Util;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * hmac util.
 *
 */
public final class HmacUtil {
  private HmacUtil() {

  }

  /**
   * generate hmac digest with hex string return.
   *
   * @param data raw string data
   * @param secretKey byte secret key
   * @param hmacAlg supported hmac algorithm
   * @return hex string
   * @throws GeneralSecurityException wrap init and doFinal method error
   */
  public static String digest2HexStr(String data, byte[] secretKey, HmacAlg hmacAlg)
      throws GeneralSecurityException {
    // HmacSHA256 yields 32 bytes, which is 64 hex characters.
    byte[] macData = digest2Byte(data, secretKey, hmacAlg);
    return HexUtil.byte2HexStr(macData);
  }

  /**
   * generate hmac digest with hex string return, DEFAULT_ALG(HMAC_SHA256) is used.
   *
   * @param data raw string data
   * @param secretKey byte secret key
   * @return hex string
   * @throws GeneralSecurityException wrap init and doFinal method error
   */
  public static String digest2HexStr(String data, byte[] secretKey) throws
      GeneralSecurityException {
    // Uses HmacSHA256, giving a 64-character uppercase hex string.
    return digest2HexStr(data, secretKey, HmacAlg.DEFAULT_ALG);
  }

  /**
   * generate hmac digest with hex string return.
   *
   * @param data raw string data
   * @param key secret key
   * @param hmacAlg supported hmac algorithm
   * @return hex string
   * @throws GeneralSecurityException wrap init and doFinal method error
   */
  public static String digest2HexStr(String data, SecretKey key, HmacAlg hmacAlg)
      throws GeneralSecurityException {
    byte[] macData = digest2Byte(data, key, hmacAlg);
    return HexUtil.byte2HexStr(macData);
  }

  /**
   * generate hmac digest with base64 string return.
   *
   * @param data raw string data
   * @param secretKey byte secret key
   * @param hmacAlg supported hmac algorithm
   * @return base64 string
   * @throws GeneralSecurityException wrap init and doFinal method error
   */
  public static String digest2Base64(String data, byte[] secretKey, HmacAlg hmacAlg)
      throws GeneralSecurityException {
    byte[] macData = digest2Byte(data, secretKey, hmacAlg);
    // The false flag turns off line chunking. A 32-byte MAC becomes 44 Base64 characters.
    byte[] base64Byte = Base64.encodeBase64(macData, false);
    return null == base64Byte ? null : new String(base64Byte, SystemCharsets.UTF_8);
  }

  /**
   * generate hmac digest with base64 string return, DEFAULT_ALG(HMAC_SHA256) is used.
   *
   * @param data raw string data
   * @param secretKey byte secret key
   * @return base64 string
   * @throws GeneralSecurityException wrap init and doFinal method error
   */
  public static String digest2Base64(String data, byte[] secretKey) throws GeneralSecurityException {
    // Uses HmacSHA256, giving a 44-character Base64 string.
    return digest2Base64(data, secretKey, HmacAlg.DEFAULT_ALG);
  }

  /**
   * generate hmac digest with base64 string return.
   *
   * @param data raw string data
   * @param key secret key
   * @param hmacAlg supported hmac algorithm
   * @return base64 string
   * @throws GeneralSecurityException wrap init and doFinal method error
   */
  public static String digest2Base64(String data, SecretKey key, HmacAlg hmacAlg)
      throws GeneralSecurityException {
    byte[] macData = digest2Byte(data, key, hmacAlg);
    // This overload encodes with Base64Util, while the byte[] overload uses commons-codec.
    return Base64Util.encode(macData);
  }

  /**
   * generate hmac digest with byte array return.
   *
   * @param data raw string data
   * @param secretKey byte array secret key
   * @param hmacAlg supported hmac algorithm
   * @return byte array
   * @throws GeneralSecurityException wrap init and doFinal method error
   */
  public static byte[] digest2Byte(String data, byte[] secretKey, HmacAlg hmacAlg)
      throws GeneralSecurityException {
    // A null data string throws a NullPointerException. The UTF-8 encoding keeps the MAC
    // independent of the platform charset.
    byte[] bytes = data.getBytes(SystemCharsets.UTF_8);
    // A null or empty key makes SecretKeySpec throw IllegalArgumentException, which is not a
    // GeneralSecurityException.
    SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, hmacAlg.getName());
    Mac mac = Mac.getInstance(secretKeySpec.getAlgorithm());
    mac.init(secretKeySpec);
    return mac.doFinal(bytes);
  }

  /**
   * generate hmac digest with byte array return.
   *
   * @param data raw string data
   * @param key secret key
   * @param hmacAlg supported hmac algorithm
   * @return byte array
   * @throws GeneralSecurityException wrap init and doFinal method error
   */
  public static byte[] digest2Byte(String data, SecretKey key, HmacAlg hmacAlg)
      throws GeneralSecurityException {
    byte[] bytes = data.getBytes(SystemCharsets.UTF_8);
    // The key is used as given, and hmacAlg alone picks the Mac algorithm.
    Mac mac = Mac.getInstance(hmacAlg.getName());
    mac.init(key);
    return mac.doFinal(bytes);
  }

}
