// Stand-in for Minecraft's Blocks (class_2246): the blocks the stand-in world is made of.
package net.minecraft;

public final class class_2246 {
	public static final class_2248 AIR = new class_2248("air", false, 0, class_3612.EMPTY);
	public static final class_2248 STONE = new class_2248("stone", true, 0, class_3612.EMPTY);
	public static final class_2248 COAL_ORE = new class_2248("coal_ore", true, 0, class_3612.EMPTY, class_3481.field_29193);
	public static final class_2248 COPPER_ORE = new class_2248("copper_ore", true, 0, class_3612.EMPTY, class_3481.field_29195);
	public static final class_2248 DIAMOND_ORE = new class_2248("diamond_ore", true, 0, class_3612.EMPTY, class_3481.field_28989);
	public static final class_2248 EMERALD_ORE = new class_2248("emerald_ore", true, 0, class_3612.EMPTY, class_3481.field_29194);
	public static final class_2248 GOLD_ORE = new class_2248("gold_ore", true, 0, class_3612.EMPTY, class_3481.field_23062);
	public static final class_2248 IRON_ORE = new class_2248("iron_ore", true, 0, class_3612.EMPTY, class_3481.field_28988);
	public static final class_2248 LAPIS_ORE = new class_2248("lapis_ore", true, 0, class_3612.EMPTY, class_3481.field_28991);
	public static final class_2248 REDSTONE_ORE = new class_2248("redstone_ore", true, 0, class_3612.EMPTY, class_3481.field_28990);
	public static final class_2248 field_10213 = new class_2248("nether_quartz_ore", true, 0, class_3612.EMPTY);
	/**
	 * Nether gold ore carries no tag here, while the game lists it in the gold ores tag, so a
	 * gold-ore tag test fails for it.
	 */
	public static final class_2248 field_23077 = new class_2248("nether_gold_ore", true, 0, class_3612.EMPTY);
	public static final class_2248 field_22109 = new class_2248("ancient_debris", true, 0, class_3612.EMPTY);
	public static final class_2248 LAVA = new class_2248("lava", false, 15, class_3612.field_15908);
	public static final class_2248 TORCH = new class_2248("torch", false, 14, class_3612.EMPTY);

	private class_2246() {
	}
}
