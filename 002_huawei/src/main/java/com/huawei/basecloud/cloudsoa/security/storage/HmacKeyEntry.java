package com.huawei.basecloud.cloudsoa.security.storage;

import javax.crypto.SecretKey;

/**
 * hmac key entry. It contains a primary key and a standby key. The user use primary key to make new
 * signature. The standby key is used to verify signature.
 *
 */
public interface HmacKeyEntry extends KeyEntry {


  /**
   * Get primary key.
   *
   * @return the primary key entry
   */
  SecretKey getPrimary();

  /**
   * Get standby key entry.
   *
   * @return the standby key entry
   */
  SecretKey getStandby();

  /**
   * Get the effective time of primary key.
   *
   * @return the effective time of primary key
   */
  default long getEffectiveTime() {
    // Returns 0 when an implementation has no effective time to report.
    return 0;
  }

  @Override
  default KeyEntryType getType() {
    // Overrides the GENERAL default from KeyEntry, so BaseHmacKeyEntry reports HA_HMAC without
    // declaring it.
    return KeyEntryType.HA_HMAC;
  }
}
