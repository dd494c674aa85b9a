// Stand-in for Minecraft's ResourceKey: location() gives the id, such as minecraft:efficiency.
package net.minecraft.resources;

public record ResourceKey(String location) {
}
