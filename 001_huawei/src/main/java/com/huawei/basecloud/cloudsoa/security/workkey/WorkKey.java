package com.huawei.basecloud.cloudsoa.security.workkey;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;

import java.util.List;

/**
 * 工作密钥.
 *
 */
public interface WorkKey {

    /**
     * 获取工作密钥的类型，支持single,HA,multi三种类型
     *
     * @return  密钥类型
     */
    String getType();

    /**
     * 获取所有的工作密钥.
     *
     * @return 所有工作密钥对应的集合
     */
    List<String> getPlainKey();

    /**
     * 通过指定使用key进行定位.
     *
     * @param usage 密钥的用途,不为空,需按照工作密钥类型来传入，多密钥传入密钥版本，ha传入primary,standby
     * @return 返回对于用途的工作密钥
     */
    String getPlainKey(String usage);


    /**
     * 计算工作密钥的原始值.
     *
     * @param rootKey 根密钥
     * @param keyID   密钥ID
     * @throws WorkKeyException 如果校验不通过
     */
    void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException;

    /**
     * 添加工作密钥.
     *
     * @param rootKey  根密钥
     * @param keyID    密钥ID
     * @param plainKey 原始工作密钥
     * @throws WorkKeyException 如果重新生成工作密钥失败
     */
    void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException;
}
