// Stand-in for Minecraft's ItemStack: an item with a count, damage taken and enchantments.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class ItemStack {
    private final Item item;
    private final ItemEnchantments enchantments = new ItemEnchantments();
    private int count = 1;
    private int damage;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    public void enchant(Holder enchantment, int level) {
        enchantments.set(enchantment, level);
    }

    public int getMaxDamage() {
        return item.maxDamage();
    }

    public int getDamageValue() {
        return damage;
    }

    /**
     * Stores the value as given, unlike Minecraft's ItemStack, which clamps it so damage is never
     * negative.
     */
    public void setDamageValue(int damage) {
        this.damage = damage;
    }

    public int getCount() {
        return count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
