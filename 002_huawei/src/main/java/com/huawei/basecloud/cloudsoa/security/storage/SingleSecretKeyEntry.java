/*
 * Wraps one secret key without versioning: getSecretKey ignores the requested version and returns
 * the same key, and getVersion always reports the legacy version 0.
 */
package com.huawei.basecloud.cloudsoa.security.storage;

import javax.crypto.SecretKey;

/**
 * The class to encapsulate secret key.
 *
 */
public class SingleSecretKeyEntry implements SecretKeyEntry {
  private SecretKey secretKey;

  /**
   * construction.
   *
   * @param secretKey key
   */
  public SingleSecretKeyEntry(SecretKey secretKey) {
    this.secretKey = secretKey;
  }

  @Override
  public SecretKey getSecretKey(int version) {
    return secretKey;
  }

  @Override
  public int getVersion() {
    return KeyVersion.LEGACY_VERSION;
  }
}
