/*
 * Joins appended strings in order with no separator. Each getResult call builds a new String from
 * everything appended so far.
 */
package com.huawei.secure.io.adapter;

/**
 * 做为字符串读取适配器
 * <p>
 * 
 */

public class Stream2String implements IDataStoreAdapter<String> {
    private StringBuilder result = new StringBuilder();

    @Override
    public void append(String str) {
        result.append(str);
    }

    @Override
    public String getResult() {
        return result.toString();
    }
}
