/*
 * Pairs a block position and an exact center point with a numeric openness score for one cave
 * marker.
 */
package com.soldeza.client.data;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public record CaveIndicator(class_2338 anchor, class_243 center, double opennessScore) {
}
