package com.huawei.devecospace.commoncbb.grs;

/**
 * GRS请求结果回调
 */
public interface CallBack {
    /**
     * 收到一个GRS服务器的响应（成功或失败）
     *
     * @param response GRS响应
     */
    void onResponse(GrsResponse response);
}
