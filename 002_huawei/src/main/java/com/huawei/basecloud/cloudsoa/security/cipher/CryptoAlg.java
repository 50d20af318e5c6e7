/*
 * Catalogue of supported cipher transformations, each with a one-byte id written into CipherHeader
 * and the IV length the codecs use to split IV from body. Loading the enum also registers the
 * BouncyCastle provider. It fills three lookup tables, by id, by constant name and by key type,
 * and each lookup returns null for a key the table lacks.
 */
package com.huawei.basecloud.cloudsoa.security.cipher;

import java.security.Security;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 加密算法类
 *
 */
public enum CryptoAlg {
    UNKNOWN((byte) -1, "unknown", 0),
    AES_CBC((byte) 0, "AES/CBC/PKCS5Padding", 16),
    AES_GCM((byte) 1, "AES/GCM/NoPadding", 12),
    /**
     * Same transformation as AES_GCM; only the id and the 16-byte IV length differ, so in stored
     * data the id alone tells the two apart.
     */
    AES_GCM2((byte) 2, "AES/GCM/NoPadding", 16),
    RSA((byte) 0x10, "RSA/ECB/OAEPWithSHA-256AndMGF1Padding", 0),
    @Deprecated
    RSA_ECB_PKCS1((byte) 0x11, "RSA/ECB/PKCS1Padding", 0),
    @Deprecated
    RSA_OAEP_SHA1((byte) 0x12, "RSA/ECB/OAEPWithSHA-256AndMGF1Padding", 0),
    @Deprecated
    ECIES((byte) 32, "ECIESwithAES/NONE/PKCS7Padding", 0),
    ECIES_CBC((byte) 33, "ECIESwithAES-CBC/NONE/PKCS7Padding", 16);
    private static final Map<Byte, CryptoAlg> ID_MAPPING = new HashMap<>();
    private static final Map<String, CryptoAlg> NAME_MAPPING = new HashMap<>();
    private static final Map<String, CryptoAlg> PREFERRED_ALGS = new HashMap<>();

    static {
        // The maps are filled here rather than in the constructor because enum constants are
        // created before the static fields declared after them are initialised.
        Security.addProvider(new BouncyCastleProvider());
        for (CryptoAlg alg : EnumSet.allOf(CryptoAlg.class)) {
            ID_MAPPING.put(alg.id, alg);
            // Keyed by name(), e.g. "AES_GCM", not by the transformation that toString returns.
            NAME_MAPPING.put(alg.name(), alg);
        }

        PREFERRED_ALGS.put("EC", ECIES);
        PREFERRED_ALGS.put("RSA", RSA);
        PREFERRED_ALGS.put("AES", AES_CBC);
    }

    private byte id;
    private String transformation;
    private int ivLen;

    CryptoAlg(byte id, String transformation, int ivLen) {
        this.id = id;
        this.transformation = transformation;
        this.ivLen = ivLen;
    }

    /**
     * 将byte转换成算法
     */
    public static CryptoAlg id2Alg(byte id) {
        return ID_MAPPING.get(id);
    }

    /**
     * 将算法名称转换成算法
     */
    public static CryptoAlg name2Alg(String name) {
        return NAME_MAPPING.get(name);
    }

    /**
     * 根据密钥类型获取偏好算法
     */
    public static CryptoAlg getPreferredAlg(String keyType) {
        return PREFERRED_ALGS.get(keyType);
    }

    public byte getId() {
        return id;
    }

    public String getTransformation() {
        return transformation;
    }

    public int getIvLen() {
        return ivLen;
    }

    @Override
    public String toString() {
        return transformation;
    }
}
