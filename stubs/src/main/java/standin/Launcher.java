// Stand-in host: does the Fabric loader's part (starts the entrypoints named in fabric.mod.json) and
// the game's part (one player attacks blocks in one level, firing AttackBlockCallback.EVENT).
package standin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Launcher {
    private static final String USAGE = "usage: TOOL EFFICIENCY BLOCK... [--client] [--creative] [--spectator]\n"
            + "  TOOL: diamond, netherite or iron (a pickaxe); BLOCK: bedrock, stone or air";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        List<String> words = new ArrayList<>(List.of(args));
        boolean client = words.remove("--client");
        boolean creative = words.remove("--creative");
        boolean spectator = words.remove("--spectator");
        if (words.size() < 3) {
            System.err.println(USAGE);
            return;
        }
        loadMods();

        Level level = new Level(client);
        Player player = new Player(creative, spectator);
        ItemStack tool = new ItemStack((Item) Items.class.getField(upper(words.get(0)) + "_PICKAXE").get(null));
        tool.enchant(new Holder(new ResourceKey("minecraft:efficiency")), Integer.parseInt(words.get(1)));
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        List<String> blocks = words.subList(2, words.size());
        for (int index = 0; index < blocks.size(); index++) {
            level.setBlock(new BlockPos(0, 64, index), (Block) Blocks.class.getField(upper(blocks.get(index))).get(null));
        }
        for (int index = 0; index < blocks.size(); index++) {
            BlockPos pos = new BlockPos(0, 64, index);
            InteractionResult result = AttackBlockCallback.EVENT.invoker()
                    .interact(player, level, InteractionHand.MAIN_HAND, pos, Direction.UP);
            System.out.printf("[Launcher] attack on %s at %s: %s; block now %s; drops %s; %s damage %d/%d, count %d%n",
                    blocks.get(index), pos, result, level.getBlockState(pos).getBlock(), level.getDrops(pos),
                    tool.getItem(), tool.getDamageValue(), tool.getMaxDamage(), tool.getCount());
        }
    }

    /**
     * Creates each class named under entrypoints.main in fabric.mod.json and calls onInitialize.
     */
    private static void loadMods() throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            // Reads only plain string entries from the first fabric.mod.json on the class path.
            // Fabric Loader also accepts entries written as objects with an adapter and a value,
            // and starts the entrypoints of every loaded mod.
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                System.out.println("[Launcher] Loading main entrypoint " + entrypoint.getAsString()
                        + " of mod " + mod.get("id").getAsString() + " from fabric.mod.json");
                Class<?> type = Class.forName(entrypoint.getAsString(), true, loader);
                ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    private static String upper(String name) {
        return name.toUpperCase(Locale.ROOT);
    }
}
