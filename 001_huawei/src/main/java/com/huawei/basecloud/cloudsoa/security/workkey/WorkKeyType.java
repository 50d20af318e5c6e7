package com.huawei.basecloud.cloudsoa.security.workkey;

import java.util.HashMap;
import java.util.Map;

/**
 * work key type
 */
public final class WorkKeyType {

    /**
     * single work key type
     */
    public static final String SINGLE = "single";

    /**
     * HA work key type
     */
    public static final String HA = "HA";

    /**
     * multi work key type
     */
    public static final String MULTI = "multi";

    /**
     * maps each work key type name to its work key class
     */
    static final Map<String, Class<? extends WorkKey>> TYPE2CLASS = new HashMap<String, Class<? extends WorkKey>>();

    static {
        // These names are the only top-level keys accepted in the work key JSON. Any other type is
        // rejected on load. The map is filled once here and only read afterwards.
        TYPE2CLASS.put(SINGLE, SingleWorkKey.class);
        TYPE2CLASS.put(HA, HAWorkKey.class);
        TYPE2CLASS.put(MULTI, MultiWorkKey.class);
    }

    /**
     * WorkKeyType constructor
     */
    private WorkKeyType() {}
}
