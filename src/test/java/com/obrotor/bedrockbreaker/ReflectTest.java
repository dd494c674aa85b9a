/*
 * Checks how Reflect.namedResult finds a value by name on an enum, on a static field, or through a
 * lowercase static factory.
 */
package com.obrotor.bedrockbreaker;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ReflectTest {
    enum Answer { FIRST, SECOND }

    static final class Constants {
        public static final Constants SUCCESS = new Constants();
    }

    static final class Factories {
        static Factories success() {
            return new Factories();
        }
    }

    @Test
    void namedResultTriesEnumConstantThenStaticFieldThenFactory() {
        assertSame(Answer.SECOND, Reflect.namedResult(Answer.class, "SECOND"));
        // An unknown name on an enum falls back to its first constant.
        assertSame(Answer.FIRST, Reflect.namedResult(Answer.class, "MISSING"));
        // Names are tried in turn; Constants has no CONSUME, so SUCCESS is used.
        assertSame(Constants.SUCCESS, Reflect.namedResult(Constants.class, "CONSUME", "SUCCESS"));
        assertInstanceOf(Factories.class, Reflect.namedResult(Factories.class, "SUCCESS"));
    }
}
