package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

import java.security.KeyPair;

/**
 * key pair entry interface. This entry holds key pairs.
 * 安全秘钥框架存放密钥标签, 应用通过密钥标签获取密钥.
 */
public interface KeyPairEntry extends KeyEntry {

  /**
   * 使用密钥标签的version(某一变更版本), 获取对应版本密钥对.
   *
   * @param version 密钥版本
   * @return 返回指定版本密钥对
   * @throws KeyProviderException 获取失败抛异常
   */
  KeyPair getKeyPair(int version) throws KeyProviderException;

  /**
   * Reports KEY_PAIR so callers can tell this entry apart from secret and HMAC entries by type.
   */
  @Override
  default KeyEntryType getType() {
    return KeyEntryType.KEY_PAIR;
  }
}
