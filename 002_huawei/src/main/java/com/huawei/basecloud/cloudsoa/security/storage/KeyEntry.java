package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

/**
 * Base key entry interface. Use this entry we can get the key version.
 *
 */
public interface KeyEntry {

  /**
   * Get latest key version.
   *
   * @return the key version
   * @throws KeyProviderException if failed to get key version
   */
  int getVersion() throws KeyProviderException;

  /**
   * Update latest key.
   *
   * @throws KeyProviderException if failed to update key
   */
  default void update() throws KeyProviderException {
    // do nothing, can be overwritten by child
  }

  /**
   * Get the key entry type.
   *
   * @return the type
   */
  default KeyEntryType getType() {
    // Entries that do not override this report GENERAL; the secret, HMAC and key pair interfaces
    // each override it.
    return KeyEntryType.GENERAL;
  }
}
