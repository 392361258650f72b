// Stand-in for Minecraft's Fluids (class_3612): no fluid, and lava.
package net.minecraft;

public final class class_3612 {
	public static final class_3611 EMPTY = new class_3611();
	public static final class_3611 field_15908 = new class_3611();

	private class_3612() {
	}
}
