package com.huawei.basecloud.cloudsoa.security.util;

/**
 * supported hmac algorithm.
 *
 */
public enum HmacAlg {
  /**
   * hmac sha256.
   */
  HMAC_SHA256("HmacSHA256"),

  /**
   * default hmac algorithm.
   */
  DEFAULT_ALG(HMAC_SHA256.getName()),

  /**
   * hmac sha1.
   */
  HMAC_SHA1("HmacSHA1");

  /**
   * DEFAULT_ALG reuses HMAC_SHA256's name, so both select the same Mac. It must stay declared
   * after HMAC_SHA256 because it reads that constant in its arguments.
   */
  private String name;

  /**
   * enum construction.
   *
   * @param name hmac alg name
   */
  HmacAlg(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
