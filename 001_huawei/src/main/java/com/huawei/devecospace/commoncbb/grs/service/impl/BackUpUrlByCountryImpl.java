/*
 * Finds a backup address for a country from two injected JSON configurations. getBackupDrByCountry
 * searches grsCountry for the first region-center entry whose "countries" array holds the
 * upper-cased code, and getBackupUrl then reads grsBackup[drKey].services[serviceName][key]; no
 * match returns "".
 */
package com.huawei.devecospace.commoncbb.grs.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.devecospace.commoncbb.grs.service.IBackUpUrl;

import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component("backUpUrlByCountryImpl")
public class BackUpUrlByCountryImpl implements IBackUpUrl {
    // 配置文件根据国家分级的接口返回值
    @Autowired
    JSONObject grsBackup;

    // 配置文件根据国家分级的地域中心数据
    @Autowired
    JSONObject grsCountry;

    @Override
    public String getLocalUrl(String serviceName, String key, String country) {
        return getBackupUrl(serviceName, key, country);
    }

    private String getBackupUrl(String serviceName, String key, String country) {
        String drKey = getBackupDrByCountry(country);
        if (StringUtils.isEmpty(drKey)) {
            return "";
        }
        return grsBackup.getJSONObject(drKey)
                .getJSONObject("services")
                .getJSONObject(serviceName)
                .getString(key);
    }

    private String getBackupDrByCountry(String country) {
        String drKey = "";
        // Entries whose value is not a JSON object are skipped, so grsCountry may hold other
        // settings alongside the region-center objects.
        for (Map.Entry<String, Object> drs : grsCountry.entrySet()) {
            if (!(drs.getValue() instanceof JSONObject)) {
                continue;
            }
            JSONObject drsValue = (JSONObject) drs.getValue();
            JSONArray countries = drsValue.getJSONArray("countries");
            // The code is upper-cased first, so "cn" matches a configured "CN"; the search stops
            // at the first match.
            if (countries.contains(country.toUpperCase(Locale.ROOT))) {
                drKey = drs.getKey();
                break;
            }
        }
        return drKey;
    }

}
