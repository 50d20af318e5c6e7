package com.huawei.basecloud.cloudsoa.security.derive.impl;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 decoding of the salt of legacy key seeds ("version:salt"), kept so that seeds written by
 * earlier versions derive the same keys.
 */
final class LegacyBase64 {

  private LegacyBase64() {
  }

  /**
   * Decodes Base64 bytes leniently: bytes outside the Base64 alphabet are skipped.
   *
   * @param bytes Base64 bytes
   * @return decoded bytes
   */
  static byte[] decodeBase64(byte[] bytes) {
    return Base64.decodeBase64(bytes);
  }
}
