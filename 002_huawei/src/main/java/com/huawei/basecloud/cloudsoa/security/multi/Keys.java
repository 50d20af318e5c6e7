package com.huawei.basecloud.cloudsoa.security.multi;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 密钥容器<br/>
 * <p>
 * 存储多个密钥信息，以及密钥尝试处理时的先后顺序。
 * 调用 handle() 时，如尚未处理成功，则按顺序取出密钥。
 */
public class Keys {
    private final Map<String, byte[]> keys;
    private final String[] orders;

    /**
     * 创建密钥容器
     *
     * @param keys   密钥
     * @param orders 处理顺序，如果为空，则按 keys 中包含的key的顺序处理
     */
    public Keys(Map<String, byte[]> keys, String... orders) {
        // The map is held by reference, so later changes to it show up in handle(). The orders
        // array is cloned.
        this.keys = keys;
        this.orders = ArrayUtils.clone(orders);
    }

    /**
     * 创建密钥容器
     *
     * @param keys   密钥
     * @param orders 处理顺序，如果为空，则按 keys 中包含的key的顺序处理
     */
    public Keys(Map<String, byte[]> keys, List<String> orders) {
        this.keys = keys;
        // A null list throws NullPointerException here.
        this.orders = orders.toArray(new String[orders.size()]);
    }

    /**
     * 尝试处理
     *
     * @param handler 密钥处理类
     * @return 处理成功则返回true，所有失败则返回false
     */
    public boolean handle(KeyHandler handler) {
        String[] runOrders = this.orders;
        // With null or empty orders, keys are tried in the map's iteration order, which depends on
        // the Map implementation.
        if (ArrayUtils.isEmpty(runOrders)) {
            runOrders = keys.keySet().toArray(new String[keys.size()]);
        }

        for (String usage : runOrders) {
            // A usage named in orders but absent from the map gives null and is skipped below.
            byte[] key = keys.get(usage);
            if (ArrayUtils.isEmpty(key)) {
                // skip missing or empty keys
                continue;
            }
            // Stops at the first success, so later keys are never tried.
            if (handler.handle(key, usage)) {
                return true;
            }
        }

        return false;
    }
}
