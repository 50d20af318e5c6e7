package com.huawei.basecloud.cloudsoa.security.workkey;

import java.util.HashMap;
import java.util.Map;

/**
 * 工作密钥构造器.
 *
 */
public class WorkKeyBuilders {
    /**
     * 三种工作密钥类型构造器.
     */
    private static Map<String, WorkKeyBuilder> builders = new HashMap<>();

    static {
        // Names match the TYPE constants of the built classes, case included. The map is filled
        // only here.
        builders.put("single", new SingleWorkKeyBuilder());
        builders.put("HA", new HAWorkKeyBuilder());
        builders.put("multi", new MultiWorkKeyBuilder());
    }

    private WorkKeyBuilders() {

    }

    /**
     * 新建密钥.
     *
     * @param type        通过检查type的类型来进行进行新建相应的密钥
     * @param keyID       密钥ID
     * @param description 密钥描述
     * @return 返回密钥的值
     */
    public static WorkKey newWorkKey(String type, String keyID, String description) {
        WorkKeyBuilder builder = builders.get(type);
        // An unknown type yields null rather than an exception, so callers must check the result.
        return builder == null ? null : builder.newWorkKey(keyID, description);
    }

    private interface WorkKeyBuilder {
        /**
         * 创建工作密钥.
         *
         * @param keyID       密钥ID
         * @param description 密钥描述
         * @return 返回一个WorkKey类型实例
         */
        WorkKey newWorkKey(String keyID, String description);
    }

    /**
     * 单密钥构造器.
     */
    private static class SingleWorkKeyBuilder implements WorkKeyBuilder {
        @Override
        public SingleWorkKey newWorkKey(String keyID, String description) {
            // No builder uses keyID. The new key holds no key material until updateKey.
            SingleWorkKey workKey = new SingleWorkKey();
            workKey.setDescription(description);
            return workKey;
        }
    }

    /**
     * HA密钥构造器.
     */
    private static class HAWorkKeyBuilder implements WorkKeyBuilder {
        @Override
        public HAWorkKey newWorkKey(String keyID, String description) {
            HAWorkKey workKey = new HAWorkKey();
            workKey.setDescription(description);
            return workKey;
        }
    }

    /**
     * 多密钥构造器.
     */
    private static class MultiWorkKeyBuilder implements WorkKeyBuilder {
        @Override
        public MultiWorkKey newWorkKey(String keyID, String description) {
            MultiWorkKey workKey = new MultiWorkKey();
            workKey.setDescription(description);
            return workKey;
        }
    }
}
