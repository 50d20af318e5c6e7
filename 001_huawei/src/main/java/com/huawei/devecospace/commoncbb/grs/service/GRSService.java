package com.huawei.devecospace.commoncbb.grs.service;

import org.springframework.stereotype.Service;

/**
 * Resolves a service address by service name and key. backUpUrlObj supplies the fallback when no
 * cached address is found.
 */
@Service
public interface GRSService {

    /**
     * 获取GRS服务地址
     *
     * @param serviceName  服务名(core)
     * @param key          键类型(apihost)
     * @param countryCode  国家/区域编码(CN)
     * @param backUpUrlObj 备份对象实例
     * @return 获取指定GRS地址字符串
     */
    String synGetGrsUrl(String serviceName, String key, String countryCode, IBackUpUrl backUpUrlObj);

    /**
     * 获取GRS服务地址
     *
     * @param serviceName  服务名(core)
     * @param key          键类型(apihost)
     * @param backUpUrlObj 备份对象实例
     * @return 获取指定GRS地址字符串
     */
    String synGetGrsUrl(String serviceName, String key, IBackUpUrl backUpUrlObj);
}
