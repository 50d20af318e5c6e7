package com.huawei.basecloud.cloudsoa.security.codec;

import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;

/**
 * A Decoder provide decode method to decode string input to bytes.
 */
public interface Decoder {
  /**
   * Decode method to decode user input to bytes array.
   *
   * @param input input string.
   * @return bytes array after decode.
   * @throws CodecException decode error.
   */
  byte[] decode(String input) throws CodecException;

  Decoder BASE64 = new Decoder() {
    @Override
    public byte[] decode(String input) throws CodecException {
      // The commons-codec decoder skips characters outside the Base64 alphabet instead of failing,
      // so malformed input gives bytes, not a CodecException.
      return Base64.decodeBase64(input);
    }
  };

  Decoder HEX = new Decoder() {
    @Override
    public byte[] decode(String input) throws CodecException {
      try {
        return HexUtil.hexStr2Byte(input);
      } catch (DecoderException e) {
        // Wrapped so callers handle one exception type for all decoders.
        throw new CodecException("invalid HEX string", e);
      }
    }
  };

  Decoder RAW_BYTES = new Decoder() {
    @Override
    public byte[] decode(String input) throws CodecException {
      // Counterpart of Encoder.RAW.
      return input.getBytes(StandardCharsets.UTF_8);
    }
  };
}
