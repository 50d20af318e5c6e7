package com.huawei.basecloud.cloudsoa.security.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * hex util.
 *
 */
public final class HexUtil {

  private HexUtil() {

  }

  /**
   * convert a byte array to hex string.
   *
   * @param array byte array
   * @return hex string
   */
  public static String byte2HexStr(byte[] array) {
    if (null == array) {
      return null;
    }

    // The false flag selects uppercase digits, so {0x0a, (byte) 0xff} becomes "0AFF".
    return new String(Hex.encodeHex(array, false));
  }

  /**
   * convert a hex string to a byte array.
   *
   * @param hexStr hex string
   * @return byte array
   */
  public static byte[] hexStr2Byte(String hexStr) throws DecoderException {
    if (null == hexStr) {
      // Null gives an empty array here, whereas byte2HexStr maps null to null.
      return new byte[0];
    }

    // Odd-length or non-hex input throws DecoderException.
    return Hex.decodeHex(hexStr.toCharArray());
  }

}
