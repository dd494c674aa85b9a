/*
 * Reflection helpers that call methods and read fields chosen by name on objects whose types are
 * known only at run time. Lookups walk a class and its superclasses, add public methods to reach
 * interface methods, and try to open non-public members; the invoke helpers turn a lookup with no
 * match into null. namedResult resolves a constant of a given result type by name, trying enum
 * constants, then static fields, then static no-argument factories. The attack handler uses it for
 * its return values.
 */
package com.obrotor.bedrockbreaker;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Reflect {
    private Reflect() {
    }

    /**
     * Matches by name and zero parameters only. A null target, no match, or a failing call all
     * return null, while Errors are not caught.
     */
    static Object invokeOptionalNoArg(Object target, String... names) {
        if (target == null) return null;
        Method method = findMethod(target.getClass(), names, 0);
        if (method == null) return null;
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return null;
        }
    }

    static Object invokeCompatible(Object target, String[] names, Object... args)
            throws ReflectiveOperationException {
        if (target == null) return null;
        Method method = findCompatibleMethod(target.getClass(), names, args, false);
        if (method == null) return null;
        return method.invoke(target, args);
    }

    /**
     * Static counterpart of invokeCompatible: the method must be static and is invoked with no
     * receiver.
     */
    static Object invokeCompatibleStatic(Class<?> owner, String[] names, Object... args)
            throws ReflectiveOperationException {
        Method method = findCompatibleMethod(owner, names, args, true);
        if (method == null) return null;
        return method.invoke(null, args);
    }

    /**
     * Declared methods of each class, from the runtime class up, are searched before public ones,
     * so a non-public match in a subclass wins. The first method with any candidate name and the
     * wanted parameter count is returned, whatever its parameter types.
     */
    static Method findMethod(Class<?> owner, String[] names, int parameterCount) {
        Set<String> candidates = new HashSet<>(Arrays.asList(names));
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (candidates.contains(method.getName()) && method.getParameterCount() == parameterCount) {
                    method.trySetAccessible();
                    return method;
                }
            }
        }

        // Class.getMethods() also reaches public interface methods.
        for (Method method : owner.getMethods()) {
            if (candidates.contains(method.getName()) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * Collects declared methods up the superclass chain, then public methods, and returns the
     * first whose name, argument count, static flag and argument types all fit. The labelled
     * continue moves to the next method as soon as one argument does not fit.
     */
    static Method findCompatibleMethod(Class<?> owner, String[] names, Object[] args, boolean isStatic) {
        Set<String> candidates = new HashSet<>(Arrays.asList(names));
        List<Method> methods = new ArrayList<>();
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            methods.addAll(Arrays.asList(type.getDeclaredMethods()));
        }
        methods.addAll(Arrays.asList(owner.getMethods()));
        search:
        for (Method method : methods) {
            if (!candidates.contains(method.getName())
                    || method.getParameterCount() != args.length
                    || isStatic != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            for (int index = 0; index < parameters.length; index++) {
                if (!isCompatible(parameters[index], args[index])) {
                    continue search;
                }
            }
            method.trySetAccessible();
            return method;
        }
        return null;
    }

    /**
     * Primitives are compared through their wrapper with isAssignableFrom, so an Integer fits int
     * but not long. Null fits any reference type and no primitive.
     */
    static boolean isCompatible(Class<?> parameterType, Object argument) {
        if (argument == null) return !parameterType.isPrimitive();
        if (parameterType.isPrimitive()) {
            parameterType = wrap(parameterType);
        }
        return parameterType.isAssignableFrom(argument.getClass());
    }

    static Class<?> wrap(Class<?> primitiveType) {
        if (primitiveType == boolean.class) return Boolean.class;
        if (primitiveType == byte.class) return Byte.class;
        if (primitiveType == short.class) return Short.class;
        if (primitiveType == int.class) return Integer.class;
        if (primitiveType == long.class) return Long.class;
        if (primitiveType == float.class) return Float.class;
        if (primitiveType == double.class) return Double.class;
        if (primitiveType == char.class) return Character.class;
        return primitiveType;
    }

    /**
     * Tries each name through the whole class chain before the next name, so the first name wins
     * wherever it is declared. A failed lookup or read on one class moves on to its superclass.
     */
    static Object readField(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.trySetAccessible();
                    return field.get(target);
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    type = type.getSuperclass();
                }
            }
        }
        return null;
    }

    /**
     * getField finds only public fields, inherited ones included.
     */
    static Object staticField(String className, ClassLoader loader, String fieldName)
            throws ReflectiveOperationException {
        Class<?> type = Class.forName(className, false, loader);
        return type.getField(fieldName).get(null);
    }

    /**
     * Arrays of any component type, primitive ones included, are copied element by element with
     * boxing. Null and non-iterable values give an empty list.
     */
    static Iterable<?> asIterable(Object value) {
        if (value instanceof Iterable<?> iterable) return iterable;
        if (value != null && value.getClass().isArray()) {
            int length = Array.getLength(value);
            ArrayList<Object> elements = new ArrayList<>(length);
            for (int index = 0; index < length; index++) {
                elements.add(Array.get(value, index));
            }
            return elements;
        }
        return List.of();
    }

    /**
     * Each name must be non-empty, since its first character is read. Example: for "PASS" the
     * factory step tries "pass", "pASS" and "PASS". For an enum type the search ends at the first
     * step, because enumConstant falls back to the first constant. Field and factory results are
     * accepted only if they are instances of type.
     */
    static Object namedResult(Class<?> type, String... names) {
        if (type == null) return null;
        Object enumResult = enumConstant(type, names);
        if (enumResult != null) return enumResult;

        for (String name : names) {
            Object fieldResult = readStaticNamedField(type, name);
            if (fieldResult != null && type.isInstance(fieldResult)) return fieldResult;
        }

        for (String name : names) {
            String lowerName = name.toLowerCase(Locale.ROOT);
            String camelName = Character.toLowerCase(name.charAt(0)) + name.substring(1);
            Object factoryResult = invokeStaticNoArgFactory(type, lowerName, camelName, name);
            if (factoryResult != null && type.isInstance(factoryResult)) return factoryResult;
        }

        return null;
    }

    /**
     * A public static field, inherited ones included, is read first. A public instance field or a
     * failed read falls through to declared fields, searched from type upward, skipping instance
     * fields and any field that cannot be read.
     */
    private static Object readStaticNamedField(Class<?> type, String name) {
        try {
            Field field = type.getField(name);
            if (Modifier.isStatic(field.getModifiers())) return field.get(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Try the declared-field lookup below.
        }
        for (Class<?> search = type; search != null; search = search.getSuperclass()) {
            try {
                Field field = search.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) continue;
                field.trySetAccessible();
                return field.get(null);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the superclass.
            }
        }
        return null;
    }

    /**
     * Public and declared methods are both listed, so a public factory can appear twice. The
     * result comes from the first static, no-argument method that has a candidate name, a return
     * type assignable to type, and invokes without error.
     */
    private static Object invokeStaticNoArgFactory(Class<?> type, String... names) {
        Set<String> candidates = new HashSet<>(Arrays.asList(names));
        List<Method> methods = new ArrayList<>();
        methods.addAll(Arrays.asList(type.getMethods()));
        methods.addAll(Arrays.asList(type.getDeclaredMethods()));

        for (Method method : methods) {
            if (!candidates.contains(method.getName())
                    || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != 0
                    || !type.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            try {
                method.trySetAccessible();
                return method.invoke(null);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the next matching factory.
            }
        }
        return null;
    }

    /**
     * Returns the first constant whose name matches, in the given order. If none matches it
     * returns the enum's first declared constant, and it returns null only for a non-enum type or
     * an enum with no constants. Example: names "SUCCESS", "CONSUME", "PASS" on an enum holding
     * PASS and SUCCESS return SUCCESS.
     */
    static Object enumConstant(Class<?> enumType, String... names) {
        if (enumType == null || !enumType.isEnum()) return null;
        for (String name : names) {
            try {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                Object value = Enum.valueOf(enumType.asSubclass(Enum.class), name);
                return value;
            } catch (IllegalArgumentException ignored) {
                // Try the next name.
            }
        }
        Object[] constants = enumType.getEnumConstants();
        return constants.length == 0 ? null : constants[0];
    }
}
