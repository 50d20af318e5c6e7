package com.huawei.basecloud.cloudsoa.security.storage;

/**
 * key entry type.
 *
 */
public enum KeyEntryType {

  /**
   * normal key entry.
   */
  GENERAL,

  /**
   * secret key entry.
   */
  SECRET,

  /**
   * hmac key entry.
   */
  HA_HMAC,

  /**
   * key pair entry.
   */
  KEY_PAIR
}
