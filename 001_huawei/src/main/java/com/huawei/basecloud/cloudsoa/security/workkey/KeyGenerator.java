/*
 * Produces random key strings by hex-encoding secure random bytes and cutting the result to a
 * fixed length, rethrowing algorithm lookup failures as WorkKeyException.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.util.AESUtil;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;

import java.security.NoSuchAlgorithmException;

/**
 * 生成密钥的工具类.
 *
 */
public final class KeyGenerator {
    private static final int COMPONENT_SIZE = 128;

    private KeyGenerator() {

    }

    /**
     * 生成密钥.产生代码：产生一个随机密钥，由0-F组成的32位字符串（128比特）
     * e.g. 40FF4A233D0155F59514BF4FC0B3FAA1
     *
     * @return  密钥字符串
     * @throws WorkKeyException 如果生成密钥失败
     */
    public static String generate() throws WorkKeyException {
        try {
            // Only the first 32 hex characters (16 bytes' worth) are kept; substring throws
            // StringIndexOutOfBoundsException if the hex string is shorter.
            return HexUtil.byte2HexStr(AESUtil.genSecureRandomByte(COMPONENT_SIZE)).substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            // The original exception is kept as the cause.
            throw new WorkKeyException("Fail to generate key: " + e.getMessage(), e);
        }
    }
}
