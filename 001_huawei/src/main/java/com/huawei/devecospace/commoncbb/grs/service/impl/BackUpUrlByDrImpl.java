/*
 * Reads a backup address straight from grsBackup by region-center key, with no country lookup; the
 * third argument is treated as that key, e.g. "DR1" from GRSServiceImpl's site ID mapping.
 */
package com.huawei.devecospace.commoncbb.grs.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.grs.service.IBackUpUrl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("backUpUrlByDrImpl")
public class BackUpUrlByDrImpl implements IBackUpUrl {
    // 配置文件根据地域中心分级的接口返回值
    @Autowired
    JSONObject grsBackup;

    @Override
    public String getLocalUrl(String serviceName, String key, String drKey) {
        return getBackupUrl(serviceName, key, drKey);
    }

    private String getBackupUrl(String serviceName, String key, String drKey) {
        // Path is grsBackup[drKey].services[serviceName][key].
        return grsBackup.getJSONObject(drKey)
                .getJSONObject("services")
                .getJSONObject(serviceName)
                .getString(key);
    }
}
