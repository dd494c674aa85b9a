/*
 * Lets a player remove bedrock by attacking it with a diamond or netherite pickaxe that carries
 * Efficiency 5 or higher, then drops a bedrock item and wears the pickaxe by one point.
 * onInitialize registers onAttackBlock as an attack-block callback through EventBridge. After
 * that, every game object is reached only by reflection: the private lookup helpers at the end of
 * this class do the lookups, and Reflect resolves the callback's result constants. Each failed
 * check returns a rejection result so normal attack handling continues. Any exception that reaches
 * the handler is logged once and answered with that same rejection.
 */
package com.obrotor.bedrockbreaker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.api.ModInitializer;

public final class BedrockBreakerMod implements ModInitializer {
    /**
     * Minimum Efficiency level accepted on the server side. getEfficiencyLevel returns 0 when it
     * finds nothing, so an unreadable enchantment list always falls below this.
     */
    private static final int REQUIRED_EFFICIENCY = 5;
    /**
     * Set by the first failure that reaches onAttackBlock's catch block. Later failures are still
     * rejected, but their stack traces are not printed.
     */
    private static boolean runtimeErrorPrinted;
    /**
     * Time of the last printed debug message; starting at 0 lets the first message through.
     */
    private static long lastDebugMillis;

    @Override
    public void onInitialize() {
        // Any failure to find or register the callback is rethrown as IllegalStateException, so
        // initialization fails at load time rather than the mod running without its handler.
        try {
            EventBridge.register(
                    "net.fabricmc.fabric.api.event.player.AttackBlockCallback",
                    "EVENT",
                    "net.fabricmc.fabric.api.event.player.AttackBlockCallback",
                    BedrockBreakerMod::onAttackBlock);
            System.out.println("[FastBedrockBreaker] v1.0.2 loaded for Minecraft 26.2.");
        } catch (Throwable throwable) {
            throw new IllegalStateException("Fast Bedrock Breaker could not register AttackBlockCallback.", throwable);
        }
    }

    /**
     * Called through the EventBridge proxy with the callback interface method and its arguments.
     * The method's return type is used to pick the result constants, so the result class is never
     * named here.
     */
    private static Object onAttackBlock(Method method, Object[] args) {
        // namedResult tries the names in order. For an enum return type with none of them, it
        // falls back to the first constant, so these may hold a constant other than the named
        // ones.
        Object pass = Reflect.namedResult(method.getReturnType(), "PASS");
        Object consume = Reflect.namedResult(method.getReturnType(), "SUCCESS", "CONSUME", "PASS");
        // reject holds PASS when it was found, so every rejection below lets normal attack
        // handling continue.
        Object reject = pass != null ? pass : consume;

        try {
            // Arguments are read by position as player, level, hand and position; anything after
            // the fourth is ignored.
            if (args == null || args.length < 4) return reject;
            Object player = args[0];
            Object level = args[1];
            Object hand = args[2];
            Object pos = args[3];
            if (player == null || level == null || hand == null || pos == null) return reject;
            // isBedrock and the pickaxe check can throw if their game classes or fields cannot be
            // found; that lands in the catch block below.
            if (isSpectator(player) || !isBedrock(level, pos)) return reject;
            // The hand argument selects which held stack is examined.
            Object stack = invokeCompatible(player, new String[] { "getItemInHand", "getStackInHand" }, hand);
            if (stack == null || !isDiamondOrNetheritePickaxe(stack)) return reject;

            // On the client the handler stops after the block and tool checks, without reading
            // Efficiency. The enchantment check and the removal only run where isClientSide
            // reports false.
            if (isClientSide(level)) {
                debug("Valid bedrock attack sent to server.");
                return consume != null ? consume : reject;
            }

            // Efficiency is read only after the cheaper identity checks on block and item have
            // passed.
            int efficiency = getEfficiencyLevel(stack);
            if (efficiency < REQUIRED_EFFICIENCY) {
                debug("Bedrock attack rejected: Efficiency level detected as " + efficiency + ".");
                return reject;
            }
            // The block is removed before the drop is spawned and before durability changes, so a
            // failed removal leaves the stack unchanged.
            if (!destroyBedrock(level, pos, player)) {
                debug("Bedrock attack reached the server, but the block could not be removed.");
                return reject;
            }
            dropBedrock(level, pos, player);
            damagePickaxe(stack, player);
            System.out.println("[FastBedrockBreaker] Broke bedrock with Efficiency " + efficiency + ".");
            return consume != null ? consume : reject;
        } catch (Throwable throwable) {
            if (!runtimeErrorPrinted) {
                runtimeErrorPrinted = true;
                System.err.println("[FastBedrockBreaker] Bedrock break failed. This error is printed once.");
                throwable.printStackTrace();
            }
            return reject;
        }
    }

