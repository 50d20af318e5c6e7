package com.huawei.devecospace.commoncbb.validator;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 版本号校验
 * eg: 1.0、1、1.0.0、1.0.1.0
 *
 */
public class VersionValidator implements ConstraintValidator<VersionCheck, Object> {
    private static final Logger LOG = LoggerFactory.getLogger(VersionValidator.class);

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext constraintValidatorContext) {
        if (value == null) {
            return false;
        }
        if (value instanceof String) {
            return isValid((String) value);
        }
        return false;
    }

    private boolean isValid(String value) {
        if (StringUtils.isNotEmpty(value)) {
            String format = "\\d+(\\.\\d+)*";
            // String.matches must match the whole string, so "1.0a" fails.
            return value.matches(format);
        } else {
            LOG.info("invalid version:{}", value);
            return false;
        }
    }
}
