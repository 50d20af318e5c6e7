package com.huawei.basecloud.cloudsoa.security.exception;

/**
 * Checked failure raised for work key handling; the second constructor keeps the underlying cause.
 */
public class WorkKeyException extends Exception {
   public WorkKeyException(String message) {
      super(message);
   }

   public WorkKeyException(String message, Throwable cause) {
      super(message, cause);
   }
}
