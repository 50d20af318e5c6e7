package com.huawei.devecospace.commoncbb.grs.service;

import org.springframework.stereotype.Service;

/**
 * Backup address lookup. Each implementation decides what the third argument means.
 */
@Service
public interface IBackUpUrl {
    /**
     * 获取备份的GRS地址
     *
     * @param serviceName 服务名
     * @param key         类型
     * @param country     国家缩写码
     * @return 获取指定GRS地址字符串
     */
    String getLocalUrl(String serviceName, String key, String country);
}
