package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

import javax.crypto.SecretKey;

/**
 * secret key entry interface. This entry holds secret keys.
 *
 */
public interface SecretKeyEntry extends KeyEntry {

  /**
   * get specified version secret key.
   *
   * @param version version
   * @return secret key of specified version
   * @throws KeyProviderException if failed to get the key
   */
  SecretKey getSecretKey(int version) throws KeyProviderException;

  /**
   * Reports SECRET; KeyStorage.getSecretKey() selects entries by type check, not by this value.
   */
  @Override
  default KeyEntryType getType() {
    return KeyEntryType.SECRET;
  }
}
