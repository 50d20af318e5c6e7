/*
 * Collects text pieces through append and returns the gathered result through getResult.
 */
package com.huawei.secure.io.adapter;

/**
 * 做为字符串读取适配器
 */

public interface IDataStoreAdapter<T> {
    void append(String str);

    T getResult();
}
