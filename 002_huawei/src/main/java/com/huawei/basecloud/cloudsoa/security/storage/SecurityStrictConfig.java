/*
 * Strict-mode settings: the HMAC key minimum length is fixed at 256, and any attempt to change it
 * throws UnsupportedOperationException.
 */
package com.huawei.basecloud.cloudsoa.security.storage;

/**
 * strict mode.
 *
 */
public class SecurityStrictConfig implements SecurityConfig {
  private static final int HMAC_MIN_LENGTH = 256;

  @Override
  public int getHmacKeyMinLength() {
    return HMAC_MIN_LENGTH;
  }

  @Override
  public void setHmacKeyMinLength(int length) {
    throw new UnsupportedOperationException("not support to modify in strict mode");
  }
}
