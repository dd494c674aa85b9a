// Stand-in for Minecraft's Item: its name and its durability (0 for items that take no damage).
package net.minecraft.world.item;

public record Item(String name, int maxDamage) {
    @Override
    public String toString() {
        return name;
    }
}
