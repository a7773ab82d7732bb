/*
 * Runs as a Bukkit plugin that keeps a set of known beacon locations and, on a repeating timer,
 * recomputes each beacon's effect range from the blocks of its pyramid and applies its potion
 * effects to the living entities chosen by config. reloadConfigFile fills three lookup collections
 * (block ranges, allowed beam blocks, level multipliers), which every later range calculation
 * reads. Block and chunk events, plus a scan at startup, keep allBeaconLocations current. Each
 * timer pass calls updateBeacon for every location, which goes to applyEffectsToEntities, then to
 * updateRange, and then to checkBeam. The beam and range results decide whether effects are
 * applied at all.
 */
package dev.tallerix.betterbeaconrange;

import dev.tallerix.betterbeaconrange.commands.GetRangeCommand;
import dev.tallerix.betterbeaconrange.commands.ReloadCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Beacon;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Raider;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.WaterMob;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

public final class BetterBeaconRange extends JavaPlugin implements Listener {

    /**
     * Set in onEnable, so getPlugin returns null before the plugin is enabled.
     */
    private static BetterBeaconRange betterBeaconRange;
    FileConfiguration fileConfiguration;
    /**
     * Maps each pyramid block type to the range it adds per block, before the level multiplier is
     * applied.
     */
    HashMap<Material, Double> materialRanges = new HashMap<>();
    /**
     * Holds four entries for levels one to four at indexes 0 to 3. updateRange reads index
     * level-1.
     */
    List<Double> levelMultipliers = new ArrayList<>();
    /**
     * Block types the beam may pass through; finding one makes checkBeam report a hidden beam
     * rather than an active one.
     */
    HashSet<Material> allowedBeamBlocks = new HashSet<>();
    /**
     * A set, so a beacon reported by both a place event and a chunk scan is stored once.
     */
    HashSet<Location> allBeaconLocations = new HashSet<>();

    @Override
    public void onEnable() {
        betterBeaconRange = this;
        allBeaconLocations.clear();
        // Config has to be loaded before the timer starts, because every range calculation reads
        // the collections it fills.
        reloadConfigFile();
        this.getServer().getPluginManager().registerEvents(this, this);

        getCommand("bbrReload").setExecutor(new ReloadCommand());
        getCommand("bbrGetRange").setExecutor(new GetRangeCommand());

        beaconTimedTask();
        // Runs before the timer's first pass, since scheduled tasks run on a later tick.
        findBeaconsInLoadedChunks();
    }

    @Override
    public void onDisable() {

    }

    public static BetterBeaconRange getPlugin() {
        return betterBeaconRange;
    }


