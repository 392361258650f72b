/*
 * Immutable snapshot of one scan, holding three lists of results and an alert state.
 */
package com.soldeza.client.scan;

import com.soldeza.client.data.AlertState;
import com.soldeza.client.data.CaveIndicator;
import com.soldeza.client.data.DarkZone;
import com.soldeza.client.data.OreHighlight;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ScanResult(List<OreHighlight> ores, List<CaveIndicator> caves, List<DarkZone> darkZones, AlertState alerts) {
    /**
     * WorldScanner stores this whenever the player or world is missing. Its lists are unmodifiable
     * List.of instances.
     */
    public static final ScanResult EMPTY = new ScanResult(List.of(), List.of(), List.of(), AlertState.NONE);
}
