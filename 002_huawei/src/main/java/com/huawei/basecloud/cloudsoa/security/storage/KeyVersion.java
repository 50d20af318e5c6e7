package com.huawei.basecloud.cloudsoa.security.storage;

/**
 * records the key version.
 *
 */
public final class KeyVersion {

  /**
   * The version reported by entries that hold one unversioned key.
   */
  public static final int LEGACY_VERSION = 0;

  private KeyVersion() {

  }

}
