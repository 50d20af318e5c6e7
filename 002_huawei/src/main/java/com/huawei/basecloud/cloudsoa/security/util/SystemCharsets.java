package com.huawei.basecloud.cloudsoa.security.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * charsets used by the security library.
 *
 */
public final class SystemCharsets {
  /**
   * UTF-8, used for every conversion between text and bytes.
   */
  public static final Charset UTF_8 = StandardCharsets.UTF_8;

  private SystemCharsets() {

  }
}
