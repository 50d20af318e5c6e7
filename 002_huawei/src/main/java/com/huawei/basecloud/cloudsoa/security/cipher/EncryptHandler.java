package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.exception.CipherException;

/**
 * Used for encrypt plain bytes or UTF-8 string to cipher bytes or Base64 strings.
 */
public interface EncryptHandler {

  /**
   * set plain bytes which need encrypt.
   *
   * @param plainBytes the plain bytes
   * @return encrypt handler instance
   * @throws CipherException fail to accept plain bytes
   */
  EncryptHandler from(byte[] plainBytes) throws CipherException;

  /**
   * set UTF-8 plain string which need be encrypt.
   *
   * @param plainText the plain UTF-8 string
   * @return encrypt handler instance
   * @throws CipherException fail to accept plain string
   */
  EncryptHandler from(String plainText) throws CipherException;

  /**
   * do encrypt operation.
   *
   * @return cipher bytes
   * @throws CipherException fail to encrypt plain bytes
   */
  byte[] to() throws CipherException;

  /**
   * do encrypt operation.
   *
   * @return base64 encoded cipher string
   * @throws CipherException fail to encrypt plain string
   */
  String toBase64() throws CipherException;

  /**
   * do encrypt operation.
   *
   * @return hex encoded cipher string
   * @throws CipherException fail to encrypt plain string
   */
  String toHex() throws CipherException;
}
