package com.huawei.basecloud.cloudsoa.security.storage;

/**
 * security mode.
 *
 */
public enum SecurityMode {
  /**
   * compatible mode. Some security settings are weaker.
   */
  COMPATIBLE,

  /**
   * strict mode. Security settings are stricter.
   */
  STRICT
}
