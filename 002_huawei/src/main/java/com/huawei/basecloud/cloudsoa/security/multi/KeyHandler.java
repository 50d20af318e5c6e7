package com.huawei.basecloud.cloudsoa.security.multi;

/**
 * Returning true makes Keys.handle stop trying further keys.
 */
public interface KeyHandler {
    /**
     * 尝试处理指定密钥
     *
     * @param key 密钥
     * @param usage 密钥用途，一般为字符串，此字符串的含义由 KeysFactory 定义
     * @return 处理成功则返回true，否则false
     */
    boolean handle(byte[] key, String usage);
}
