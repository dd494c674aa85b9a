/*
 * Drives the mod's attack listener the way the game would. load() starts the mod once. Each test
 * then puts one block at POS in a fresh stub Level and gives a Player a pickaxe in the main hand.
 * It fires the event's invoker and checks the result, the block left at POS, the drops there, and
 * the tool's damage and count.
 */
package com.obrotor.bedrockbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every attack goes through the listener that onInitialize registers on AttackBlockCallback.EVENT.
 */
class BedrockBreakerModTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final Holder EFFICIENCY = new Holder(new ResourceKey("minecraft:efficiency"));

    /**
     * This runs once per class for a reason: each onInitialize adds another listener to the static
     * event. With two listeners, a failing attack would run, and print, twice.
     */
    @BeforeAll
    static void load() {
        new BedrockBreakerMod().onInitialize();
    }

    private static ItemStack pickaxe(Item item, int efficiency) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(EFFICIENCY, efficiency);
        return stack;
    }

    private static Level level(boolean clientSide, Block block) {
        Level level = new Level(clientSide);
        level.setBlock(POS, block);
        return level;
    }

    /**
     * Going through the invoker makes the answer the first non-PASS result of all registered
     * listeners. The creative flag becomes Abilities.instabuild.
     */
    private static InteractionResult attack(Level level, ItemStack tool, boolean creative, boolean spectator) {
        Player player = new Player(creative, spectator);
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        return AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, POS, Direction.UP);
    }

    /**
     * Items.BEDROCK is Blocks.BEDROCK.asItem(), and the check is by identity, so exactly one drop
     * of the bedrock block's own item must sit at POS.
     */
    private static void assertBroken(Level level, InteractionResult result) {
        assertEquals(InteractionResult.SUCCESS, result);
        assertSame(Blocks.AIR, level.getBlockState(POS).getBlock());
        assertEquals(1, level.getDrops(POS).size());
        assertSame(Items.BEDROCK, level.getDrops(POS).get(0).getItem());
    }

    /**
     * A refused attack must answer PASS so that later listeners still run. It must also leave the
     * block, the drops and the tool's damage as they were.
     */
    private static void assertUntouched(Level level, Block block, ItemStack tool, InteractionResult result) {
        assertEquals(InteractionResult.PASS, result);
        assertSame(block, level.getBlockState(POS).getBlock());
        assertEquals(List.of(), level.getDrops(POS));
        assertEquals(0, tool.getDamageValue());
    }

    @Test
    void breaksBedrockOnTheServer() {
        Level level = level(false, Blocks.BEDROCK);
        ItemStack tool = pickaxe(Items.DIAMOND_PICKAXE, 5);
        assertBroken(level, attack(level, tool, false, false));
        assertEquals(1, tool.getDamageValue());
    }

    @Test
    void clientSideAnswersSuccessWithoutTouchingTheWorld() {
        Level level = level(true, Blocks.BEDROCK);
        ItemStack tool = pickaxe(Items.DIAMOND_PICKAXE, 5);
        // The client answers SUCCESS but leaves the block and the drops alone; tool damage is not
        // checked here.
        assertEquals(InteractionResult.SUCCESS, attack(level, tool, false, false));
        assertSame(Blocks.BEDROCK, level.getBlockState(POS).getBlock());
        assertEquals(List.of(), level.getDrops(POS));
    }

    @Test
    void otherAttacksPassAndLeaveTheWorldUntouched() {
        Level stone = level(false, Blocks.STONE);
        ItemStack diamond = pickaxe(Items.DIAMOND_PICKAXE, 5);
        assertUntouched(stone, Blocks.STONE, diamond, attack(stone, diamond, false, false));

        Level bedrock = level(false, Blocks.BEDROCK);
        ItemStack iron = pickaxe(Items.IRON_PICKAXE, 5);
        assertUntouched(bedrock, Blocks.BEDROCK, iron, attack(bedrock, iron, false, false));
        // Efficiency 4 is one below the 5 that every passing case uses, so it must be refused.
        ItemStack weak = pickaxe(Items.DIAMOND_PICKAXE, 4);
        assertUntouched(bedrock, Blocks.BEDROCK, weak, attack(bedrock, weak, false, false));
        // This reuses the bedrock level and the diamond tool, which holds only because every
        // attack above passed and changed nothing; the spectator flag alone makes it pass.
        assertUntouched(bedrock, Blocks.BEDROCK, diamond, attack(bedrock, diamond, false, true));
    }

    @Test
    void netheritePickaxeQualifies() {
        Level level = level(false, Blocks.BEDROCK);
        ItemStack tool = pickaxe(Items.NETHERITE_PICKAXE, 5);
        assertBroken(level, attack(level, tool, false, false));
    }

    @Test
    void durabilityIsSpentOutsideCreativeAndTheLastPointRemovesTheStack() {
        Level creative = level(false, Blocks.BEDROCK);
        ItemStack kept = pickaxe(Items.DIAMOND_PICKAXE, 5);
        assertBroken(creative, attack(creative, kept, true, false));
        assertEquals(0, kept.getDamageValue());

        Level survival = level(false, Blocks.BEDROCK);
        ItemStack worn = pickaxe(Items.DIAMOND_PICKAXE, 5);
        // Diamond has 1561 points, so damage starts at 1560. The break's one point reaches the
        // maximum and must use the stack up to a count of 0.
        worn.setDamageValue(worn.getMaxDamage() - 1);
        assertBroken(survival, attack(survival, worn, false, false));
        assertEquals(0, worn.getCount());
    }

    @Test
    void efficiencyIsReadByKeyAndLevelThenFromTheTextForm() {
        // Adds keySet and getLevel, which the stub class lacks, while its own entries stay empty,
        // so efficiency can only be found by key and level.
        ItemEnchantments byKey = new ItemEnchantments() {
            public Set<Holder> keySet() {
                return Set.of(EFFICIENCY);
            }

            public int getLevel(Holder enchantment) {
                return 5;
            }
        };
        // Has no entries and no keySet; only its text holds the level, so the mod must read that
        // form.
        ItemEnchantments asText = new ItemEnchantments() {
            @Override
            public String toString() {
                return "{minecraft:efficiency=5}";
            }
        };
        for (ItemEnchantments enchantments : List.of(byKey, asText)) {
            Level level = level(false, Blocks.BEDROCK);
            // Overriding getEnchantments means the stack's own, empty map is never read.
            ItemStack tool = new ItemStack(Items.DIAMOND_PICKAXE) {
                @Override
                public ItemEnchantments getEnchantments() {
                    return enchantments;
                }
            };
            assertBroken(level, attack(level, tool, false, false));
        }
    }

    @Test
    void aFailureInsideAnAttackPassesAndIsPrintedOnce() {
        Level broken = new Level(false) {
            @Override
            public BlockState getBlockState(BlockPos pos) {
                throw new IllegalStateException("chunk not loaded");
            }
        };
        // System.err is swapped to capture the output and restored in finally, even when an
        // assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            assertEquals(InteractionResult.PASS, attack(broken, pickaxe(Items.DIAMOND_PICKAXE, 5), false, false));
            // The same failure happens again, so across both failures the message must still
            // appear just once.
            assertEquals(InteractionResult.PASS, attack(broken, pickaxe(Items.DIAMOND_PICKAXE, 5), false, false));
        } finally {
            System.setErr(err);
        }
        String text = printed.toString();
        // With limit -1, trailing empty pieces are kept, so the piece count is occurrences plus
        // one: "a Bedrock break failed b" gives 2.
        assertEquals(2, text.split("Bedrock break failed", -1).length);
        assertTrue(text.contains("chunk not loaded"));
    }
}
