package com.huawei.basecloud.cloudsoa.security.storage;

/**
 * security config.
 *
 */
public interface SecurityConfig {

  /**
   * Get hmac key minimum length.
   *
   * @return minimum hmac length
   */
  int getHmacKeyMinLength();

  /**
   * Set hmac key minimum length.
   *
   * @param length key length
   */
  void setHmacKeyMinLength(int length);
}
