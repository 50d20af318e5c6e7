/*
 * Converts between JSON and Java objects with one shared Jackson ObjectMapper, configured once
 * when the class loads. Parsing and writing failures become IllegalArgumentException. The
 * file-based reader also rejects null arguments with CodeServerException.
 */
package com.huawei.devecospace.commoncbb.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.devecospace.commoncbb.exception.CodeServerException;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonUtil {
    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * One instance serves all threads. ObjectMapper handles concurrent reads and writes once its
     * configuration is finished, which the static block completes before any use.
     */
    private static final ObjectMapper SERIALIZER = new ObjectMapper();

    static {
        // Unknown JSON fields are ignored instead of failing, and null fields are left out of
        // output. For example, {"a":1,"x":2} reads into a type that has only a, and an object
        // whose b is null is written without b.
        SERIALIZER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SERIALIZER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    private JsonUtil() {
    }

    /**
     * The IOException is kept as the cause of the IllegalArgumentException.
     */
    public static <T> T fromJson(String jsonStr, Class<T> objClass) {
        try {
            return SERIALIZER.readValue(jsonStr, objClass);
        } catch (IOException e) {
            log.error("Parser to object error.");
            throw new IllegalArgumentException("Parser json to object error.", e);
        }
    }

    public static <T> T fromJson(File file, TypeReference<T> typeRef) {
        if (null == file || null == typeRef) {
            log.error("params can not be null");
            throw new CodeServerException(ErrorCode.INVALID_PARAMS.getErrorCode(), "params can not be null");
        }
        try {
            return SERIALIZER.readValue(file, typeRef);
        } catch (IOException e) {
            log.error("Parser to object error.", e);
            // Unlike the string overload, this one only logs the cause. The thrown message names
            // the expected type instead.
            throw new IllegalArgumentException("Parser json to object error, expect type = " + typeRef.getType());
        }
    }

    public static String toJson(Object srcObj) {
        try {
            return SERIALIZER.writeValueAsString(srcObj);
        } catch (IOException e) {
            log.error("jsonStr toJson failed!", e);
            throw new IllegalArgumentException("jsonStr toJson failed.");
        }
    }
}
