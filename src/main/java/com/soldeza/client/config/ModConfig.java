/*
 * Holds the mutable settings that the screens edit in place and the manager saves; the field
 * initializers are the defaults.
 */
package com.soldeza.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ModConfig {
	public boolean visibleOresEnabled = true;
	public boolean caveIndicatorsEnabled = true;
	public boolean darkZonesEnabled = true;
	public boolean alertsEnabled = true;
	public boolean fullbrightEnabled = false;
	public boolean optimizedScanEnabled = true;
	public boolean boldOutlines = false;
	/**
	 * A percent kept near 0..100 by the config screen, which steps it by 10 and wraps.
	 */
	public int highlightOpacity = 95;
	public int scanRadius = 20;
	public int maxVisibleHighlights = 64;
	public int hudX = 8;
	public int hudY = 8;
}
