package com.huawei.basecloud.cloudsoa.security.workkey;

import java.io.IOException;

/**
 * 根密钥的存储服务，根密钥由多个组件组成.
 *
 */
public interface RootKeyStorage {
    /**
     * @return  根密钥组件C1
     * @throws  IOException 如果无法读取密钥组件C1
     */
    byte[] getC1() throws IOException;

    /**
     * @return  根密钥组件C2
     * @throws  IOException 如果无法读取密钥组件C2
     */
    byte[] getC2() throws IOException;

    /**
     * @return  根密钥组件C3
     * @throws  IOException 如果无法读取密钥组件C3
     */
    byte[] getC3() throws IOException;

    /**
     * @return  盐值
     * @throws  IOException 如果无法读取盐值
     */
    byte[] getSalt() throws IOException;

    /**
     * @return  MAC盐值
     * @throws  IOException 如果无法读取MAC盐值
     */
    byte[] getMacSalt() throws IOException;

    /**
     * @return  {@code RootKey} 的MAC密钥的字节长度
     */
    int getMacKeyByteLength();
}
