/*
 * Static helper for closing streams in finally blocks: null is skipped, and an IOException from
 * close is swallowed so it never reaches the caller.
 */
package com.huawei.secure.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流关闭工具类
 */
public final class IOUtils {
    private IOUtils() {
    }

    /**
     * 关闭流，忽略null和关闭异常
     *
     * @param closeable 流
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 关闭失败无需处理
            }
        }
    }
}
