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

    @TempDir
    Path folder;
    Server server;
    World world;
    BetterBeaconRange plugin;
    List<String> consoleMessages = new ArrayList<>();
    CommandSender console;
    Location beaconLocation;

    // A Speed beacon at (8, 5, 8) on a level-one iron pyramid, there before the plug-in loads.
    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder);
        world = server.getWorlds().get(0);
        world.loadChunk(0, 0);
        console = server.createCommandSender(message -> consoleMessages.add(PlainTextComponentSerializer.plainText().serialize(message)));
        beaconLocation = new Location(world, 8, 5, 8);
        layer(1, Material.IRON_BLOCK);
        beaconLocation.getBlock().setType(Material.BEACON);
        setEffects(new PotionEffect("SPEED"), null);
        plugin = (BetterBeaconRange) server.loadPlugin();
        server.getScheduler().advance(1);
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

    Wolf pet(double x, double y, double z) throws Exception {
        Wolf wolf = world.spawn(new Location(world, x, y, z), Wolf.class);
        wolf.setTamed(true);
        return wolf;
    }

    // One of each kind on top of the beacon, then a pass with these settings: the types given effects.
    List<EntityType> reached(String... settings) throws Exception {
        List<LivingEntity> livingEntities = new ArrayList<>(List.of(pet(8, 7, 8)));
        for (Class<? extends LivingEntity> type : List.of(Wolf.class, Cow.class, Villager.class, Squid.class, Pillager.class, Zombie.class, IronGolem.class, Player.class)) {
            livingEntities.add(world.spawn(new Location(world, 8, 7, 8), type));
        }
        reload(settings);
        return livingEntities.stream().filter(livingEntity -> !livingEntity.getActivePotionEffects().isEmpty()).map(LivingEntity::getType).toList();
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
        assertEquals(Set.of(), plugin.allBeaconLocations);
        world.placeBlock(8, 5, 8, Material.BEACON);
        assertEquals(Set.of(beaconLocation), plugin.allBeaconLocations);
        world.unloadChunk(0, 0);
        assertEquals(Set.of(), plugin.allBeaconLocations);
        world.loadChunk(0, 0);
        assertEquals(Set.of(beaconLocation), plugin.allBeaconLocations);
    }

    @Test
    void everyEightyTicksSetsRangeAndTierFromCompleteLayersAndPlaysSounds() throws Exception {
        layer(2, Material.GOLD_BLOCK);
        reload("LevelOneMultiplier: 2.0", "LevelTwoMultiplier: 0.1234");
        // 9 × 1.0 × 2.0 + 25 × 2.0 × 0.1234 = 24.17
        assertEquals(24.2, beacon().getEffectRange());
        assertEquals(2, beacon().getTier());
        world.getBlockAt(7, 4, 7).setType(Material.STONE);
        server.getScheduler().advance(79);
        assertEquals(2, beacon().getTier());
        // Tier 0 gives nothing, even with an open beam.
        assertEquals(List.of(), reached());
        assertEquals(0.0, beacon().getEffectRange());
        assertEquals(List.of(Sound.BLOCK_BEACON_ACTIVATE, Sound.BLOCK_BEACON_DEACTIVATE), world.playedSounds.stream().map(Map.Entry::getValue).toList());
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
        List<Wolf> wolves = List.of(pet(10, 300, 10), pet(10, -5, 10), pet(18, 5, 8));
        PotionEffect regeneration = new PotionEffect("REGENERATION");
        setEffects(null, regeneration);
        reload();
        assertEquals(List.of(List.of(regeneration), List.of(), List.of()), wolves.stream().map(LivingEntity::getActivePotionEffects).toList());
    }

    @Test
    void configChoosesTheEntitiesReached() throws Exception {
        assertEquals(List.of(EntityType.WOLF), reached());
        assertEquals(List.of(), reached("ApplyEffectsToPets: false"));
        assertEquals(List.of(EntityType.WOLF, EntityType.WOLF), reached("ApplyEffectsToTamables: true", "ApplyEffectsToPets: false"));
        assertEquals(List.of(EntityType.WOLF, EntityType.WOLF, EntityType.COW, EntityType.VILLAGER, EntityType.SQUID, EntityType.PILLAGER),
                reached("ApplyEffectsToAnimals: true", "AppyEffectsToVillagers: true", "AppyEffectsToWaterMobs: true", "ApplyEffectsToRaiders: true"));
        assertEquals(List.of(EntityType.WOLF, EntityType.PILLAGER, EntityType.ZOMBIE, EntityType.IRON_GOLEM),
                reached("ApplyEffectsToEnemies: true", "ApplyEffectsToSpecificEntities: [iron_golem, not_a_mob]"));
    }

    @Test
    void getRangeAnswersPlayersLookingAtABeaconWithinSixBlocks() throws Exception {
        Player player = world.spawn(new Location(world, 8.5, 5, 11.5), Player.class);
        Player tooFar = world.spawn(new Location(world, 8.5, 5, 16.5), Player.class);
        for (Location target : List.of(new Location(world, 8.5, 5.5, 8.5), new Location(world, 8.5, 4.5, 9.5))) {
            player.lookAt(target);
            tooFar.lookAt(target);
            server.dispatchCommand(player, "bbrGetRange");
        }
        server.dispatchCommand(tooFar, "bbrGetRange");
        server.dispatchCommand(console, "bbrGetRange");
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
