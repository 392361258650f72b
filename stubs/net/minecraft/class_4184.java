// Stand-in for Minecraft's Camera (class_4184): where the camera is this frame. The game puts it at the player's eyes,
// or behind them in third person; here `offset` is where it stands from the eyes (zero: first person).
package net.minecraft;

public class class_4184 {
	public class_243 offset = new class_243(0, 0, 0);
	private class_243 pos = new class_243(0, 0, 0);

	/** Before each frame of the world: the focused entity's eyes, plus the offset. */
	public void update(class_1297 focused) {
		class_243 eye = focused.method_5836(1.0F);
		this.pos = new class_243(eye.field_1352 + this.offset.field_1352, eye.field_1351 + this.offset.field_1351, eye.field_1350 + this.offset.field_1350);
	}

	public class_243 method_19326() {
		return this.pos;
	}
}
