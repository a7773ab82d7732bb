package dev.tallerix.betterbeaconrange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Beacon;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Cow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Pillager;
import org.bukkit.entity.Player;
import org.bukkit.entity.Squid;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BetterBeaconRangeTest {

    static final PotionEffect SPEED = new PotionEffect("SPEED");
    static final PotionEffect REGENERATION = new PotionEffect("REGENERATION");

    @TempDir
    Path folder;
    Server server;
    World world;
    BetterBeaconRange plugin;
    List<String> consoleMessages = new ArrayList<>();
    CommandSender console;
    Location beaconLocation;
    // On top of the beacon, so inside any range box.
    Location near;
    Wolf pet;

    // Before the plug-in loads: a Speed beacon at (8, 5, 8) on a level-one iron pyramid, a pet on it.
    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder);
        world = server.getWorlds().get(0);
        world.loadChunk(0, 0);
        console = server.createCommandSender(message -> consoleMessages.add(PlainTextComponentSerializer.plainText().serialize(message)));
        beaconLocation = new Location(world, 8, 5, 8);
        near = new Location(world, 8, 7, 8);
        pet = pet(near);
        layer(1, Material.IRON_BLOCK);
        world.getBlockAt(8, 5, 8).setType(Material.BEACON);
        setEffects(SPEED, null);
        plugin = (BetterBeaconRange) server.loadPlugin();
        server.getScheduler().advance(1);
    }

    // Each "Key: value" setting replaces that line of the default config.yml; then the next pass.
    void reload(String... settings) throws Exception {
        String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
        for (String setting : settings) {
            text = text.replaceAll("(?m)^" + setting.substring(0, setting.indexOf(':')) + ":.*$", setting);
        }
        Files.writeString(folder.resolve("plugins/BetterBeaconRange/config.yml"), text);
        server.dispatchCommand(console, "bbrReload");
        server.getScheduler().advance(80);
    }

    // Layer n of the pyramid is a square n blocks under the beacon.
    void layer(int level, Material material) {
        for (int x = 8 - level; x <= 8 + level; x++) {
            for (int z = 8 - level; z <= 8 + level; z++) {
                world.getBlockAt(x, 5 - level, z).setType(material);
            }
        }
    }

    void setEffects(PotionEffect primary, PotionEffect secondary) {
        Beacon beacon = beacon();
        beacon.setPrimaryEffect(primary);
        beacon.setSecondaryEffect(secondary);
        beacon.update();
    }

    Beacon beacon() {
        return (Beacon) beaconLocation.getBlock().getState();
    }

    Wolf pet(Location location) throws Exception {
        Wolf wolf = world.spawn(location, Wolf.class);
        wolf.setTamed(true);
        return wolf;
    }

    // Spawns one of each kind on the beacon, then a pass with these settings: the types given effects.
    List<EntityType> reached(String... settings) throws Exception {
        List<LivingEntity> livingEntities = new ArrayList<>(List.of(pet(near)));
        for (Class<? extends LivingEntity> type : List.of(Wolf.class, Cow.class, Villager.class, Squid.class, Pillager.class, Zombie.class, IronGolem.class, Player.class)) {
            livingEntities.add(world.spawn(near, type));
        }
        reload(settings);
        return livingEntities.stream().filter(livingEntity -> !livingEntity.getActivePotionEffects().isEmpty()).map(LivingEntity::getType).toList();
    }

    static void assertEffects(LivingEntity livingEntity, PotionEffect... effects) {
        assertEquals(List.of(effects), livingEntity.getActivePotionEffects());
    }

    @Test
    void enableWritesConfigRegistersCommandsAndRangesLoadedBeacons() {
        assertTrue(Files.exists(folder.resolve("plugins/BetterBeaconRange/config.yml")));
        assertTrue(server.dispatchCommand(console, "bbrreload"));
        assertTrue(server.dispatchCommand(console, "bbrGetRange"));
        assertEquals(9.0, beacon().getEffectRange());
    }

    @Test
    void tracksPlacedBrokenUnloadedAndLoadedBeacons() throws Exception {
        world.breakBlock(8, 5, 8);
        assertFalse(plugin.allBeaconLocations.contains(beaconLocation));
        world.placeBlock(8, 5, 8, Material.BEACON);
        assertTrue(plugin.allBeaconLocations.contains(beaconLocation));
        world.unloadChunk(0, 0);
        assertFalse(plugin.allBeaconLocations.contains(beaconLocation));
        world.loadChunk(0, 0);
        assertTrue(plugin.allBeaconLocations.contains(beaconLocation));
    }

    @Test
    void everyPassSetsRangeTierAndSoundsUpToTheFirstIncompleteLayer() throws Exception {
        layer(2, Material.GOLD_BLOCK);
        reload("LevelOneMultiplier: 2.0", "LevelTwoMultiplier: 0.1234", "  - IRON_BLOCK: 1.0\n  - NOT_A_BLOCK: 7.0");
        // 9 × 1.0 × 2.0 + 25 × 2.0 × 0.1234 = 24.17
        assertEquals(24.2, beacon().getEffectRange());
        assertEquals(2, beacon().getTier());
        world.getBlockAt(7, 4, 7).setType(Material.STONE);
        server.getScheduler().advance(79);
        assertEquals(2, beacon().getTier());
        server.getScheduler().advance(1);
        assertEquals(0.0, beacon().getEffectRange());
        assertEquals(0, beacon().getTier());
        assertEquals(List.of(Sound.BLOCK_BEACON_ACTIVATE, Sound.BLOCK_BEACON_DEACTIVATE), world.playedSounds.stream().map(Map.Entry::getValue).toList());
        // A tier-0 beacon gives nothing, even with an open beam.
        assertEquals(List.of(), reached());
        world.getBlockAt(7, 4, 7).setType(Material.IRON_BLOCK);
        reload("EnableBetterRangeFeatures: false");
        assertEquals(0.0, beacon().getEffectRange());
        assertEquals(2, beacon().getTier());
    }

    @Test
    void bedrockLetsTheBeamThroughOccludingBlocksStopItAllowedBlocksHideIt() throws Exception {
        world.getBlockAt(8, 9, 8).setType(Material.BEDROCK);
        assertEquals(List.of(EntityType.WOLF), reached());
        world.getBlockAt(8, 9, 8).setType(Material.GOLD_BLOCK);
        assertEquals(List.of(), reached());
        world.getBlockAt(8, 9, 8).setType(Material.STONE);
        assertEquals(List.of(EntityType.WOLF, EntityType.PLAYER), reached());
        assertTrue(world.playedSounds.contains(Map.entry(beaconLocation, Sound.BLOCK_BEACON_AMBIENT)));
    }

    @Test
    void effectsReachEntitiesInsideTheRangeBoxOnly() throws Exception {
        Wolf high = pet(new Location(world, 10, 300, 10));
        Wolf below = pet(new Location(world, 10, -5, 10));
        Wolf aside = pet(new Location(world, 18, 5, 8));
        setEffects(null, REGENERATION);
        reload();
        assertEffects(pet, SPEED, REGENERATION);
        assertEffects(high, REGENERATION);
        assertEffects(below);
        assertEffects(aside);
    }

    @Test
    void configChoosesTheEntitiesReached() throws Exception {
        assertEquals(List.of(EntityType.WOLF), reached());
        assertEquals(List.of(), reached("ApplyEffectsToPets: false"));
        assertEquals(List.of(EntityType.WOLF, EntityType.WOLF), reached("ApplyEffectsToTamables: true", "ApplyEffectsToPets: false"));
        assertEquals(List.of(EntityType.WOLF, EntityType.WOLF, EntityType.COW, EntityType.VILLAGER, EntityType.SQUID, EntityType.PILLAGER),
                reached("ApplyEffectsToAnimals: true", "AppyEffectsToVillagers: true", "AppyEffectsToWaterMobs: true", "ApplyEffectsToRaiders: true"));
        assertEquals(List.of(EntityType.WOLF, EntityType.PILLAGER, EntityType.ZOMBIE, EntityType.IRON_GOLEM), reached("ApplyEffectsToEnemies: true", "ApplyEffectsToSpecificEntities: [iron_golem, not_a_mob]"));
    }

    @Test
    void getRangeAnswersOnlyPlayersLookingAtABeaconWithinSixBlocks() throws Exception {
        Player player = world.spawn(new Location(world, 8.5, 5, 11.5), Player.class);
        Player tooFar = world.spawn(new Location(world, 8.5, 5, 16.5), Player.class);
        tooFar.lookAt(new Location(world, 8.5, 5.5, 8.5));
        player.lookAt(new Location(world, 8.5, 5.5, 8.5));
        server.dispatchCommand(player, "bbrGetRange");
        player.lookAt(new Location(world, 8.5, 4.5, 9.5));
        for (CommandSender sender : List.of(player, tooFar, console)) {
            server.dispatchCommand(sender, "bbrGetRange");
        }
        assertEquals(List.of("Range: 9.0", "Please look at a Beacon and try again"), player.messages);
        assertEquals(List.of("Please look at a Beacon and try again"), tooFar.messages);
        assertEquals(List.of("Only Players can use this command!"), consoleMessages);
    }

    @Test
    void reloadMakesTheNextPassUseTheEditedConfig() throws Exception {
        reload("  - IRON_BLOCK: 3.0");
        assertEquals(27.0, beacon().getEffectRange());
        assertEquals(List.of("BetterBeaconRange config reloaded"), consoleMessages);
    }
}
