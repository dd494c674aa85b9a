// Stand-in for Minecraft's Blocks: one shared instance each, compared by identity.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air");
    public static final Block STONE = new Block("stone");
    public static final Block BEDROCK = new Block("bedrock");

    private Blocks() {
    }
}
