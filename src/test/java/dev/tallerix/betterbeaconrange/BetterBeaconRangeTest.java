/*
 * JUnit tests that load the plug-in into the stub server and check, end to end, how it ranges
 * beacons, gives their effects and answers its two commands. startServer builds the scene, loads
 * the plug-in and advances one tick. A test then edits blocks or settings and calls reload, which
 * rewrites config.yml, dispatches bbrReload and runs 80 ticks so that one pass uses the edit.
 * Assertions read the beacon state, entities' potion effects, played sounds and captured messages.
 */
package dev.tallerix.betterbeaconrange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Beacon;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BetterBeaconRangeTest {

    static final PotionEffect SPEED = new PotionEffect("SPEED");

    /**
     * JUnit gives each test a fresh folder, so every test starts without a config.yml and expects
     * the plug-in to write one.
     */
    @TempDir
    Path folder;
    Path config;
    Server server;
    World world;
    BetterBeaconRange plugin;
    /**
     * Plain text of each message sent to the console sender built in startServer.
     */
    List<String> consoleMessages = new ArrayList<>();
    CommandSender console;
    Location beaconLocation;
    Wolf pet;
    Player player;

    // Before the plug-in loads: a Speed beacon at (7, 5, 8) in the nether on iron, a pet and a player on top.
    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder);
        config = folder.resolve("plugins/BetterBeaconRange/config.yml");
        // Index 1 is the_nether in the stub server's world list.
        world = server.getWorlds().get(1);
        // Chunk (0, 0) covers x and z 0 to 15, so the beacon at (7, 5, 8) lies in it; it is loaded
        // before the plug-in exists.
        world.loadChunk(0, 0);
        console = server.createCommandSender(message -> consoleMessages.add(PlainTextComponentSerializer.plainText().serialize(message)));
        beaconLocation = new Location(world, 7, 5, 8);
        layer(1, Material.IRON_BLOCK);
        beaconLocation.getBlock().setType(Material.BEACON);
        setEffects(SPEED, null);
        pet = pet(7, 7, 8);
        player = world.spawn(new Location(world, 7, 7, 8), Player.class);
        // Loaded only after the scene is built, so the plug-in must find this beacon in an already
        // loaded chunk rather than through a place event.
        plugin = (BetterBeaconRange) server.loadPlugin();
        // The stub starts timers no sooner than tick 1, so this tick gives any timer scheduled
        // with a delay of one tick or less its first run.
        server.getScheduler().advance(1);
    }

    // Layer n of the pyramid is a square n blocks under the beacon.
    void layer(int level, Material material) {
        // Level 1 covers x 6 to 8 and z 7 to 9 at y 4, nine blocks; level 2 is a 5 by 5 square at
        // y 3.
        for (int x = 7 - level; x <= 7 + level; x++) {
            for (int z = 8 - level; z <= 8 + level; z++) {
                world.getBlockAt(x, 5 - level, z).setType(material);
            }
        }
    }

    /**
     * A null argument clears that slot, which lets a test give a beacon only a secondary effect.
     */
    void setEffects(PotionEffect primary, PotionEffect secondary) {
        Beacon beacon = beacon();
        beacon.setPrimaryEffect(primary);
        beacon.setSecondaryEffect(secondary);
        // In the stub the state is the live object, so the effects show before this call; on Paper
        // only update writes them back.
        beacon.update();
    }

    /**
     * Fetched afresh each time, because setType on the beacon block swaps its state object.
     */
    Beacon beacon() {
        return (Beacon) beaconLocation.getBlock().getState();
    }

    /**
     * Tamed at once so the wolf counts as a pet; a plain world.spawn gives an untamed stray.
     */
    Wolf pet(double x, double y, double z) throws Exception {
        Wolf wolf = world.spawn(new Location(world, x, y, z), Wolf.class);
        wolf.setTamed(true);
        return wolf;
    }

    // The default config.yml with the given keys set again after it; then the next pass.
    void reload(String... settings) throws Exception {
        // SnakeYAML keeps the last value of a repeated key, so each appended setting overrides the
        // default above it.
        String defaults = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
        Files.writeString(config, defaults + String.join("\n", settings));
        server.dispatchCommand(console, "bbrReload");
        // Passes are 80 ticks apart, so any 80 consecutive ticks hold exactly one of them,
        // whatever the current tick.
        server.getScheduler().advance(80);
    }

    @Test
    void enableWritesConfigRegistersCommandsAndRangesLoadedBeacons() {
        assertTrue(Files.exists(config));
        // The lower-case name still works because the stub keeps commands in a case-insensitive
        // map.
        assertTrue(server.dispatchCommand(console, "bbrreload"));
        // True even though the console is refused, as getRangeAnswersPlayersLookingAtABeacon
        // shows.
        assertTrue(server.dispatchCommand(console, "bbrGetRange"));
        // One complete layer of nine iron blocks gives 9.0 at default settings.
        assertEquals(9.0, beacon().getEffectRange());
    }

    @Test
    void tracksPlacedBrokenUnloadedAndLoadedBeacons() throws Exception {
        // The stub fires the break event while the block is still a beacon, then turns it to air.
        world.breakBlock(7, 5, 8);
        assertEquals(Set.of(), plugin.allBeaconLocations);
        world.placeBlock(7, 5, 8, Material.BEACON);
        assertEquals(Set.of(beaconLocation), plugin.allBeaconLocations);
        // The unload event fires while the chunk is still loaded; the load event fires after it is
        // back in the loaded set.
        world.unloadChunk(0, 0);
        assertEquals(Set.of(), plugin.allBeaconLocations);
        world.loadChunk(0, 0);
        assertEquals(Set.of(beaconLocation), plugin.allBeaconLocations);
    }

    @Test
    void everyEightyTicksSetsRangeAndTierFromCompleteLayersAndPlaysSounds() throws Exception {
        // A complete 5 by 5 second layer makes the pyramid two levels deep.
        layer(2, Material.GOLD_BLOCK);
        reload("LevelOneMultiplier: 2.0", "LevelTwoMultiplier: 0.1234");
        // 9 × 1.0 × 2.0 + 25 × 2.0 × 0.1234 = 24.17
        assertEquals(24.2, beacon().getEffectRange());
        assertEquals(2, beacon().getTier());
        // (7, 4, 7) lies in layer 1, so stone there leaves the lowest layer incomplete and the
        // tier is expected to fall to 0.
        world.getBlockAt(7, 4, 7).setType(Material.STONE);
        // The expectations put passes on ticks 1, 81 and 161: reload ended on tick 81, so tick 160
        // still shows tier 2 and tick 161 runs the next pass.
        server.getScheduler().advance(79);
        assertEquals(2, beacon().getTier());
        server.getScheduler().advance(1);
        assertEquals(0.0, beacon().getEffectRange());
        assertEquals(0, beacon().getTier());
        // Exactly these two sounds, in this order, over every pass of the test.
        assertEquals(List.of(Sound.BLOCK_BEACON_ACTIVATE, Sound.BLOCK_BEACON_DEACTIVATE), world.playedSounds.stream().map(Map.Entry::getValue).toList());
        // Tier 0 gives nothing, even with an open beam.
        assertEquals(List.of(SPEED, SPEED), pet.getActivePotionEffects());
        // Restoring the block makes both layers whole again before the reload that turns the
        // features off.
        world.getBlockAt(7, 4, 7).setType(Material.IRON_BLOCK);
        reload("EnableBetterRangeFeatures: false");
        // With the features off the range reads 0.0 while the tier still follows the two-layer
        // pyramid.
        assertEquals(0.0, beacon().getEffectRange());
        assertEquals(2, beacon().getTier());
    }

    @Test
    void bedrockLetsTheBeamThroughOccludingBlocksStopItAllowedBlocksHideIt() throws Exception {
        // (7, 9, 8) is straight above the beacon and above the pet and player standing at y 7, so
        // it sits in the beam's column.
        world.getBlockAt(7, 9, 8).setType(Material.BEDROCK);
        reload();
        // The stub appends an entry on each application, so this count grows with each pass that
        // reaches the pet.
        assertEquals(2, pet.getActivePotionEffects().size());
        assertEquals(List.of(), player.getActivePotionEffects());
        world.getBlockAt(7, 9, 8).setType(Material.GOLD_BLOCK);
        reload();
        // Still 2 after another reload, so with gold over the beacon that pass gave the pet
        // nothing new.
        assertEquals(2, pet.getActivePotionEffects().size());
        world.getBlockAt(7, 9, 8).setType(Material.STONE);
        reload();
        assertEquals(List.of(SPEED), player.getActivePotionEffects());
        assertTrue(world.playedSounds.contains(Map.entry(beaconLocation, Sound.BLOCK_BEACON_AMBIENT)));
    }

    @Test
    void effectsReachChosenEntitiesInsideTheRangeBoxOnly() throws Exception {
        // An untamed wolf standing on the beacon gets nothing at default settings.
        Wolf stray = world.spawn(new Location(world, 7, 7, 8), Wolf.class);
        // Against range 9.0 around (7, 5, 8): the pet at (10, 300, 10) is 3 off in x and 2 in z,
        // so it counts though it is 295 blocks higher, while (17, 5, 8) is 10 off in x and falls
        // outside.
        List<Wolf> wolves = List.of(stray, pet(10, 300, 10), pet(17, 5, 8));
        PotionEffect regeneration = new PotionEffect("REGENERATION");
        // Only a secondary effect, to show it is given without a primary.
        setEffects(null, regeneration);
        reload();
        assertEquals(List.of(List.of(), List.of(regeneration), List.of()), wolves.stream().map(Wolf::getActivePotionEffects).toList());
        // This pass reaches the stray; the tamed wolf is also tameable, so it gets its second
        // entry here.
        reload("ApplyEffectsToTamables: true", "ApplyEffectsToPets: false");
        assertEquals(List.of(regeneration), stray.getActivePotionEffects());
        // not_a_mob matches no EntityType, and the player is still expected to be reached.
        reload("ApplyEffectsToPets: false", "ApplyEffectsToSpecificEntities: [player, not_a_mob]");
        assertEquals(List.of(regeneration), player.getActivePotionEffects());
        // Still 2: with pets off and only players listed, this last pass skips the tamed wolf.
        assertEquals(2, wolves.get(1).getActivePotionEffects().size());
    }

    @Test
    void getRangeAnswersPlayersLookingAtABeacon() {
        // The eye is at y 8.62; the line to the beacon's centre crosses air at (7, 8, 8) to (7, 6,
        // 8) and first meets the beacon at (7, 5, 8).
        player.lookAt(new Location(world, 7.5, 5.5, 8.5));
        server.dispatchCommand(player, "bbrGetRange");
        // This line leaves x 7 after its first step and runs down the x 6 column, first hitting
        // iron at (6, 4, 8) in layer 1, which is not a beacon.
        player.lookAt(new Location(world, 6.5, 4.5, 8.5));
        server.dispatchCommand(player, "bbrGetRange");
        server.dispatchCommand(console, "bbrGetRange");
        assertEquals(List.of("Range: 9.0", "Please look at a Beacon and try again"), player.messages);
        assertEquals(List.of("Only Players can use this command!"), consoleMessages);
    }

    @Test
    void reloadMakesTheNextPassUseTheEditedConfig() throws Exception {
        // Iron worth 3.0 per block: 9 × 3.0 = 27.0.
        reload("BeaconBlocks: [IRON_BLOCK: 3.0]");
        assertEquals(27.0, beacon().getEffectRange());
        assertEquals(List.of("BetterBeaconRange config reloaded"), consoleMessages);
    }
}
