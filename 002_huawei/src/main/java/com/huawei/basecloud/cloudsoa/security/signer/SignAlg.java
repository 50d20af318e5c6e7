/*
 * Maps an asymmetric key type to a signature algorithm name, so a signer can pick one from a key's
 * getAlgorithm() value.
 */
package com.huawei.basecloud.cloudsoa.security.signer;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 非对称密钥类型对应的签名算法
 */
public enum SignAlg {
    /**
     * ECDSA 椭圆曲线签名算法
     */
    ECDSA("EC", "SHA256WithECDSA"),

    /**
     * RSA 非对称加密算法
     */
    RSA_SHA256("RSA", "SHA256WithRSA");

    /**
     * Filled once at class load from every constant and keyed by key type; two constants sharing a
     * key type would overwrite each other.
     */
    private static final Map<String, String> MAPPING = new HashMap<>();

    static {
        for (SignAlg signAlg : EnumSet.allOf(SignAlg.class)) {
            MAPPING.put(signAlg.keyType, signAlg.alg);
        }
    }

    private String keyType;
    private String alg;

    SignAlg(String keyType, String alg) {
        this.keyType = keyType;
        this.alg = alg;
    }

    /**
     * 返回指定密钥目前推荐使用的签名算法
     *
     * @param keyType 密钥类型，一般取值于 {RSA/EC/DSA}
     * @return 签名算法
     */
    public static String getPreferredAlg(String keyType) {
        // Returns null for any type without a constant, for example "DSA".
        return MAPPING.get(keyType);
    }
}
