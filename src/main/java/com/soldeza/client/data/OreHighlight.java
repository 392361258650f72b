/*
 * Pairs a block position with the block state found there, for one ore highlight.
 */
package com.soldeza.client.data;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

@Environment(EnvType.CLIENT)
public record OreHighlight(class_2338 pos, class_2680 state) {
}
