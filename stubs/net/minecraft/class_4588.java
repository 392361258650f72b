// Stand-in for Minecraft's VertexConsumer (class_4588): records each line vertex with its colour, normal and width.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Unlike the game's VertexConsumer interface, which feeds GPU buffers, this class keeps each
 * vertex in a list for reading back.
 */
public class class_4588 {
	public static final class Vertex {
		public final Vector3f pos;
		public float r;
		public float g;
		public float b;
		public float a;
		public Vector3f normal;
		public float lineWidth;

		Vertex(Vector3f pos) {
			this.pos = pos;
		}

		/** The colour as 0xRRGGBB. */
		public int rgb() {
			return Math.round(this.r * 255) << 16 | Math.round(this.g * 255) << 8 | Math.round(this.b * 255);
		}
	}

	public final List<Vertex> vertices = new ArrayList<>();

	private Vertex last() {
		return this.vertices.get(this.vertices.size() - 1);
	}

	public class_4588 method_22918(Matrix4fc matrix, float x, float y, float z) {
		this.vertices.add(new Vertex(matrix.transformPosition(x, y, z, new Vector3f())));
		return this;
	}

	public class_4588 method_22915(float r, float g, float b, float a) {
		Vertex vertex = last();
		vertex.r = r;
		vertex.g = g;
		vertex.b = b;
		vertex.a = a;
		return this;
	}

	public class_4588 method_22914(float nx, float ny, float nz) {
		last().normal = new Vector3f(nx, ny, nz);
		return this;
	}

	public class_4588 method_75298(float width) {
		last().lineWidth = width;
		return this;
	}
}