    /**
     * Rate-limited: a message within 750 ms of the last printed one is dropped, not queued. For
     * example, messages at 1000 ms and 1500 ms print only the first.
     */
    private static void debug(String message) {
        long now = System.currentTimeMillis();
        if (now - lastDebugMillis < 750) return;
        lastDebugMillis = now;
        System.out.println("[FastBedrockBreaker] " + message);
    }

    /**
     * Tries a method first and then a field under either name. If neither yields a Boolean, the
     * level is treated as server side.
     */
    private static boolean isClientSide(Object level) {
        Object value = invokeOptionalNoArg(level, "isClientSide", "isClient");
        if (value instanceof Boolean clientSide) return clientSide;
        value = readField(level, "isClientSide", "isClient");
        return value instanceof Boolean clientSide && clientSide;
    }

    /**
     * Returns false when the player has no matching method or the method returns a non-Boolean.
     */
    private static boolean isSpectator(Object player) {
        Object value = invokeOptionalNoArg(player, "isSpectator");
        return value instanceof Boolean spectator && spectator;
    }

    /**
     * Compares by identity with the Blocks.BEDROCK object loaded through the level's class loader,
     * so only that exact block counts. A null state or block gives false.
     */
    private static boolean isBedrock(Object level, Object pos) throws ReflectiveOperationException {
        Object state = invokeCompatible(level, new String[] { "getBlockState" }, pos);
        if (state == null) return false;
        Object block = invokeOptionalNoArg(state, "getBlock");
        if (block == null) return false;
        ClassLoader loader = level.getClass().getClassLoader();
        Object bedrock = staticField("net.minecraft.world.level.block.Blocks", loader, "BEDROCK");
        return block == bedrock;
    }

    /**
     * Identity comparison with the two Items objects; any other item, other pickaxes included,
     * returns false.
     */
    private static boolean isDiamondOrNetheritePickaxe(Object stack) throws ReflectiveOperationException {
        Object item = invokeOptionalNoArg(stack, "getItem");
        if (item == null) return false;
        ClassLoader loader = item.getClass().getClassLoader();
        Object diamond = staticField("net.minecraft.world.item.Items", loader, "DIAMOND_PICKAXE");
        Object netherite = staticField("net.minecraft.world.item.Items", loader, "NETHERITE_PICKAXE");
        return item == diamond || item == netherite;
    }

