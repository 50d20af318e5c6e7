package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

/**
 * for storing master keys. A key provider can load other types of master keys. But all the master
 * keys will be converted to SecretKeyEntry or HmacKeyEntry interface for internal use.
 *
 */
public interface KeyProvider {

  /**
   * Get a master key.
   *
   * @param keyLabel label
   * @return a master entry which can provide a key
   * @throws KeyProviderException if the label is invalid or fail to get key
   */
  KeyEntry getKey(KeyLabel keyLabel) throws KeyProviderException;

  /**
   * Get a hmac master key.
   *
   * @param keyLabel label
   * @return hmac key entry
   * @throws KeyProviderException if the label is invalid or fail to get key
   */
  default HmacKeyEntry getHmacKey(KeyLabel keyLabel) throws KeyProviderException {
    // Providers that serve HMAC keys must override this, because the default always throws.
    throw new KeyProviderException("not implement yet");
  }

  /**
   * 通过密钥标签, 获取密钥对.
   *
   * @param keyLabel 密钥标签
   * @return 密钥对(含版本)
   * @throws KeyProviderException 获取失败抛异常
   */
  default KeyPairEntry getKeyPair(KeyLabel keyLabel) throws KeyProviderException {
    // Providers that serve key pairs must override this, because the default always throws.
    throw new KeyProviderException("not implement yet");
  }

  /**
   * Load the key provider.
   *
   * @throws KeyProviderException if failed to load
   */
  void load() throws KeyProviderException;

  /**
   * Destroy the key provider.
   */
  void destroy();

  /**
   * Get the name of this provider.
   *
   * @return name
   */
  String getName();
}
