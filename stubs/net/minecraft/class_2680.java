// Stand-in for Minecraft's BlockState (class_2680): the state of one block.
package net.minecraft;

public class class_2680 {
	public final class_2248 block;

	class_2680(class_2248 block) {
		this.block = block;
	}

	public boolean method_26164(class_6862 tag) {
		return this.block.isIn(tag);
	}

	public boolean method_27852(class_2248 block) {
		return this.block == block;
	}

	public boolean method_26215() {
		return this.block == class_2246.AIR;
	}
}
