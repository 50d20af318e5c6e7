/*
 * Bean Validation constraint for fields, getters and parameters, checked at runtime by
 * VersionValidator; message, groups and payload are the attributes every constraint must declare.
 */
package com.huawei.devecospace.commoncbb.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 版本号校验注解，由 {@link VersionValidator} 校验
 */
@Documented
@Constraint(validatedBy = VersionValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface VersionCheck {
    // Reported when the validator rejects a value, unless overridden.
    String message() default "invalid version";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