    /**
     * Tries three readings in turn and returns the first level found: key/level entries, then a
     * level lookup per key, then the text form of the enchantment container. Any throwable, or no
     * match at all, gives 0.
     */
    private static int getEfficiencyLevel(Object stack) {
        try {
            Object enchantments = invokeOptionalNoArg(stack, "getEnchantments");
            if (enchantments == null) return 0;

            // Read key/level pairs from the enchantment entries.
            for (Object entry : asIterable(invokeOptionalNoArg(enchantments, "entrySet", "entries"))) {
                // Each entry's key and level may be exposed as methods or fields under map-style
                // or pair-style names. The first Efficiency entry with a numeric level decides the
                // result.
                Object key = invokeOptionalNoArg(entry, "getKey", "key", "left");
                if (key == null) key = readField(entry, "key", "left");
                if (!isEfficiency(key)) continue;
                Object level = invokeOptionalNoArg(entry, "getIntValue", "getValue", "value", "right");
                if (level == null) level = readField(entry, "value", "right");
                if (level instanceof Number levelNumber) return levelNumber.intValue();
            }

            // Fallback: look up the level by enchantment key.
            for (Object enchantment : asIterable(invokeOptionalNoArg(enchantments, "keySet", "getEnchantments"))) {
                if (!isEfficiency(enchantment)) continue;
                // The level is looked up by passing the enchantment itself back to the container.
                Object byMethod = invokeCompatible(
                        enchantments,
                        new String[] { "getLevel", "level" },
                        enchantment);
                if (byMethod instanceof Number levelNumber) return levelNumber.intValue();
            }

            // Last resort: parse the level from text. For example, "{minecraft:efficiency=5}"
            // gives the tail "efficiency=5}", and firstInteger returns 5.
            String text = String.valueOf(enchantments).toLowerCase(Locale.ROOT);
            int index = text.indexOf("efficiency");
            if (index >= 0) {
                // Only the first 96 characters from the match are searched, clipped to the end of
                // the text.
                String tail = text.substring(index, Math.min(text.length(), index + 96));
                int fallback = firstInteger(tail);
                // A result of 0 means no digits were found, so it is not taken as a level.
                if (fallback > 0) return fallback;
            }
        } catch (Throwable ignored) {
            // Never expose enchantment-internal failures to player interaction.
        }
        return 0;
    }

