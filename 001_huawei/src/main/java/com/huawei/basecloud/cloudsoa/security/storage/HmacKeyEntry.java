package com.huawei.basecloud.cloudsoa.security.storage;

import javax.crypto.SecretKey;

/**
 * The primary key computes tags; the standby key is used only as a verification fallback.
 */
public interface HmacKeyEntry extends KeyEntry {
    SecretKey getPrimary();

    // 仅用于老版本密钥切换
    SecretKey getStandby();
}
