/*
 * Holds the primary and standby HMAC keys given at construction and returns them exactly as
 * stored, with no checks or refresh.
 */
package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

import javax.crypto.SecretKey;

/**
 * base implementation for HmacKeyEntry
 *
 */
public class BaseHmacKeyEntry implements HmacKeyEntry {

  private SecretKey primary;

  private SecretKey standby;

  /**
   * construction
   *
   * @param primary primary key
   * @param standby standby key
   */
  public BaseHmacKeyEntry(SecretKey primary, SecretKey standby) {
    this.primary = primary;
    this.standby = standby;
  }

  @Override
  public SecretKey getPrimary() {
    return primary;
  }

  @Override
  public SecretKey getStandby() {
    return standby;
  }

  @Override
  public int getVersion() throws KeyProviderException {
    // Reports KeyVersion.LEGACY_VERSION (0) whatever keys are held.
    return KeyVersion.LEGACY_VERSION;
  }
}
