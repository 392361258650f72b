// Stand-in for Minecraft's World (class_1937): a grid of blocks with entities in it. Outside the grid is stone.
// Light is the brightest of each source's luminance less one for each step through non-solid blocks.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class class_1937 implements class_1922 {
	private final int minX;
	private final int minY;
	private final int minZ;
	private final int sizeX;
	private final int sizeY;
	private final int sizeZ;
	private final class_2248[] blocks;
	private int[] light;
	public final List<class_1297> entities = new ArrayList<>();

	protected class_1937(int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		this.blocks = new class_2248[sizeX * sizeY * sizeZ];
		Arrays.fill(this.blocks, class_2246.STONE);
	}

	private int index(int x, int y, int z) {
		x -= this.minX;
		y -= this.minY;
		z -= this.minZ;
		if (x < 0 || y < 0 || z < 0 || x >= this.sizeX || y >= this.sizeY || z >= this.sizeZ) {
			return -1;
		}
		return (y * this.sizeZ + z) * this.sizeX + x;
	}

	private class_2248 block(int x, int y, int z) {
		int index = index(x, y, z);
		// Outside the grid this gives stone, where the game gives void air beyond the build
		// height.
		return index < 0 ? class_2246.STONE : this.blocks[index];
	}

	public void setBlock(int x, int y, int z, class_2248 block) {
		this.blocks[index(x, y, z)] = block;
		this.light = null;
	}

	@Override
	public class_2680 method_8320(class_2338 pos) {
		return block(pos.method_10263(), pos.method_10264(), pos.method_10260()).getDefaultState();
	}

	public class_3610 method_8316(class_2338 pos) {
		return new class_3610(block(pos.method_10263(), pos.method_10264(), pos.method_10260()).fluid);
	}

	public int method_31607() {
		return this.minY;
	}

	public boolean method_22340(class_2338 pos) {
		return true;
	}

	/**
	 * Only light from luminous blocks counts here; unlike the game, there is no sky light, so a
	 * spot with no source reads 0.
	 */
	public int method_22339(class_2338 pos) {
		if (this.light == null) {
			this.light = spreadLight();
		}
		int index = index(pos.method_10263(), pos.method_10264(), pos.method_10260());
		return index < 0 ? 0 : this.light[index];
	}

	private int[] spreadLight() {
		int[] levels = new int[this.blocks.length];
		ArrayDeque<class_2338> queue = new ArrayDeque<>();
		for (int i = 0; i < this.blocks.length; i++) {
			if (this.blocks[i].luminance > 0) {
				levels[i] = this.blocks[i].luminance;
				queue.add(new class_2338(this.minX + i % this.sizeX, this.minY + i / (this.sizeX * this.sizeZ), this.minZ + i / this.sizeX % this.sizeZ));
			}
		}
		while (!queue.isEmpty()) {
			class_2338 pos = queue.poll();
			int next = levels[index(pos.method_10263(), pos.method_10264(), pos.method_10260())] - 1;
			for (class_2350 direction : class_2350.values()) {
				class_2338 neighbor = pos.method_10093(direction);
				int index = index(neighbor.method_10263(), neighbor.method_10264(), neighbor.method_10260());
				if (index >= 0 && !this.blocks[index].solid && levels[index] < next) {
					levels[index] = next;
					queue.add(neighbor);
				}
			}
		}
		return levels;
	}

	public List<class_1297> method_8335(class_1297 except, class_238 box) {
		List<class_1297> found = new ArrayList<>();
		for (class_1297 entity : this.entities) {
			if (entity != except && entity.getBoundingBox().intersects(box)) {
				found.add(entity);
			}
		}
		return found;
	}

	/** Walks the blocks the ray passes through, in order, and stops at the first solid one. */
	public class_3965 method_17742(class_3959 context) {
		class_243 start = context.start();
		class_243 end = context.end();
		double dx = end.field_1352 - start.field_1352;
		double dy = end.field_1351 - start.field_1351;
		double dz = end.field_1350 - start.field_1350;
		int x = (int) Math.floor(start.field_1352);
		int y = (int) Math.floor(start.field_1351);
		int z = (int) Math.floor(start.field_1350);
		int stepX = (int) Math.signum(dx);
		int stepY = (int) Math.signum(dy);
		int stepZ = (int) Math.signum(dz);
		double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
		double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
		double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
		double nextX = boundary(start.field_1352, x, stepX) * deltaX;
		double nextY = boundary(start.field_1351, y, stepY) * deltaY;
		double nextZ = boundary(start.field_1350, z, stepZ) * deltaZ;
		double t = 0.0;
		while (true) {
			if (block(x, y, z).solid) {
				class_243 point = new class_243(start.field_1352 + dx * t, start.field_1351 + dy * t, start.field_1350 + dz * t);
				return new class_3965(class_239.class_240.field_1332, point, new class_2338(x, y, z));
			}
			t = Math.min(nextX, Math.min(nextY, nextZ));
			if (t > 1.0) {
				return new class_3965(class_239.class_240.field_1333, end, new class_2338((int) Math.floor(end.field_1352), (int) Math.floor(end.field_1351), (int) Math.floor(end.field_1350)));
			}
			if (t == nextX) {
				x += stepX;
				nextX += deltaX;
			} else if (t == nextY) {
				y += stepY;
				nextY += deltaY;
			} else {
				z += stepZ;
				nextZ += deltaZ;
			}
		}
	}

	/** How far along the axis, in blocks, to the first block face crossed. */
	private static double boundary(double start, int block, int step) {
		if (step > 0) {
			return block + 1 - start;
		}
		return step < 0 ? start - block : 0.0;
	}
}
