/*
 * Keeps the latest ScanResult from a periodic block scan around the client player and serves its
 * parts through the getters. tick must be called repeatedly. It resets the result when the player
 * or world is missing, and otherwise rescans on every 8th or every 2nd call, depending on
 * optimizedScanEnabled. scan walks a box of positions around the player and gathers ore, cave and
 * dark-zone entries plus alert flags. It then sorts each list by squared distance and caps its
 * size.
 */
package com.soldeza.client.scan;

import com.soldeza.client.config.ModConfig;
import com.soldeza.client.config.ModConfigManager;
import com.soldeza.client.data.AlertState;
import com.soldeza.client.data.CaveIndicator;
import com.soldeza.client.data.DarkZone;
import com.soldeza.client.data.OreHighlight;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class WorldScanner {
    private final ModConfigManager configManager;
    /**
     * Replaced wholesale by each rescan or reset to EMPTY, so the getters may return data several
     * ticks old.
     */
    private ScanResult current = ScanResult.EMPTY;
    /**
     * Counts only the calls that get past the null check. It is never reset, so changing the
     * interval shifts the phase instead of restarting the count.
     */
    private int tickCounter;

    public WorldScanner(ModConfigManager configManager) {
        this.configManager = configManager;
    }

    public void tick(class_310 client) {
        class_746 player = client.field_1724;
        class_638 world = client.field_1687;
        if (player == null || world == null) {
            this.current = ScanResult.EMPTY;
            return;
        }

        ModConfig config = this.configManager.getConfig();
        int interval = config.optimizedScanEnabled ? 8 : 2;
        // Because of the pre-increment, with interval 8 calls 1 to 7 return early and call 8
        // scans.
        if (++tickCounter % interval != 0) {
            return;
        }

        this.current = scan(world, player, config);
    }

    public List<OreHighlight> getOres() {
        return this.current.ores();
    }

    public List<CaveIndicator> getCaves() {
        return this.current.caves();
    }

    public List<DarkZone> getDarkZones() {
        return this.current.darkZones();
    }

    public AlertState getAlerts() {
        return this.current.alerts();
    }

    private ScanResult scan(class_638 world, class_746 player, ModConfig config) {
        class_243 eyePos = player.method_5836(1.0F);
        class_2338 playerPos = player.method_24515();
        // scanRadius is clamped into 8..32, so 40 becomes 32 and 5 becomes 8. The highlight limit
        // is never below 16.
        int radius = class_3532.method_15340(config.scanRadius, 8, 32);
        int maxHighlights = Math.max(16, config.maxVisibleHighlights);

        List<OreHighlight> ores = new ArrayList<>();
        List<CaveIndicator> caves = new ArrayList<>();
        List<DarkZone> darkZones = new ArrayList<>();
        boolean lavaNearby = false;
        boolean deepHoleNearby = false;

        // The vertical extent is radius / 2 with integer division, so radius 15 gives 7. Corners
        // of the box are dropped by the distance test below.
        for (class_2338 pos : class_2338.method_25996(playerPos, radius, radius / 2, radius)) {
            double distance = pos.method_10262(playerPos);
            // method_10262 gives a squared distance, so it is compared with radius * radius. At
            // radius 16, a squared distance of 257 is skipped.
            if (distance > (radius * radius) || !world.method_22340(pos)) {
                continue;
            }

            class_2680 state = world.method_8320(pos);
            // The ore test runs before the method_26215 branch, so an ore needs only the isVisible
            // ray.
            if (config.visibleOresEnabled && ScanUtils.isOre(state) && ScanUtils.isVisible(world, eyePos, pos)) {
                ores.add(new OreHighlight(pos.method_10062(), state));
            }

            if (state.method_26215()) {
                // This continue also skips the lava check for the position.
                if (!ScanUtils.isVisiblePoint(world, eyePos, class_243.method_24953(pos))) {
                    continue;
                }

                if (config.caveIndicatorsEnabled) {
                    int openness = ScanUtils.countAirNeighbors(world, pos);
                    // Three or more neighbors passing method_26215 make a cave entry.
                    if (openness >= 3) {
                        caves.add(new CaveIndicator(pos.method_10062(), class_243.method_24953(pos), openness));
                    }
                }

                if (config.darkZonesEnabled && ScanUtils.isDark(world, pos)) {
                    boolean hole = ScanUtils.isDeepHole(world, pos);
                    darkZones.add(new DarkZone(pos.method_10062(), class_243.method_24953(pos), world.method_22339(pos), hole));
                    // A single deep dark position raises the alert for the whole scan.
                    deepHoleNearby |= hole;
                }
            }

            // The flag is OR-accumulated, so once true it stays true. When alerts are off, &&
            // skips the lava test and the ray.
            lavaNearby |= config.alertsEnabled
                && ScanUtils.isLava(world, pos)
                && ScanUtils.isVisiblePoint(world, eyePos, class_243.method_24953(pos));
        }

        // Runs after the block loop, using method_73189 as the origin and the clamped radius.
        boolean hostileNearby = config.alertsEnabled && ScanUtils.isHostileNearby(world, player.method_73189(), radius);
        // Sorting before cap makes sure the kept entries are the nearest ones.
        ores.sort(Comparator.comparingDouble(ore -> ore.pos().method_10262(playerPos)));
        // Nearest caves first; among equally distant ones the most open first.
        caves.sort(Comparator.comparingDouble((CaveIndicator cave) -> cave.anchor().method_10262(playerPos)).thenComparing(Comparator.comparingDouble(CaveIndicator::opennessScore).reversed()));
        darkZones.sort(Comparator.comparingDouble(zone -> zone.anchor().method_10262(playerPos)));

        // With maxHighlights 30, ores keep 30, caves max(10, 10) = 10 and dark zones max(12, 15) =
        // 15.
        return new ScanResult(
            cap(ores, maxHighlights),
            cap(caves, Math.max(10, maxHighlights / 3)),
            cap(darkZones, Math.max(12, maxHighlights / 2)),
            new AlertState(lavaNearby, hostileNearby, deepHoleNearby)
        );
    }

    /**
     * Always returns an unmodifiable copy, so the working lists cannot change the stored result.
     * subList keeps the first limit entries in sorted order.
     */
    private static <T> List<T> cap(List<T> values, int limit) {
        if (values.size() <= limit) {
            return List.copyOf(values);
        }
        return List.copyOf(values.subList(0, limit));
    }
}
