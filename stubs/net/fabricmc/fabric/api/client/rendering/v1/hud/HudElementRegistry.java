// Stand-in for Fabric API's HudElementRegistry: mod elements by id, drawn every frame in registration order
// (the stand-in game draws no vanilla elements of its own).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
	/** Each element by its id, with the id of the element it is drawn after. */
	public static final Map<class_2960, Map.Entry<class_2960, HudElement>> ELEMENTS = new LinkedHashMap<>();

	private HudElementRegistry() {
	}

	public static void attachElementAfter(class_2960 after, class_2960 id, HudElement element) {
		ELEMENTS.put(id, Map.entry(after, element));
	}

	public static void render(class_332 context, class_9779 tickCounter) {
		for (Map.Entry<class_2960, HudElement> entry : ELEMENTS.values()) {
			entry.getValue().render(context, tickCounter);
		}
	}

	public static void clear() {
		ELEMENTS.clear();
	}
}
