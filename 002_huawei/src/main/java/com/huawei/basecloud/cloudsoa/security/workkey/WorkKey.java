package com.huawei.basecloud.cloudsoa.security.workkey;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.storage.KeyEntry;

import java.util.List;
import java.util.Set;

import org.apache.commons.codec.DecoderException;

/**
 * Contract shared by all work key types kept in WorkKeyMgr. The four-argument updateKey does
 * nothing unless a type overrides it.
 */
public interface WorkKey {
    /**
     * @return 工作密钥类型
     */
    String getType();

    /**
     * NOTE: 为了兼容旧工作密钥获取接口，为了兼容旧工作密钥接口，禁止删除此方法<br>
     * see: {@link WorkKeyMgr} <br>
     *
     * @return 返回Key列表，如果为空，则返回空列表
     */
    List<String> getPlainKey();

    /**
     * @param usage 密钥用途
     * @return 密钥值; 如果不存在，则返回null
     */
    String getPlainKey(String usage);

    /**
     * get work key bytes
     *
     * @param usage business usage
     * @return work key bytes
     */
    byte[] getPlainKeyBytes(String usage) throws DecoderException;

    /**
     * @param rootKey 根密钥
     * @param keyID 密钥组ID
     * @throws WorkKeyException 当计算明文密钥失败时抛出
     */
    void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException;

    /**
     * @param rootKey 根密钥
     * @param keyID 密钥组ID
     * @param plainKey 待更新的密钥明文
     */
    void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException;

    /**
     * 更新工作密钥
     *
     * @param rootKey rootkey
     * @param keyID keyID
     * @param plainKey 明文密钥
     * @param version 密钥版本
     */
    default void updateKey(RootKey rootKey, String keyID, String plainKey, String version) throws WorkKeyException {
    }

    /**
     * @return 转换失败时抛出
     */
    KeyEntry toKeyEntry() throws KeyProviderException;

    /**
     * 判断是否存在多版本密钥
     *
     * @return 返回工作密钥版本
     */
    @JsonIgnore
    default Set<String> getVersion() {
        // Null, not an empty set, means no versions; WorkKeyMgr checks for null before use.
        return null;
    }
}
