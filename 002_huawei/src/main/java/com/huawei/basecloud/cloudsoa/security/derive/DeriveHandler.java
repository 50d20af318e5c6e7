package com.huawei.basecloud.cloudsoa.security.derive;

import com.huawei.basecloud.cloudsoa.security.cipher.Cryptor;
import com.huawei.basecloud.cloudsoa.security.exception.CipherException;
import com.huawei.basecloud.cloudsoa.security.hmac.Hmac;

/**
 * Wraps one derived key. getKey hands out the bytes, while toHmac and wrapKey let the key be used
 * or stored encrypted without the caller holding it.
 */
public interface DeriveHandler {

  /**
   * get derive key bytes.
   *
   * @return derive key bytes
   */
  byte[] getKey();

  /**
   * transfer derive key to Hmac instance.
   *
   * @return Hmac instance
   */
  Hmac toHmac();

  /**
   * use user specified {@code Cryptor} instance and transform derived key to another cipher text
   * bytes.
   *
   * @param cryptor a Cryptor instance to provide cryptography services
   * @return cipher text bytes
   * @throws CipherException an exception when transform derived key
   */
  byte[] wrapKey(Cryptor cryptor) throws CipherException;

}
