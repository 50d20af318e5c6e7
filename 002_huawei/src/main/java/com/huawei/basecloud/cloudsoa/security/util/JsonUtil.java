package com.huawei.basecloud.cloudsoa.security.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * json工具类.
 */
public final class JsonUtil {

  private JsonUtil() {
    // DO NOTHING
  }

  /**
   * 把json字节数组转换成指定对象.
   *
   * @param bytes 待反序列化的字节数组
   * @param klass 字符数组序列化的类型
   * @param <T> 泛型
   * @return 反序列化后的泛型类
   * @throws IOException 反序列化失败，抛出异常
   */
  public static <T> T parseObject(byte[] bytes, Class<T> klass) throws IOException {
    // A new mapper is made per call with default settings, so JSON properties unknown to klass
    // make readValue fail.
    ObjectMapper mapper = new ObjectMapper();
    return mapper.readValue(bytes, klass);
  }

  /**
   * 把指定对象转换成json字符串的字节数组.
   *
   * @param object 需要序列化的类型
   * @return 序列化后的byte数组
   * @throws IOException 序列化失败，抛出异常
   */
  public static byte[] toJsonBytes(Object object) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    // Jackson writes the JSON as UTF-8 bytes.
    return mapper.writeValueAsBytes(object);
  }
}
