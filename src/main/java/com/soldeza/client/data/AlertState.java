/*
 * Records which of three nearby hazards are present; NONE is the shared all-false value.
 */
package com.soldeza.client.data;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record AlertState(boolean lavaNearby, boolean hostileNearby, boolean deepHoleNearby) {
	public static final AlertState NONE = new AlertState(false, false, false);
}
