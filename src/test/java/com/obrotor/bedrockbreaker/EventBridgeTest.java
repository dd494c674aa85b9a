/*
 * Checks that EventBridge.register throws IllegalStateException when the named static field, here
 * Integer.MAX_VALUE, is not a Fabric Event.
 */
package com.obrotor.bedrockbreaker;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EventBridgeTest {
    @Test
    void refusesAStaticFieldThatIsNotAFabricEvent() {
        assertThrows(IllegalStateException.class, () -> EventBridge.register(
                "java.lang.Integer", "MAX_VALUE", "java.lang.Runnable", (method, args) -> null));
    }
}
