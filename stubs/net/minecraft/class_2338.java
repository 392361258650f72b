// Stand-in for Minecraft's BlockPos (class_2338) and BlockPos.Mutable (class_2339).
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_2338 extends class_2382 {
	public class_2338(int x, int y, int z) {
		super(x, y, z);
	}

	public class_2338 method_10062() {
		return new class_2338(this.x, this.y, this.z);
	}

	public class_2338 method_10093(class_2350 direction) {
		return new class_2338(this.x + direction.offsetX, this.y + direction.offsetY, this.z + direction.offsetZ);
	}

	public class_2339 method_25503() {
		return new class_2339(this.x, this.y, this.z);
	}

	/** Every position in the box round center, nearest by Manhattan distance first. */
	public static Iterable<class_2338> method_25996(class_2338 center, int rangeX, int rangeY, int rangeZ) {
		// The game yields one reused mutable position lazily, so callers copy it; this stub
		// returns a built list of fresh positions.
		List<class_2338> positions = new ArrayList<>();
		for (int dx = -rangeX; dx <= rangeX; dx++) {
			for (int dy = -rangeY; dy <= rangeY; dy++) {
				for (int dz = -rangeZ; dz <= rangeZ; dz++) {
					positions.add(new class_2338(center.x + dx, center.y + dy, center.z + dz));
				}
			}
		}
		positions.sort(Comparator.comparingInt(pos -> Math.abs(pos.x - center.x) + Math.abs(pos.y - center.y) + Math.abs(pos.z - center.z)));
		return positions;
	}

	public static class class_2339 extends class_2338 {
		public class_2339(int x, int y, int z) {
			super(x, y, z);
		}

		public class_2339 method_10098(class_2350 direction) {
			this.x += direction.offsetX;
			this.y += direction.offsetY;
			this.z += direction.offsetZ;
			return this;
		}
	}
}
