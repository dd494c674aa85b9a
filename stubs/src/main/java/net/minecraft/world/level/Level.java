// Stand-in for Minecraft's Level: the block at each position and the items dropped there, no more.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private final boolean clientSide;
    private final Map<BlockPos, Block> blocks = new HashMap<>();
    private final Map<BlockPos, List<ItemStack>> drops = new HashMap<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * A position that was never set holds air.
     */
    public BlockState getBlockState(BlockPos pos) {
        return new BlockState(blocks.getOrDefault(pos, Blocks.AIR));
    }

    public void setBlock(BlockPos pos, Block block) {
        blocks.put(pos, block);
    }

    /**
     * Leaves air at pos, first dropping the block's item if asked. Answers false when only air was
     * there.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Player player) {
        Block block = getBlockState(pos).getBlock();
        if (block == Blocks.AIR) return false;
        if (dropBlock) Block.popResource(this, pos, new ItemStack(block.asItem()));
        setBlock(pos, Blocks.AIR);
        return true;
    }

    public void addDrop(BlockPos pos, ItemStack stack) {
        drops.computeIfAbsent(pos, key -> new ArrayList<>()).add(stack);
    }

    public List<ItemStack> getDrops(BlockPos pos) {
        return drops.getOrDefault(pos, List.of());
    }
}
