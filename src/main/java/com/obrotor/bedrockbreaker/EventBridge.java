/*
 * Wraps a Fabric event's callback interface in a dynamic proxy that forwards each call to a
 * CallbackBody. It then registers that proxy on the event read from a static field, so a caller
 * can subscribe without naming the callback type at compile time.
 */
package com.obrotor.bedrockbreaker;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.fabricmc.fabric.api.event.Event;

final class EventBridge {
    private EventBridge() {
    }

    static void register(String fabricClassName, String eventFieldName, String callbackClassName,
            CallbackBody body) throws ReflectiveOperationException {
        Class<?> fabricClass = Class.forName(fabricClassName);
        Object rawEvent = fabricClass.getField(eventFieldName).get(null);
        if (!(rawEvent instanceof Event<?> event)) {
            throw new IllegalStateException(fabricClassName + "." + eventFieldName + " is not a Fabric Event");
        }

        Class<?> callbackClass = Class.forName(callbackClassName);
        // The proxy answers toString, hashCode and equals itself, with identity semantics. Every
        // other interface method goes to body with the invoked Method and its raw arguments.
        Object callback = Proxy.newProxyInstance(
                callbackClass.getClassLoader(),
                new Class<?>[] { callbackClass },
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "toString" -> "Fast Bedrock Breaker callback";
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "equals" -> proxy == (args == null ? null : args[0]);
                            default -> null;
                        };
                    }
                    return body.invoke(method, args);
                });

        // The raw cast is needed because register expects the event's own listener type, which is
        // known only at run time.
        @SuppressWarnings({ "rawtypes", "unchecked" })
        Event<Object> typedEvent = (Event<Object>) event;
        typedEvent.register(callback);
    }

    @FunctionalInterface
    interface CallbackBody {
        Object invoke(Method method, Object[] args) throws Throwable;
    }
}
