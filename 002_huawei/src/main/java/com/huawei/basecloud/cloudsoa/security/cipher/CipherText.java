/*
 * Mutable holder for one ciphertext's body, IV, algorithm and key version, filled by a
 * CipherTextCodec on decode and read by it on encode.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import com.huawei.basecloud.cloudsoa.security.util.ByteUtil;

/**
 * 加密运算后的文本类，包括密文及iv
 *
 */
public class CipherText {
    private byte[] cipherBytes;
    private byte[] ivBytes;
    /**
     * Defaults to UNKNOWN, whose IV length is 0, so codecs that branch on IV length treat a holder
     * whose algorithm was never set as having no IV.
     */
    private CryptoAlg algId = CryptoAlg.UNKNOWN;
    private int keyVersion = 0;

    /**
     * 获取密文字节
     */
    public byte[] getCipherBytes() {
        return ByteUtil.clone(cipherBytes);
    }

    /**
     * 设置密文字节
     */
    public void setCipherBytes(byte[] cipherBytes) {
        this.cipherBytes = ByteUtil.clone(cipherBytes);
    }

    /**
     * 获取iv字节
     */
    public byte[] getIvBytes() {
        return ByteUtil.clone(ivBytes);
    }

    /**
     * 设置iv字节
     */
    public void setIvBytes(byte[] ivBytes) {
        this.ivBytes = ByteUtil.clone(ivBytes);
    }

    public CryptoAlg getAlgId() {
        return algId;
    }

    public void setAlgId(CryptoAlg algId) {
        this.algId = algId;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }
}
