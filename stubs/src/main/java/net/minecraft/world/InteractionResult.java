// Stand-in for Minecraft's InteractionResult: only the results that the mod and the event use.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS
}
