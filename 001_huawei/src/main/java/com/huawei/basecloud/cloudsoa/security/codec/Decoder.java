package com.huawei.basecloud.cloudsoa.security.codec;

import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import org.apache.commons.codec.Charsets;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;

/**
 * Turns a string form into bytes. Failures are reported as CodecException.
 */
public interface Decoder {

    Decoder BASE64 = new Decoder() {
        @Override
        public byte[] decode(final String input) throws CodecException {
            // Commons Codec skips characters outside the Base64 alphabet instead of throwing, so
            // malformed input yields bytes, not CodecException.
            return Base64.decodeBase64(input);
        }
    };

    Decoder HEX = new Decoder() {
        @Override
        public byte[] decode(final String input) throws CodecException {
            try {
                return HexUtil.hexStr2Byte(input);
            } catch (DecoderException e) {
                // Wrapped so callers only handle CodecException.
                throw new CodecException("invalid HEX string", e);
            }
        }
    };

    Decoder RAW_BYTES = new Decoder() {
        @Override
        public byte[] decode(final String input) throws CodecException {
            // No decoding takes place; the string's UTF-8 bytes are returned as they are.
            return input.getBytes(Charsets.UTF_8);
        }
    };

    byte[] decode(String input) throws CodecException;
}
