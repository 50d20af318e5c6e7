package com.huawei.devecospace.commoncbb.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * session value util
 *
 */
public final class SessionContext {
    /**
     * One map per thread, created on the first setContext call, so a value set on one thread is
     * never visible from another. It stays until removeContext is called.
     */
    private static final ThreadLocal<Map<String, Object>> THREADLOCAL = new ThreadLocal<>();

    private SessionContext() {
    }

    /**
     * set Context Value
     * @param key key
     * @param value Value
     */
    public static void setContext(String key, Object value) {
        if (THREADLOCAL.get() == null) {
            Map<String, Object> map = new HashMap<>();
            map.put(key, value);
            THREADLOCAL.set(map);
        } else {
            THREADLOCAL.get().put(key, value);
        }
    }

    /**
     * get Context value
     * @param key key
     * @return Value
     */
    public static Optional<Object> getContext(String key) {
        // A thread that never called setContext has no map. That case and a stored null value both
        // give an empty Optional.
        if (THREADLOCAL.get() == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(THREADLOCAL.get().get(key));
    }

    /**
     * remove all Context values of this thread; call it when a request ends, so that the next
     * request on a pooled thread starts empty
     */
    public static void removeContext() {
        THREADLOCAL.remove();
    }
}
