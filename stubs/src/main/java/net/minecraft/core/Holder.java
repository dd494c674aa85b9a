// Stand-in for Minecraft's Holder of a registered enchantment: only its registry key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public record Holder(ResourceKey key) {
    public Optional<ResourceKey> unwrapKey() {
        return Optional.of(key);
    }
}
