/*
 * Runs the default Bean Validation provider over a small holder whose field carries @VersionCheck.
 * It checks that a dotted numeric version passes, that "1.x" yields one violation on the version
 * property with the message "invalid version", and that null also yields a violation.
 */
package com.huawei.devecospace.commoncbb.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

/**
 * C10: @VersionCheck on a field, checked by the Bean Validation provider through VersionValidator.
 */
class VersionCheckTest {
    @Test
    void versionsChecked() {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        assertEquals(0, validator.validate(new Release("1.2.3")).size());
        Set<ConstraintViolation<Release>> invalid = validator.validate(new Release("1.x"));
        // Each violation is rendered as "path message", so the single expected violation prints as
        // "[version invalid version]".
        assertEquals("[version invalid version]", invalid.stream()
                .map(v -> v.getPropertyPath() + " " + v.getMessage()).collect(Collectors.toList()).toString());
        // Null counts as one violation, so the constraint does not let absent values through.
        assertEquals(1, validator.validate(new Release(null)).size());
    }

    /**
     * A holder that only needs the annotated field; validation reads the field directly, so no
     * getter is required.
     */
    static class Release {
        @VersionCheck
        private final String version;

        Release(String version) {
            this.version = version;
        }
    }
}