    /**
     * Returns the first run of digits as a number, or 0 if there is none. Accumulation stops once
     * the value passes 255, so "9999" returns 999 at the third digit, and long digit runs cannot
     * overflow an int.
     */
    private static int firstInteger(String text) {
        int value = 0;
        boolean found = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                found = true;
                value = value * 10 + (c - '0');
                if (value > 255) return value;
            } else if (found) {
                return value;
            }
        }
        return found ? value : 0;
    }

    /**
     * Accepts an enchantment in any of three cases: its registry key ends in ":efficiency", its
     * description text contains "efficiency" or "eficiencia", or its lowercased text form contains
     * "efficiency". Null is rejected.
     */
    private static boolean isEfficiency(Object enchantment) {
        if (enchantment == null) return false;
        try {
            Object key = invokeOptionalNoArg(enchantment, "unwrapKey");
            // An empty Optional moves on to the description check.
            if (key instanceof Optional<?> optional && optional.isPresent()) {
                Object value = optional.get();
                Object id = invokeOptionalNoArg(value, "location", "getValue");
                // The id's text is used when found; otherwise the key's own text is used.
                String path = String.valueOf(id != null ? id : value).toLowerCase(Locale.ROOT);
                if (path.equals("minecraft:efficiency") || path.endsWith(":efficiency")) return true;
            }
            Object holderValue = invokeOptionalNoArg(enchantment, "value");
            if (holderValue != null) {
                Object description = invokeOptionalNoArg(holderValue, "description");
                Object text = description == null ? null : invokeOptionalNoArg(description, "getString");
                String name = String.valueOf(text != null ? text : description).toLowerCase(Locale.ROOT);
                if (name.contains("efficiency") || name.contains("eficiencia")) return true;
            }
        } catch (Throwable ignored) {
            // Try the textual form below.
        }
        // Reached when both checks fail or throw; any text containing "efficiency" counts.
        String fallback = String.valueOf(enchantment).toLowerCase(Locale.ROOT);
        return fallback.contains("minecraft:efficiency") || fallback.contains("efficiency");
    }

    /**
     * Tries removal calls from most to fewest arguments: with the player, without it, then
     * removeBlock. A later shape is tried only when the earlier one has no match or returns null.
     * A Boolean result is returned as it is, and any other non-null result counts as success.
     */
    private static boolean destroyBedrock(Object level, Object pos, Object player) throws ReflectiveOperationException {
        Object result = invokeCompatible(
                level,
                new String[] { "destroyBlock", "breakBlock" },
                pos, false, player);
        if (result == null) {
            result = invokeCompatible(level, new String[] { "destroyBlock", "breakBlock" }, pos, false);
        }
        if (result == null) {
            result = invokeCompatible(level, new String[] { "removeBlock" }, pos, false);
        }
        if (result instanceof Boolean success) return success;
        return result != null;
    }

    /**
     * Spawns one bedrock item at the position. It builds the ItemStack by reflection and uses a
     * static Block drop method taking (level, pos, stack) if one exists; otherwise it asks the
     * player entity to drop the stack. With no item or no usable constructor there is no drop.
     */
    private static void dropBedrock(Object level, Object pos, Object player) throws ReflectiveOperationException {
        ClassLoader loader = level.getClass().getClassLoader();
        Object bedrock = staticField("net.minecraft.world.level.block.Blocks", loader, "BEDROCK");
        Object item = invokeOptionalNoArg(bedrock, "asItem");
        if (item == null) return;
        // Loaded without initializing, through the level's loader, so the class matches the game
        // objects already in hand.
        Class<?> itemStackType = Class.forName("net.minecraft.world.item.ItemStack", false, loader);
        Object stack = constructItemStack(itemStackType, item);
        if (stack == null) return;

        Class<?> blockType = Class.forName("net.minecraft.world.level.block.Block", false, loader);
        // mustBeStatic is true because popResource is invoked with a null receiver below.
        Method popResource = findCompatibleMethod(
                blockType,
                new String[] { "popResource", "dropStack" },
                new Object[] { level, pos, stack },
                true);
        if (popResource != null) {
            popResource.invoke(null, level, pos, stack);
            return;
        }
        invokeCompatible(player, new String[] { "spawnAtLocation", "drop" }, stack);
    }

    /**
     * Uses the first public constructor that takes either the item alone or the item plus an int
     * count, passing 1 as the count. getConstructors has no fixed order, so either shape may be
     * chosen when both exist.
     */
    private static Object constructItemStack(Class<?> stackType, Object item) throws ReflectiveOperationException {
        for (Constructor<?> constructor : stackType.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 1 && isCompatible(parameters[0], item)) {
                return constructor.newInstance(item);
            }
            if (parameters.length == 2
                    && isCompatible(parameters[0], item)
                    && (parameters[1] == int.class || parameters[1] == Integer.class)) {
                return constructor.newInstance(item, 1);
            }
        }
        return null;
    }

    /**
     * Adds one point of damage unless the player's abilities report instabuild. Example: max 1561
     * and current 1560 give nextDamage 1561, which reaches max, so the stack is shrunk by 1
     * instead of being set to that damage value.
     */
    private static void damagePickaxe(Object stack, Object player) {
        try {
            Object abilities = invokeOptionalNoArg(player, "getAbilities");
            Object creative = invokeOptionalNoArg(abilities, "instabuild");
            if (creative instanceof Boolean isCreative && isCreative) return;
            Object max = invokeOptionalNoArg(stack, "getMaxDamage");
            Object current = invokeOptionalNoArg(stack, "getDamageValue", "getDamage");
            // Both readings must be numbers; otherwise durability is left unchanged.
            if (!(max instanceof Number maxNumber) || !(current instanceof Number currentNumber)) return;
            int nextDamage = currentNumber.intValue() + 1;
            if (nextDamage >= maxNumber.intValue()) {
                invokeCompatible(stack, new String[] { "shrink", "decrement" }, 1);
            } else {
                invokeCompatible(stack, new String[] { "setDamageValue", "setDamage" }, nextDamage);
            }
        } catch (Throwable ignored) {
            // Durability is non-critical; the break already succeeded.
        }
    }

    /**
     * Returns null when the target is null, no zero-argument method matches, the call throws, or
     * the method itself returns null, so callers cannot tell these cases apart.
     */
    private static Object invokeOptionalNoArg(Object target, String... names) {
        if (target == null) return null;
        try {
            Method method = findCompatibleMethod(target.getClass(), names, new Object[0], false);
            return method == null ? null : method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Unlike invokeOptionalNoArg, failures from the invoked method reach the caller, usually as
     * InvocationTargetException.
     */
    private static Object invokeCompatible(Object target, String[] names, Object... args)
            throws ReflectiveOperationException {
        if (target == null) return null;
        Method method = findCompatibleMethod(target.getClass(), names, args, false);
        if (method == null) return null;
        return method.invoke(target, args);
    }

    /**
     * Public methods, inherited interface methods included, are collected first, then the declared
     * methods of the class and each superclass, so a method can appear twice. The first method
     * whose name, argument count, static flag and argument types all fit is returned after an
     * attempt to open it for reflective access.
     */
    private static Method findCompatibleMethod(Class<?> owner, String[] names, Object[] args, boolean mustBeStatic) {
        List<Method> methods = new ArrayList<>();
        methods.addAll(Arrays.asList(owner.getMethods()));
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            methods.addAll(Arrays.asList(type.getDeclaredMethods()));
        }

        for (Method method : methods) {
            boolean named = false;
            for (String name : names) {
                if (method.getName().equals(name)) {
                    named = true;
                    break;
                }
            }
            if (!named || method.getParameterCount() != args.length) continue;
            if (mustBeStatic != Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] parameters = method.getParameterTypes();
            boolean compatible = true;
            for (int index = 0; index < parameters.length; index++) {
                if (!isCompatible(parameters[index], args[index])) {
                    compatible = false;
                    break;
                }
            }
            if (!compatible) continue;
            try {
                method.trySetAccessible();
            } catch (RuntimeException ignored) {
                // Public API methods need no opening.
            }
            return method;
        }
        return null;
    }

    /**
     * A null argument fits any reference type. Primitives need the exact wrapper, with no
     * widening: an Integer fits int but not long.
     */
    private static boolean isCompatible(Class<?> parameterType, Object argument) {
        if (argument == null) return !parameterType.isPrimitive();
        if (!parameterType.isPrimitive()) return parameterType.isInstance(argument);
        if (parameterType == boolean.class) return argument instanceof Boolean;
        if (parameterType == int.class) return argument instanceof Integer;
        if (parameterType == long.class) return argument instanceof Long;
        if (parameterType == float.class) return argument instanceof Float;
        if (parameterType == double.class) return argument instanceof Double;
        if (parameterType == byte.class) return argument instanceof Byte;
        if (parameterType == short.class) return argument instanceof Short;
        if (parameterType == char.class) return argument instanceof Character;
        return false;
    }

    /**
     * Walks from the runtime class up through its superclasses, trying every name in each class
     * before moving up. So a subclass field under a later name wins over a superclass field under
     * an earlier one. Returns null when nothing matches or every read fails.
     */
    private static Object readField(Object target, String... names) {
        if (target == null) return null;
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.trySetAccessible();
                    return field.get(target);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // Continue to the next name.
                }
            }
        }
        return null;
    }

    /**
     * getField finds only public fields; the class is loaded without initialization, but reading
     * the static field initializes it.
     */
    private static Object staticField(String className, ClassLoader loader, String fieldName)
            throws ReflectiveOperationException {
        Class<?> owner = Class.forName(className, false, loader);
        return owner.getField(fieldName).get(null);
    }

    /**
     * Iterables pass through and object arrays are wrapped as a fixed-size list. Null or any other
     * value becomes an empty list, so loops simply skip it.
     */
    private static Iterable<?> asIterable(Object value) {
        if (value instanceof Iterable<?> iterable) return iterable;
        if (value != null && value.getClass().isArray()) return Arrays.asList((Object[]) value);
        return List.of();
    }
}
