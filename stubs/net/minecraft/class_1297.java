// Stand-in for Minecraft's Entity (class_1297): feet position, size and eye height.
package net.minecraft;

public abstract class class_1297 {
	private final class_243 pos;
	private final double width;
	private final double height;
	private final double eyeHeight;
	private boolean alive = true;

	protected class_1297(class_243 pos, double width, double height, double eyeHeight) {
		this.pos = pos;
		this.width = width;
		this.height = height;
		this.eyeHeight = eyeHeight;
	}

	public boolean method_5805() {
		return this.alive;
	}

	public void kill() {
		this.alive = false;
	}

	public class_243 method_33571() {
		return new class_243(this.pos.field_1352, this.pos.field_1351 + this.eyeHeight, this.pos.field_1350);
	}

	/**
	 * The tick delta is ignored here; the game interpolates the eyes between the last and current
	 * tick.
	 */
	public class_243 method_5836(float tickDelta) {
		return method_33571();
	}

	public class_2338 method_24515() {
		return new class_2338((int) Math.floor(this.pos.field_1352), (int) Math.floor(this.pos.field_1351), (int) Math.floor(this.pos.field_1350));
	}

	public class_243 method_73189() {
		return this.pos;
	}

	public class_238 getBoundingBox() {
		double half = this.width / 2;
		return new class_238(this.pos.field_1352 - half, this.pos.field_1351, this.pos.field_1350 - half, this.pos.field_1352 + half, this.pos.field_1351 + this.height, this.pos.field_1350 + half);
	}
}
