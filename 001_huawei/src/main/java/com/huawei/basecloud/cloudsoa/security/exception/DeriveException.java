package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * Checked failure raised by derive operations; the second constructor keeps the underlying cause.
 */
public class DeriveException extends Exception {
   public DeriveException(String message) {
      super(message);
   }

   public DeriveException(String message, Throwable cause) {
      super(message, cause);
   }
}
