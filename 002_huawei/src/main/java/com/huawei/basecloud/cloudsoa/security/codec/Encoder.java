package com.huawei.basecloud.cloudsoa.security.codec;

import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.util.SystemCharsets;

import org.apache.commons.codec.binary.Hex;

/**
 * A Encoder provide encode method to encode binary data to string user required.
 */
public interface Encoder {

  /**
   * Encode method to encode bytes array to user required format string.
   *
   * @param contents bytes array for encode.
   * @return string after encode.
   */
  String encode(byte[] contents) throws CodecException;

  Encoder BASE64 = new Encoder() {
    @Override
    public String encode(byte[] input) throws CodecException {
      return Base64Util.encode(input);
    }
  };

  Encoder HEX = new Encoder() {
    @Override
    public String encode(byte[] input) throws CodecException {
      // Null input gives null here, unlike RAW.
      if (null == input) {
        return null;
      }
      // false selects upper-case digits, e.g. bytes 0x0a, 0xff encode as "0AFF".
      return new String(Hex.encodeHex(input, false));
    }
  };

  Encoder RAW = new Encoder() {
    @Override
    public String encode(byte[] input) throws CodecException {
      // Invalid UTF-8 sequences are replaced, so RAW does not round-trip arbitrary binary data.
      return new String(input, SystemCharsets.UTF_8);
    }
  };

}
