// Stand-in for Minecraft's BlockTags (class_3481): the eight ore tags.
package net.minecraft;

/**
 * The game's tag keys also carry the block registry and a namespace.
 */
public final class class_3481 {
	public static final class_6862 field_29193 = new class_6862("coal_ores");
	public static final class_6862 field_29195 = new class_6862("copper_ores");
	public static final class_6862 field_28989 = new class_6862("diamond_ores");
	public static final class_6862 field_29194 = new class_6862("emerald_ores");
	public static final class_6862 field_23062 = new class_6862("gold_ores");
	public static final class_6862 field_28988 = new class_6862("iron_ores");
	public static final class_6862 field_28991 = new class_6862("lapis_ores");
	public static final class_6862 field_28990 = new class_6862("redstone_ores");

	private class_3481() {
	}
}
