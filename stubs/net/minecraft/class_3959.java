// Stand-in for Minecraft's RaycastContext (class_3959) with its ShapeType (class_3960) and FluidHandling (class_242).
// The stand-in world's rays stop at solid blocks and pass through every fluid.
package net.minecraft;

public record class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_3726 shapeContext) {
	public enum class_3960 {
		field_17558
	}

	public enum class_242 {
		field_1348
	}
}
