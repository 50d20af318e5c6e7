/*
 * Four interchangeable layouts for moving a CipherText between bytes or strings and its parts.
 * WITH_SEP and AEGIS are string-only, since their byte-array methods always throw, and they join
 * IV and body with ':', AEGIS after a "security:" prefix. RAW puts the IV bytes straight before
 * the body, and WITH_HEAD puts a CipherHeader first. WITH_HEAD is the only codec that stores the
 * algorithm and key version in the data; the others read the IV length from the algorithm already
 * set on the target CipherText, so the caller must set it before decoding.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.codec.Decoder;
import com.huawei.basecloud.cloudsoa.security.codec.Encoder;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.util.ByteUtil;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 文本编解码器
 *
 */
public interface CipherTextCodec {
    /**
     * 字符串格式密文编解码方法（密文=IV+":"+cipherText(密文体)）
     */
    CipherTextCodec WITH_SEP = new CipherTextCodec() {
        private static final char SEP = ':';

        @Override
        public void decode(String cipherString, Decoder decoder, CipherText cipherText) throws CodecException {
            // The string carries no algorithm, so the one already on cipherText decides whether a
            // separator is expected; an UNKNOWN algorithm (IV length 0) takes the whole string as
            // the body.
            if (cipherText.getAlgId().getIvLen() <= 0) {
                cipherText.setCipherBytes(decoder.decode(cipherString));
            } else {
                // Splits at the first ':', e.g. "AAA:BBB" gives IV text "AAA" and body text "BBB";
                // any further colon stays in the body text passed to the decoder.
                int index = cipherString.indexOf(SEP);
                if (index < 0) {
                    throw new CodecException("Bad cipherText format: sep is missed");
                }
                byte[] ivBytes = decoder.decode(cipherString.substring(0, index));
                byte[] cipherBytes = decoder.decode(cipherString.substring(index + 1));
                cipherText.setCipherBytes(cipherBytes);
                cipherText.setIvBytes(ivBytes);
            }
        }

        @Override
        public void decode(byte[] cipherBytes, CipherText cipherText) throws CodecException {
            throw new CodecException("IV:Cipher cannot be decoded from byte array");
        }

        @Override
        public byte[] encode(CipherText cipherText) throws CodecException {
            throw new CodecException("IV:Cipher cannot be encoded to byte array");
        }

        @Override
        public String encode(CipherText cipherText, Encoder encoder) throws CodecException {
            if (cipherText.getAlgId().getIvLen() <= 0) {
                return encoder.encode(cipherText.getCipherBytes());
            }
            return encoder.encode(cipherText.getIvBytes()) + SEP + encoder.encode(cipherText.getCipherBytes());
        }
    };
    /**
     * 字节数组格式密文编解码方法（密文=密文头+[IV]+字节数组密文串）
     */
    CipherTextCodec WITH_HEAD = new CipherTextCodec() {
        @Override
        public void decode(String cipherString, Decoder decoder, CipherText cipherText) throws CodecException {
            // Decodes the whole string first, so the header, IV and body are then parsed exactly
            // as in the byte-array form.
            byte[] bytes = decoder.decode(cipherString);
            decode(bytes, cipherText);
        }

        @Override
        public void decode(byte[] cipherBytes, CipherText cipherText) throws CodecException {
            // Throws on fewer than nine bytes, a wrong magic or an algorithm id with no constant,
            // before anything is written into cipherText.
            CipherHeader cipherHeader = CipherHeader.decode(cipherBytes);
            // Unlike the other codecs, the algorithm and key version come from the data and
            // overwrite whatever the caller set.
            cipherText.setAlgId(cipherHeader.getAlgId());
            cipherText.setKeyVersion(cipherHeader.getKeyVersion());
            int headLen = cipherHeader.getHeadLen();
            int ivLen = cipherHeader.getAlgId().getIvLen();

            if (ivLen <= 0) {
                // Without an IV, everything after the header is the body; input of exactly the
                // header length gives an empty body rather than an error.
                byte[] cipherTextBytes = Arrays.copyOfRange(cipherBytes, headLen, cipherBytes.length);
                cipherText.setCipherBytes(cipherTextBytes);
            } else if (cipherBytes.length <= headLen + ivLen) {
                throw new CodecException("Length of cipher bytes is smaller than the one of header and iv");
            } else {
                byte[] ivBytes = Arrays.copyOfRange(cipherBytes, headLen, headLen + ivLen);
                byte[] cipherTextBytes = Arrays.copyOfRange(cipherBytes, headLen + ivLen, cipherBytes.length);
                cipherText.setIvBytes(ivBytes);
                cipherText.setCipherBytes(cipherTextBytes);
            }
        }

        @Override
        public byte[] encode(CipherText cipherText) throws CodecException {
            // Narrowing cast: key versions above 127 wrap, e.g. 200 is stored as -56 and reads
            // back as -56 through CipherHeader.getKeyVersion.
            byte keyVersion = (byte) cipherText.getKeyVersion();
            CryptoAlg alg = cipherText.getAlgId();
            CipherHeader header = new CipherHeader(alg, keyVersion);
            // The IV is written only for algorithms with a non-zero IV length, mirroring the
            // branch in decode.
            if (alg.getIvLen() > 0) {
                return ByteUtil.concatenate(header.encode(), cipherText.getIvBytes(), cipherText.getCipherBytes());
            }
            return ByteUtil.concatenate(header.encode(), cipherText.getCipherBytes());
        }

        @Override
        public String encode(CipherText cipherText, Encoder encoder) throws CodecException {
            return encoder.encode(encode(cipherText));
        }
    };
    CipherTextCodec RAW = new CipherTextCodec() {
        @Override
        public void decode(String cipherString, Decoder decoder, CipherText cipherText) throws CodecException {
            byte[] bytes = decoder.decode(cipherString);
            decode(bytes, cipherText);
        }

        @Override
        public void decode(byte[] cipherTextBytes, CipherText cipherText) throws CodecException {
            // The algorithm is taken from cipherText, so it must be set before the call; with no
            // IV the whole array is the body.
            final int ivLen = cipherText.getAlgId().getIvLen();
            if (ivLen <= 0) {
                cipherText.setCipherBytes(cipherTextBytes);
            } else if (cipherTextBytes.length <= ivLen) {
                throw new CodecException("Length of cipher bytes is smaller than the one of iv");
            } else {
                byte[] ivBytes = Arrays.copyOf(cipherTextBytes, ivLen);
                byte[] cipherBytes = Arrays.copyOfRange(cipherTextBytes, ivLen, cipherTextBytes.length);
                cipherText.setCipherBytes(cipherBytes);
                cipherText.setIvBytes(ivBytes);
            }
        }
        @Override
        public byte[] encode(CipherText cipherText) throws CodecException {
            if (cipherText.getAlgId().getIvLen() <= 0) {
                return cipherText.getCipherBytes();
            }

            byte[] ivBytes = cipherText.getIvBytes();
            byte[] cipherBytes = cipherText.getCipherBytes();
            // This check applies only on the IV path; the IV-less branch above returns
            // getCipherBytes() without it.
            if (ivBytes == null || cipherBytes == null) {
                throw new CodecException("Fail to encode cipher text: empty iv or cipher bytes");
            }
            return ByteUtil.concatenate(ivBytes, cipherBytes);
        }

        @Override
        public String encode(CipherText cipherText, Encoder encoder) throws CodecException {
            return encoder.encode(encode(cipherText));
        }
    };
    CipherTextCodec AEGIS = new CipherTextCodec() {
        // Every AEGIS string must start with this prefix; its own trailing ':' is why the
        // separator search below starts after it.
        public static final String AEGIS_HEAD = "security:";
        private static final char SEP = ':';

        @Override
        public void decode(String cipherString, Decoder decoder, CipherText cipherText) throws CodecException {
            // StringUtils.startsWith returns false for a null string, so null input is reported as
            // a missing header rather than a NullPointerException.
            if (!StringUtils.startsWith(cipherString, AEGIS_HEAD)) {
                throw new CodecException("missed aegis cipher header");
            }

            if (cipherText.getAlgId().getIvLen() <= 0) {
                byte[] cipherBytes = decoder.decode(StringUtils.substring(cipherString, AEGIS_HEAD.length()));
                cipherText.setCipherBytes(cipherBytes);
            } else {
                int aegisHeadLen = AEGIS_HEAD.length();
                // Searching from index 9 skips the colon inside "security:"; for "security:IV:CT"
                // it finds index 11, giving IV text "IV" and body text "CT".
                int ivEndIndex = StringUtils.indexOf(cipherString, SEP, aegisHeadLen);
                if (ivEndIndex < 0) {
                    throw new CodecException("Bad aegis cipherText format: sep is missed");
                }
                byte[] ivBytes = decoder.decode(cipherString.substring(aegisHeadLen, ivEndIndex));
                byte[] cipherBytes = decoder.decode(cipherString.substring(ivEndIndex + 1));
                cipherText.setCipherBytes(cipherBytes);
                cipherText.setIvBytes(ivBytes);
            }
        }

        @Override
        public void decode(byte[] cipherBytes, CipherText cipherText) throws CodecException {
            throw new CodecException("aegis cipher cannot be decoded from bytes");
        }

        @Override
        public byte[] encode(CipherText cipherText) throws CodecException {
            throw new CodecException("aegis cipher cannot be encoded as bytes");
        }

        @Override
        public String encode(CipherText cipherText, Encoder encoder) throws CodecException {
            StringBuilder builder = new StringBuilder(64);

            if (cipherText.getAlgId().getIvLen() <= 0) {
                // Output mirrors decode: prefix plus body, or prefix, IV, ':' and body when the
                // algorithm uses an IV.
                return builder.append(AEGIS_HEAD).append(encoder.encode(cipherText.getCipherBytes())).toString();
            } else {
                return builder.append(AEGIS_HEAD)
                        .append(encoder.encode(cipherText.getIvBytes()))
                        .append(SEP).append(encoder.encode(cipherText.getCipherBytes())).toString();
            }
        }
    };

    /**
     * 解码
     *
     * @param cipherString 密文
     * @param decoder      解码器
     * @param cipherText   输出密文对象
     */
    void decode(String cipherString, Decoder decoder, CipherText cipherText) throws CodecException;

    /**
     * 解码
     *
     * @param cipherBytes 密文字节
     * @param cipherText  输出密文对象
     */
    void decode(byte[] cipherBytes, CipherText cipherText) throws CodecException;

    /**
     * 编码
     *
     * @param cipherText 密文对象
     * @return 编码后字节
     */
    byte[] encode(CipherText cipherText) throws CodecException;

    /**
     * 编码
     *
     * @param cipherText 加密后密文
     * @param encoder    编码器
     * @return 编码后字符串
     */
    String encode(CipherText cipherText, Encoder encoder) throws CodecException;
}
