// Stand-in for Minecraft's VertexConsumerProvider (class_4597): one recording buffer per render layer.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_4597 {
	public final Map<class_1921, class_4588> buffers = new LinkedHashMap<>();

	public class_4588 method_73477(class_1921 layer) {
		return this.buffers.computeIfAbsent(layer, key -> new class_4588());
	}
}
