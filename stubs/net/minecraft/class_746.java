// Stand-in for Minecraft's ClientPlayerEntity (class_746): the player, eyes 1.62 above the feet.
package net.minecraft;

public class class_746 extends class_1297 {
	public class_746(class_243 pos) {
		super(pos, 0.6, 1.8, 1.62);
	}
}
