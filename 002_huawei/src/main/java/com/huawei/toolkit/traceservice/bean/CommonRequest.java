/*
 * Carries a client request as a type string plus a map of named data values; both are null until
 * set, and setDatas stores the given map reference.
 */
package com.huawei.toolkit.traceservice.bean;

import java.util.Map;

/**
 * 客户端请求数据，type为业务类型，datas为打点数据
 */
public class CommonRequest {
    private String type;

    private Map<String, Object> datas;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getDatas() {
        return datas;
    }

    public void setDatas(Map<String, Object> datas) {
        this.datas = datas;
    }
}
