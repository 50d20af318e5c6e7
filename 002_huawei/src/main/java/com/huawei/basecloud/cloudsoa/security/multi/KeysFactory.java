package com.huawei.basecloud.cloudsoa.security.multi;

/**
 * 存放密钥的工具类
 */
public interface KeysFactory {
    /**
     * 获取一把密钥
     *
     * @param name 密钥名称
     * @return 密钥
     */
    Keys getKey(String name);
}
