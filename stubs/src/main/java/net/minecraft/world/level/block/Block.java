// Stand-in for Minecraft's Block: a named block with its own item.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Block {
    private final String name;
    private final Item item;

    public Block(String name) {
        this.name = name;
        this.item = new Item(name, 0);
    }

    public Item asItem() {
        return item;
    }

    /**
     * Drops the stack into the level at pos.
     */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        level.addDrop(pos, stack);
    }

    @Override
    public String toString() {
        return name;
    }
}
