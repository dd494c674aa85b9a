// Stand-in for Minecraft's ItemEnchantments: the level of each enchantment on a stack.
package net.minecraft.world.item.enchantment;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * Has no keySet or getLevel, unlike Minecraft's ItemEnchantments, which offers both.
 */
public class ItemEnchantments {
    private final Map<Holder, Entry> entries = new LinkedHashMap<>();

    public void set(Holder enchantment, int level) {
        entries.put(enchantment, new Entry(enchantment, level));
    }

    public Collection<Entry> entrySet() {
        return entries.values();
    }

    public record Entry(Holder enchantment, int level) {
        public Holder getKey() {
            return enchantment;
        }

        public int getIntValue() {
            return level;
        }
    }
}
