package com.huawei.space.trace.aes;

/**
 * 加解密接口，密钥为十六进制字符串，密文为一行ASCII文本
 */
public interface ICipher {
    /**
     * 加密文本
     *
     * @param key   十六进制密钥
     * @param plain 明文
     * @return 密文，失败返回空字符串
     */
    String encrypt(String key, String plain);

    /**
     * 加密字节
     *
     * @param key   十六进制密钥
     * @param plain 明文字节
     * @return 密文，失败返回空字符串
     */
    String encrypt(String key, byte[] plain);

    /**
     * 解密
     *
     * @param key    十六进制密钥
     * @param cipher 密文
     * @return 明文，失败返回空字符串
     */
    String decrypt(String key, String cipher);
}
