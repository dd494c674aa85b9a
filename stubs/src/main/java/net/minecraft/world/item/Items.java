// Stand-in for Minecraft's Items: one shared instance each, compared by identity.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item IRON_PICKAXE = new Item("iron_pickaxe", 250);
    public static final Item DIAMOND_PICKAXE = new Item("diamond_pickaxe", 1561);
    public static final Item NETHERITE_PICKAXE = new Item("netherite_pickaxe", 2031);
    public static final Item BEDROCK = Blocks.BEDROCK.asItem();

    private Items() {
    }
}
