package com.huawei.basecloud.cloudsoa.security.codec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

public final class Base64Util {

  private Base64Util() {
  }

  /**
   * Encodes binary data using the base64 algorithm, but does not chunk the output.
   *
   * @param contents binary data to encode
   * @return Base64-encoded data string
   */
  public static String encode(byte[] contents) {
    // false turns off chunking, so the result has no line breaks; a 16-byte input gives 24
    // characters.
    return StringUtils.newStringUtf8(Base64.encodeBase64(contents, false));
  }
}
