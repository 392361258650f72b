/*
 * Describes one dark spot: its block position, exact center, light level and whether it has a
 * dangerous drop.
 */
package com.soldeza.client.data;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public record DarkZone(class_2338 anchor, class_243 center, int lightLevel, boolean dangerousDrop) {
}
