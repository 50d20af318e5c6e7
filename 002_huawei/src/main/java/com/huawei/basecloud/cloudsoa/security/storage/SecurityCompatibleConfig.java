/*
 * Compatible-mode settings, with an HMAC key minimum length that starts at 128 and can be changed
 * through the setter.
 */
package com.huawei.basecloud.cloudsoa.security.storage;

/**
 * compatible mode.
 *
 */
public class SecurityCompatibleConfig implements SecurityConfig {
  private int hmacKeyMinLength = 128;

  @Override
  public int getHmacKeyMinLength() {
    return hmacKeyMinLength;
  }

  @Override
  public void setHmacKeyMinLength(int length) {
    this.hmacKeyMinLength = length;
  }
}
