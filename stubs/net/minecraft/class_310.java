// Stand-in for Minecraft's MinecraftClient (class_310): holds the world, the player, the options, the open
// screen and the key bindings, runs client ticks and frames, and keeps what the last frame drew.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.event.Event;

public class class_310 {
	private static class_310 instance;

	public class_746 field_1724;
	public class_638 field_1687;
	public final class_757 field_1773 = new class_757();
	public final class_327 field_1772 = new class_327();
	public final class_315 field_1690 = new class_315();
	public class_437 field_1755;
	public final List<class_304> keyBindings = new ArrayList<>();
	public final int width;
	public final int height;
	public class_332 hudFrame = new class_332();
	public class_332 screenFrame = new class_332();
	public class_4597 worldFrame = new class_4597();

	/** A new client is a new game: no listener or HUD element of an earlier one is kept. */
	public class_310(int width, int height) {
		this.width = width;
		this.height = height;
		Event.clearAll();
		HudElementRegistry.clear();
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public void method_1507(class_437 screen) {
		if (this.field_1755 != null) {
			this.field_1755.removed();
		}
		this.field_1755 = screen;
		if (screen != null) {
			screen.method_25423(this, this.width, this.height);
		}
	}

	/** One client tick, then one frame. */
	public void tick() {
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
		render();
	}

	public void render() {
		this.worldFrame = new class_4597();
		this.hudFrame = new class_332();
		this.screenFrame = new class_332();
		if (this.field_1687 != null) {
			if (this.field_1724 != null) {
				this.field_1773.method_19418().update(this.field_1724);
			}
			WorldRenderEvents.BEFORE_TRANSLUCENT.invoker().beforeTranslucent(new WorldRenderContext(this.worldFrame, new class_4587()));
		}
		HudElementRegistry.render(this.hudFrame, new class_9779());
		if (this.field_1755 != null) {
			// Since 1.21.6 the game draws a screen's background itself, then calls its render.
			this.field_1755.method_25420(this.screenFrame, 0, 0, 1.0F);
			this.field_1755.method_25394(this.screenFrame, 0, 0, 1.0F);
		}
	}

	/** A key press by GLFW code: Escape closes an open screen, other keys reach the bindings only with no screen. */
	public void keyPress(int code) {
		if (this.field_1755 != null) {
			if (code == 256) {
				this.field_1755.method_25419();
			}
			return;
		}
		for (class_304 binding : this.keyBindings) {
			if (binding.code() == code) {
				binding.press();
			}
		}
	}

	public void click(double x, double y) {
		drag(x, y, x, y);
	}

	public void drag(double x1, double y1, double x2, double y2) {
		if (this.field_1755 == null) {
			return;
		}
		class_437 screen = this.field_1755;
		screen.method_25402(new class_11909(x1, y1, 0), false);
		if (x1 != x2 || y1 != y2) {
			screen.method_25403(new class_11909(x2, y2, 0), x2 - x1, y2 - y1);
		}
		screen.method_25406(new class_11909(x2, y2, 0));
	}
}
