/*
 * Builds and parses the fixed nine-byte prefix that marks self-describing ciphertext. The prefix
 * is the six-byte magic "kmsv00", then a header version byte, an algorithm id byte and a key
 * version byte. The static is*CipherHeader checks only look for the magic in raw, Base64 or hex
 * form, so a caller can pick a codec before decoding. decode then checks the magic and the
 * algorithm id and rebuilds a header, and encode writes the same layout back out.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.codec.Base64Util;
import com.huawei.basecloud.cloudsoa.security.exception.CodecException;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 加密运算文本头类（包含版本信息、密钥类型、密钥版本等）
 *
 */
public class CipherHeader {
    private static final byte[] MAGIC_NUMBER = "kmsv00".getBytes(Charset.forName("UTF-8"));
    /**
     * If Base64Util uses standard Base64, six bytes are two whole 3-byte groups. The encoding is
     * then eight characters with no padding, and it is a prefix of the encoding of any buffer that
     * starts with the magic.
     */
    private static final String BASE64_MAGIC_NUMBER = Base64Util.encode(MAGIC_NUMBER);
    private static final String HEX_MAGIC_NUMBER = HexUtil.byte2HexStr(MAGIC_NUMBER);
    /**
     * Magic (6 bytes) plus headVersion, alg id and keyVersion gives 9; decode rejects shorter
     * input and encode allocates exactly this many bytes.
     */
    private static final int HEAD_LEN = 3 + MAGIC_NUMBER.length;
    /**
     * Left at 0 by the two-argument constructor, which is the one CipherTextCodec.WITH_HEAD uses
     * when encoding.
     */
    private byte headVersion = 0;
    private CryptoAlg alg;
    private byte keyVersion = 0;

    /**
     * 构造方法
     */
    public CipherHeader(CryptoAlg alg, byte keyVersion) {
        this.alg = alg;
        this.keyVersion = keyVersion;
    }

    public CipherHeader(byte headVersion, CryptoAlg alg, byte keyVersion) {
        this.headVersion = headVersion;
        this.alg = alg;
        this.keyVersion = keyVersion;
    }

    /**
     * 判断给定字节数组是否有本CIPHER头
     */
    public static boolean isCipherHeader(byte[] bytes) {
        if (bytes == null || bytes.length < MAGIC_NUMBER.length) {
            return false;
        }

        for (int i = 0; i < MAGIC_NUMBER.length; i++) {
            if (bytes[i] != MAGIC_NUMBER[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断给定Base64字符串是否以Base64编码的CIPHER头开头
     */
    public static boolean isBase64CipherHeader(String cipherText) {
        return cipherText != null && cipherText.startsWith(BASE64_MAGIC_NUMBER);
    }

    /**
     * 判断给定十六进制字符串是否以十六进制编码的CIPHER头开头
     */
    public static boolean isHEXCipherHeader(String cipherText) {
        return cipherText != null && cipherText.startsWith(HEX_MAGIC_NUMBER);
    }

    /**
     * 解析给定的字节数组，解析其中的CIPHER头
     */
    public static CipherHeader decode(byte[] bytes) throws CodecException {
        if (bytes == null || bytes.length < HEAD_LEN) {
            throw new CodecException("Invalid cipher header length");
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        for (byte magicByte : MAGIC_NUMBER) {
            if (magicByte != byteBuffer.get()) {
                throw new CodecException("Invalid cipher header magic number");
            }
        }

        byte headVersion = byteBuffer.get();
        // id2Alg returns null for an id that no constant uses; byte -1 maps to UNKNOWN, which
        // passes this check.
        CryptoAlg alg = CryptoAlg.id2Alg(byteBuffer.get());
        if (alg == null) {
            throw new CodecException("Invalid alg byte in cipher head");
        }
        byte keyVersion = byteBuffer.get();
        return new CipherHeader(headVersion, alg, keyVersion);
    }

    /**
     * 将CIPHER头编码成字节数组
     */
    public byte[] encode() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(HEAD_LEN);
        byteBuffer.put(MAGIC_NUMBER);
        byteBuffer.put(headVersion);
        byteBuffer.put(alg.getId());
        byteBuffer.put(keyVersion);

        return byteBuffer.array();
    }

    /**
     * 获取头部长度
     */
    public int getHeadLen() {
        return HEAD_LEN;
    }

    public CryptoAlg getAlgId() {
        return alg;
    }

    /**
     * Widens the signed byte, so a stored 0xFF reads back as -1, not 255.
     */
    public int getKeyVersion() {
        return keyVersion;
    }
}
