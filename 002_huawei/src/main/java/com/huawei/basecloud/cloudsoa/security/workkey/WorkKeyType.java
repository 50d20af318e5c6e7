/*
 * Holds the work key type names and a package-visible map from each name to its WorkKey class,
 * filled once when the class is initialized.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import java.util.HashMap;
import java.util.Map;

public final class WorkKeyType {

    public static final String SINGLE = "single";

    public static final String HA = "HA";

    public static final String HA2 = "HA2";

    public static final String MULTI = "multi";

    /**
     * Lookups are case-sensitive, so "HA" and "HA2" are separate keys.
     */
    static final Map<String, Class<? extends WorkKey>> TYPE2CLASS = new HashMap<>();

    private WorkKeyType() {
        // Access denied.
    }

    static {
        TYPE2CLASS.put(SINGLE, SingleWorkKey.class);
        TYPE2CLASS.put(HA, HAWorkKey.class);
        TYPE2CLASS.put(HA2, HA2WorkKey.class);
        TYPE2CLASS.put(MULTI, MultiWorkKey.class);
    }

}
