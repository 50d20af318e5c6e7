package com.huawei.basecloud.cloudsoa.security.util;

/**
 * byte array util.
 *
 */
public final class ByteUtil {

  private ByteUtil() {

  }

  /**
   * clone a byte array.
   *
   * @param bytes byte array
   * @return a copy of the array, null for null
   */
  public static byte[] clone(byte[] bytes) {
    return bytes == null ? null : bytes.clone();
  }

  /**
   * concatenate byte arrays in the given order.
   *
   * @param arrays byte arrays
   * @return one byte array holding all bytes
   */
  public static byte[] concatenate(byte[]... arrays) {
    int length = 0;
    for (byte[] array : arrays) {
      length += array.length;
    }

    byte[] result = new byte[length];
    int offset = 0;
    for (byte[] array : arrays) {
      System.arraycopy(array, 0, result, offset, array.length);
      offset += array.length;
    }
    return result;
  }
}
