// Stand-in for Minecraft's Player: its game mode and what it holds in each hand.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class Player {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final Abilities abilities;
    private final boolean spectator;

    public Player(boolean creative, boolean spectator) {
        this.abilities = new Abilities(creative);
        this.spectator = spectator;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * An empty hand gives null.
     */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.get(hand);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }
}
