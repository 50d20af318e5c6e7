/*
 * Maps each work key type string to a builder that creates an empty work key of that type with
 * only its description set. The static block fills the map once, and afterwards it is only read.
 * newWorkKey returns null for an unknown type, so callers must check the result.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import java.util.HashMap;
import java.util.Map;

public class WorkKeyBuilders {
    private WorkKeyBuilders() {

    }

    /**
     * Keys are the WorkKeyType constants; a type absent from this map cannot be created through
     * newWorkKey.
     */
    private static Map<String, WorkKeyBuilder> builders = new HashMap<String, WorkKeyBuilder>();
    static {
        builders.put(WorkKeyType.SINGLE, new SingleWorkKeyBuilder());
        builders.put(WorkKeyType.HA, new HAWorkKeyBuilder());
        builders.put(WorkKeyType.HA2, new HA2WorkKeyBuilder());
        builders.put(WorkKeyType.MULTI, new MultiWorkKeyBuilder());
    }

    public static WorkKey newWorkKey(String type, String keyID, String description) {
        WorkKeyBuilder builder = builders.get(type);
        return builder == null ? null : builder.newWorkKey(keyID, description);
    }

    private interface WorkKeyBuilder {
        WorkKey newWorkKey(String keyID, String description);
    }

    private static class SingleWorkKeyBuilder implements WorkKeyBuilder {
        @Override
        public SingleWorkKey newWorkKey(String keyID, String description) {
            // A new key has no ciphertext or MAC yet; updateKey must supply them before it holds
            // key material.
            SingleWorkKey workKey = new SingleWorkKey();
            workKey.setDescription(description);
            return workKey;
        }
    }

    private static class HAWorkKeyBuilder implements WorkKeyBuilder {
        @Override
        public HAWorkKey newWorkKey(String keyID, String description) {
            HAWorkKey workKey = new HAWorkKey();
            workKey.setDescription(description);
            return workKey;
        }
    }

    private static class HA2WorkKeyBuilder implements WorkKeyBuilder {
        @Override
        public HAWorkKey newWorkKey(String keyID, String description) {
            // An HA2WorkKey is returned through the HAWorkKey type, which it must extend for this
            // to compile.
            HA2WorkKey workKey = new HA2WorkKey();
            workKey.setDescription(description);
            return workKey;
        }
    }

    private static class MultiWorkKeyBuilder implements WorkKeyBuilder {
        @Override
        public MultiWorkKey newWorkKey(String keyID, String description) {
            MultiWorkKey workKey = new MultiWorkKey();
            workKey.setDescription(description);
            return workKey;
        }
    }

}
