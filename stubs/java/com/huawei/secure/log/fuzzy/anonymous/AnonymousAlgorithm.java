/*
 * Stand-in for the log-anonymisation library's AnonymousAlgorithm, which cannot be had here.
 * It holds only the members the trace service calls: execute, and maskAll as a default.
 */
package com.huawei.secure.log.fuzzy.anonymous;

/**
 * 脱敏算法
 */
public interface AnonymousAlgorithm {
    /**
     * 脱敏
     *
     * @param input 原文
     * @return 脱敏后的文本
     */
    String execute(String input);

    /**
     * 全部掩码，每个字符一个*
     *
     * @param input 原文
     * @return 脱敏后的文本
     */
    default String maskAll(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            builder.append('*');
        }
        return builder.toString();
    }
}
