// Stand-in for Minecraft's Vec3i (class_2382): integer coordinates, equal by value.
package net.minecraft;

/**
 * Unlike the game's Vec3i, this is not Comparable, so it has no ordering.
 */
public class class_2382 {
	protected int x;
	protected int y;
	protected int z;

	public class_2382(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int method_10263() {
		return this.x;
	}

	public int method_10264() {
		return this.y;
	}

	public int method_10260() {
		return this.z;
	}

	public double method_10262(class_2382 other) {
		double dx = this.x - other.x;
		double dy = this.y - other.y;
		double dz = this.z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof class_2382 vec && vec.x == this.x && vec.y == this.y && vec.z == this.z;
	}

	@Override
	public int hashCode() {
		return (this.y + this.z * 31) * 31 + this.x;
	}
}
