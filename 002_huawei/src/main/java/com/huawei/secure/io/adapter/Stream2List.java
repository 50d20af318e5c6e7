/*
 * Stores each appended string as one list element, in order. getResult returns the same list
 * object, so later appends show up in it.
 */
package com.huawei.secure.io.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 做为集合统计阅读适配器
 * <p>
 * 
 */

public class Stream2List implements IDataStoreAdapter<List<String>> {
    private List<String> lines = new ArrayList<>();

    @Override
    public void append(String str) {
        lines.add(str);
    }

    @Override
    public List<String> getResult() {
        return lines;
    }
}
