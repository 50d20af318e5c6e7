/*
 * Holds a master key version and Base64 salt text, which HkdfDerivation turns into JSON and then
 * Base64 to form a derivation seed.
 */
package com.huawei.basecloud.cloudsoa.security.derive.impl;

public class KeySeed {

  private Integer version;
  private String salt;

  public void setVersion(Integer version) {
    this.version = version;
  }

  public void setSalt(String salt) {
    this.salt = salt;
  }

  public Integer getVersion() {
    return version;
  }

  public String getSalt() {
    return salt;
  }
}
