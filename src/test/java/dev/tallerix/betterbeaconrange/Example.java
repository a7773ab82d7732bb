/*
 * Runs the plug-in once outside JUnit and prints what it did. With the plug-in loaded into an
 * empty overworld, main builds a one-layer iron pyramid, places a Speed beacon on it through the
 * place event, adds a tamed wolf, runs 80 ticks and prints the range, tier and the wolf's effects.
 * A player then looks at the beacon and the bbrGetRange reply is printed.
 */
package dev.tallerix.betterbeaconrange;

import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Beacon;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.potion.PotionEffect;

// Plays Paper's part: the stand-in server loads the plug-in, then one scene runs for 80 ticks.
public class Example {

    public static void main(String[] args) throws Exception {
        Server server = new Server(Files.createTempDirectory("betterbeaconrange"));
        // Index 0 is the overworld.
        World world = server.getWorlds().get(0);
        world.loadChunk(0, 0);
        server.loadPlugin();
        for (int x = 7; x <= 9; x++) {
            for (int z = 7; z <= 9; z++) {
                world.getBlockAt(x, 4, z).setType(Material.IRON_BLOCK);
            }
        }
        world.placeBlock(8, 5, 8, Material.BEACON);
        // Fetched after placing, because setType swaps the block's state object.
        Beacon beacon = (Beacon) world.getBlockAt(8, 5, 8).getState();
        beacon.setPrimaryEffect(new PotionEffect("SPEED"));
        beacon.update();
        Wolf pet = world.spawn(new Location(world, 11, 5, 11), Wolf.class);
        pet.setTamed(true);
        server.getScheduler().advance(80);
        beacon = (Beacon) world.getBlockAt(8, 5, 8).getState();
        System.out.println("Range: " + beacon.getEffectRange() + ", tier: " + beacon.getTier());
        System.out.println("Pet's effects: " + pet.getActivePotionEffects());
        // Eye at y 6.62, 3 blocks off in z; the line to (8.5, 5.5, 8.5) crosses only air and first
        // meets the beacon at (8, 5, 8).
        Player player = world.spawn(new Location(world, 8.5, 5, 11.5), Player.class);
        player.lookAt(new Location(world, 8.5, 5.5, 8.5));
        server.dispatchCommand(player, "bbrGetRange");
        System.out.println("bbrGetRange: " + player.messages);
    }
}
