// Stand-in for Minecraft's HostileEntity (class_1588): a zombie-sized hostile mob.
package net.minecraft;

public class class_1588 extends class_1297 {
	public class_1588(class_243 pos) {
		super(pos, 0.6, 1.95, 1.74);
	}
}
