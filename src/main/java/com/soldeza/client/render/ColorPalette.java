/*
 * Holds 24-bit 0xRRGGBB colours without alpha, shared by HUD text and world markers; callers OR in
 * 0xFF000000 or split the channels into floats.
 */
package com.soldeza.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ColorPalette {
    public static final int ORE = 0x33FFF2;
    public static final int CAVE = 0x7BFF57;
    public static final int DARK = 0xFFB347;
    public static final int LAVA = 0xFF6B35;
    public static final int HOSTILE = 0xFF4D6D;
    public static final int HOLE = 0xF5E663;

    private ColorPalette() {
    }
}