    /**
     * saveDefaultConfig writes the bundled file only when none exists; reloadConfig then rereads
     * it from disk, so edits take effect without a restart.
     */
    public void reloadConfigFile(){
        this.saveDefaultConfig();
        this.reloadConfig();

        fileConfiguration = this.getConfig();

        materialRanges.clear();
        for (Map<?, ?> map : fileConfiguration.getMapList("BeaconBlocks")) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String materialName = (String) entry.getKey();
                // The value is parsed through toString, so YAML integers, decimals and quoted
                // numbers all work; a non-numeric value throws NumberFormatException and stops the
                // reload.
                double range = Double.parseDouble(entry.getValue().toString());
                materialRanges.put(Material.matchMaterial(materialName), range);
            }
        }

        allowedBeamBlocks.clear();
        for (String materialName : fileConfiguration.getStringList("AllowedBeamBlocks")) {
            allowedBeamBlocks.add(Material.matchMaterial(materialName));
        }

        levelMultipliers.clear();
        // getDouble gives 0.0 for a missing key, which makes that level add nothing to the range.
        levelMultipliers.add(fileConfiguration.getDouble("LevelOneMultiplier"));
        levelMultipliers.add(fileConfiguration.getDouble("LevelTwoMultiplier"));
        levelMultipliers.add(fileConfiguration.getDouble("LevelThreeMultiplier"));
        levelMultipliers.add(fileConfiguration.getDouble("LevelFourMultiplier"));
    }



    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event){
        if(event.getBlock().getType().equals(Material.BEACON)){
            allBeaconLocations.add(event.getBlock().getLocation());
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event){
        if(event.getBlock().getType().equals(Material.BEACON)){
            allBeaconLocations.remove(event.getBlock().getLocation());
        }
    }

    /**
     * Beacons are found through the chunk's tile entities, so loading a chunk costs no full block
     * scan.
     */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event){
        allBeaconLocations.addAll(getBeaconLocationsInChunk(event.getChunk()));
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event){
        allBeaconLocations.removeAll(getBeaconLocationsInChunk(event.getChunk()));
    }



    private void beaconTimedTask(){
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Iterates a copy because updateBeacon removes entries from allBeaconLocations while
            // the loop runs.
            // Delay 0 and period 80 ticks: the first pass runs on the next tick, then every four
            // seconds at 20 ticks per second.
            new HashSet<>(allBeaconLocations).forEach(this::updateBeacon);
        }, 0,80);
    }

    /**
     * Catches beacons in chunks that were already loaded when the plugin was enabled, because no
     * ChunkLoadEvent fires for those.
     */
    private void findBeaconsInLoadedChunks(){
        getServer().getWorlds().forEach(world -> {
            List.of(world.getLoadedChunks()).forEach(chunk -> {
                allBeaconLocations.addAll(getBeaconLocationsInChunk(chunk));
            });
        });
    }

    private HashSet<Location> getBeaconLocationsInChunk(Chunk chunk){
        HashSet<Location> beaconLocations = new HashSet<>();

        for(BlockState blockState : chunk.getTileEntities()){
            if(blockState instanceof Beacon){
                beaconLocations.add(blockState.getLocation());
            }
        }

        return beaconLocations;
    }

    /**
     * Drops the location when its chunk is unloaded, or when the block is no longer a beacon, for
     * example when it was replaced without a break event. The chunk check does not return, so the
     * instanceof check still runs afterwards.
     */
    private void updateBeacon(Location beaconLocation){

        BlockState blockState = beaconLocation.getBlock().getState();

        if(!beaconLocation.isChunkLoaded()){
            allBeaconLocations.remove(beaconLocation);
        }

        if(blockState instanceof Beacon beacon) {
            applyEffectsToEntities(beacon);
        } else {
            allBeaconLocations.remove(beaconLocation);
        }

    }

    /**
     * Scans the column from just above the beacon up to the highest block. The first occluding
     * block that is not bedrock and not in allowedBeamBlocks returns INACTIVE. An allowed block
     * only marks the beam hidden and the scan goes on, so an allowed block at y+5 with stone at
     * y+20 still gives INACTIVE. When nothing lies above the beacon, the loop never runs and the
     * result is ACTIVE.
     */
    private BeaconState checkBeam(Beacon beacon){
        int highestY = beacon.getWorld().getHighestBlockAt(beacon.getLocation()).getLocation().getBlockY();
        BeaconState beaconState = BeaconState.ACTIVE;

        for(int y = beacon.getY()+1; y <= highestY; y++){
            Block block = beacon.getWorld().getBlockAt(beacon.getX(),y,beacon.getZ());
            if(allowedBeamBlocks.contains(block.getType())){
                beaconState = BeaconState.HIDDEN_BEAM;
            }
            else if(block.getType().isOccluding() && !block.getType().equals(Material.BEDROCK)){
                return BeaconState.INACTIVE;
            }
        }

        return beaconState;
    }


    /**
     * Checks one square layer per level below the beacon, of 9, 25, 49 and 81 blocks. It sums the
     * configured range of every block in the layer and multiplies the sum by that level's
     * multiplier. The first block with no configured range leaves both loops, so that layer adds
     * nothing and the tier stays at the last complete level. Example: a level-one layer of 9
     * blocks at 2.0 each, with multiplier 1.5, gives 27.0 and tier 1 if level two has a dirt
     * block.
     */
    private BeaconState updateRange(Beacon beacon){
        BeaconState beaconState = checkBeam(beacon);
        if(beaconState.equals(BeaconState.INACTIVE)){
            return beaconState;
        }

        int tier = 0;
        double oldTotalRange = beacon.getEffectRange();
        double newTotalRange = 0;

        search:
        for(int level = 1; level <= 4; level++) {
            double levelRange = 0;
            double levelMultiplier = levelMultipliers.get(level-1);

            Location topLeftCorner = beacon.getLocation().clone();
            Location bottomRightCorner = beacon.getLocation().clone();

            // Both corners sit level blocks below the beacon, so y is the same for the whole layer
            // and only x and z vary.
            topLeftCorner.add(-1 * level, -1 * level, -1 * level);
            bottomRightCorner.add(level, -1 * level, level);

            double y = topLeftCorner.y();
            double x;
            double z;


            for (x = topLeftCorner.getX(); x <= bottomRightCorner.getX(); x++) {
                for (z = topLeftCorner.getZ(); z <= bottomRightCorner.getZ(); z++) {
                    Material blockType = beacon.getWorld().getBlockAt((int)x, (int)y, (int)z).getType();
                    if(materialRanges.containsKey(blockType)){
                        levelRange += materialRanges.get(blockType);
                    }else{
                        break search;
                    }
                }
            }
            tier = level;
            levelRange *= levelMultiplier;
            newTotalRange += levelRange;
        }
        // Rounds to one decimal place: 27.34 becomes 273 / 10 = 27.3.
        newTotalRange = (double) Math.round(newTotalRange * 10) /10;
        // With the feature disabled, the computed range is still used below for sounds and the
        // tier, but the beacon keeps its own range.
        if(fileConfiguration.getBoolean("EnableBetterRangeFeatures",true)){
            beacon.setEffectRange(newTotalRange);
            beacon.update();
        }

        if(newTotalRange != oldTotalRange){

            // The activate sound plays when the old range was 0 or 10. A drop to zero or less from
            // any other old range plays the deactivate sound.
            if(oldTotalRange == 0 || oldTotalRange == 10){
                beacon.getWorld().playSound(beacon.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0F, 1.0F);
            }
            else if(newTotalRange <= 0){
                beacon.getWorld().playSound(beacon.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1.0F, 1.0F);
            }
        }

        // Sync the beacon's level to the computed tier through a silent command sender
        beacon = (Beacon)beacon.getLocation().getBlock().getState();
        // The comparison uses a freshly read state, so it sees the block's current level rather
        // than the snapshot passed in before update().
        if(beacon.getTier() != tier) {
            this.getServer().dispatchCommand(this.getServer().createCommandSender((feedback) -> {

            }), "execute in " + beacon.getWorld().key() + " run data modify block " + beacon.getX() + " " + beacon.getY() + " " + beacon.getZ() + " Levels set value " + tier);
        }

        // Tier 0 means even the first layer was incomplete, so the beacon counts as inactive even
        // when its beam is clear.
        if(tier == 0){
            beaconState = BeaconState.INACTIVE;
        }
        return beaconState;
    }





    /**
     * Runs the range update first, so effects use the range just written. A hidden beam plays the
     * ambient sound on every pass, which is every 80 ticks.
     */
    private void applyEffectsToEntities(Beacon beacon){
        BeaconState beaconState = updateRange(beacon);

        if(beaconState.equals(BeaconState.INACTIVE)){
            return;
        }

        if(beaconState.equals(BeaconState.HIDDEN_BEAM)){
            beacon.getWorld().playSound(beacon.getLocation(),Sound.BLOCK_BEACON_AMBIENT,1.0F,1.0F);
        }

        PotionEffect primary = beacon.getPrimaryEffect(), secondary = beacon.getSecondaryEffect();


        if (primary == null && secondary == null)  {
            return;
        }

        // Builds a vertical span from range blocks below the beacon to range blocks above the
        // world's maximum height, then expresses it as a centre and a half-height. Example: range
        // 20, max height 320 and beacon y 64 give top 340, bottom 44, mid 192 and yRadius 148.
        double top = beacon.getEffectRange() + beacon.getWorld().getMaxHeight();
        double bottom = beacon.getLocation().getBlockY() - beacon.getEffectRange();
        double mid = (top + bottom) / 2.0D;
        double yRadius = top - mid;
        Location midLocation = beacon.getLocation().clone();

        midLocation.setY(mid);


        Collection<LivingEntity> livingEntities = midLocation.getNearbyLivingEntities(beacon.getEffectRange(),yRadius);

        // These options are read again on every pass, so a reload changes entity selection on the
        // next pass.
        boolean doTamables = fileConfiguration.getBoolean("ApplyEffectsToTamables",false);
        boolean doPets = fileConfiguration.getBoolean("ApplyEffectsToPets",true);
        boolean doVillagers = fileConfiguration.getBoolean("AppyEffectsToVillagers",false);
        boolean doWaterMobs = fileConfiguration.getBoolean("AppyEffectsToWaterMobs",false);
        boolean doAnimals = fileConfiguration.getBoolean("ApplyEffectsToAnimals",false);
        boolean doEnemies = fileConfiguration.getBoolean("ApplyEffectsToEnemies",false);
        boolean doRaiders = fileConfiguration.getBoolean("ApplyEffectsToRaiders",false);

        // Names that EntityType.fromName does not recognise come back as null and are dropped.
        List<EntityType> doSpecificEntities = fileConfiguration.getStringList("ApplyEffectsToSpecificEntities").stream()
                .map(EntityType::fromName)
                .filter(Objects::nonNull)
                .toList();

        // Each entity is added once, at the first rule it matches, because every rule that matches
        // continues to the next entity.
        HashSet<LivingEntity> affectedMobs = new HashSet<>();

        for(LivingEntity livingEntity : livingEntities){


            // Human entities are picked up here only for a hidden beam; with an active beam they
            // are added only when a later rule matches them.
            if(beaconState.equals(BeaconState.HIDDEN_BEAM) && livingEntity instanceof HumanEntity){
                affectedMobs.add(livingEntity);
                continue;
            }

            if(doAnimals && livingEntity instanceof Animals){
                affectedMobs.add(livingEntity);
                continue;
            }

            if(doEnemies && livingEntity instanceof Enemy){
                affectedMobs.add(livingEntity);
                continue;
            }

            if(doTamables && livingEntity instanceof Tameable){
                affectedMobs.add(livingEntity);
                continue;
            }

            // Reached only when the tamables option did not already add the entity, and it adds
            // only those that are tamed.
            if(doPets && livingEntity instanceof Tameable && ((Tameable) livingEntity).isTamed()){
                affectedMobs.add(livingEntity);
                continue;
            }

            if(doVillagers && livingEntity instanceof AbstractVillager){
                affectedMobs.add(livingEntity);
                continue;
            }

            if(doRaiders && livingEntity instanceof Raider){
                affectedMobs.add(livingEntity);
                continue;
            }

            if(doWaterMobs && livingEntity instanceof WaterMob){
                affectedMobs.add(livingEntity);
                continue;
            }

            if(doSpecificEntities.contains(livingEntity.getType())){
                affectedMobs.add(livingEntity);
            }

        }

        // Applies the beacon's own effect objects, skipping whichever of primary or secondary is
        // unset.
        affectedMobs.forEach(entity -> {
            if(primary != null) entity.addPotionEffect(primary);
            if(secondary != null) entity.addPotionEffect(secondary);
        });
    }




}
