/*
 * Marks a method with audit metadata that can still be read by reflection at run time. Each text
 * attribute defaults to an empty string.
 */
package com.huawei.devecospace.commoncbb.log.audit;

import com.huawei.devecospace.commoncbb.log.DefaultAuditor;
import com.huawei.devecospace.commoncbb.log.IAuditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Audit {
    String value() default "";

    String operation() default "";

    String message() default "";

    String module() default "";

    /**
     * The auditor implementation to use. It is DefaultAuditor when the attribute is omitted.
     */
    Class<? extends IAuditor> auditor() default DefaultAuditor.class;

    String actionUser() default "";
}
