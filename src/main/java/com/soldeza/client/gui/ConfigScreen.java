/*
 * Shows a column of 200-pixel-wide buttons that edit the shared config object directly: seven
 * ON/OFF toggles, an opacity cycler, a button that opens the HUD layout screen, and Done. Each
 * toggle and the opacity button save through the manager right after their click, so each change
 * is stored before Done is pressed. Done saves once more and returns to the parent screen. Toggles
 * reach their field through a getter/setter lambda pair, so one builder serves every boolean
 * setting.
 */
package com.soldeza.client.gui;

import com.soldeza.client.config.ModConfig;
import com.soldeza.client.config.ModConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

@Environment(EnvType.CLIENT)
public final class ConfigScreen extends class_437 {
	private final class_437 parent;
	private final ModConfigManager configManager;

	public ConfigScreen(class_437 parent, ModConfigManager configManager) {
		super(class_2561.method_43471("screen.soldeza.title"));
		this.parent = parent;
		this.configManager = configManager;
	}

	@Override
	protected void method_25426() {
		ModConfig config = configManager.getConfig();
		// Left edge that centers a 200-wide button, e.g. on a 427-wide screen 427 / 2 - 100 = 113.
		int centerX = this.field_22789 / 2 - 100;
		// The first row sits a fifth of the way down but never above 32, which leaves room for the
		// title drawn at y 20; at height 240 this gives max(32, 40) = 40. Rows are 24 apart, with
		// a slightly larger gap before the layout button.
		int y = Math.max(32, this.field_22790 / 5 - 8);
		// Each toggle gets a read lambda and a write lambda on the same field of this config
		// object.
		this.method_37063(toggleButton(centerX, y, "screen.soldeza.visibleOres", () -> config.visibleOresEnabled, value -> config.visibleOresEnabled = value));
		this.method_37063(toggleButton(centerX, y + 24, "screen.soldeza.caveIndicators", () -> config.caveIndicatorsEnabled, value -> config.caveIndicatorsEnabled = value));
		this.method_37063(toggleButton(centerX, y + 48, "screen.soldeza.darkZones", () -> config.darkZonesEnabled, value -> config.darkZonesEnabled = value));
		this.method_37063(toggleButton(centerX, y + 72, "screen.soldeza.alerts", () -> config.alertsEnabled, value -> config.alertsEnabled = value));
		this.method_37063(toggleButton(centerX, y + 96, "screen.soldeza.fullbright", () -> config.fullbrightEnabled, value -> config.fullbrightEnabled = value));
		this.method_37063(toggleButton(centerX, y + 120, "screen.soldeza.optimized", () -> config.optimizedScanEnabled, value -> config.optimizedScanEnabled = value));
		this.method_37063(opacityButton(centerX, y + 144, config));
		this.method_37063(toggleButton(centerX, y + 168, "screen.soldeza.boldOutlines", () -> config.boldOutlines, value -> config.boldOutlines = value));

		// Passes this screen as the parent, so closing the layout screen comes back here.
		this.method_37063(
			class_4185.method_46430(class_2561.method_43471("screen.soldeza.hudPosition"), button -> this.field_22787.method_1507(new HudLayoutScreen(this, configManager)))
				.method_46434(centerX, y + 196, 200, 20).method_46431()
		);

		this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> {
			configManager.save();
			this.method_25419();
		}).method_46434(centerX, y + 224, 200, 20).method_46431());
	}

	@Override
	public void method_25419() {
		this.field_22787.method_1507(this.parent);
	}

	@Override
	public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
		// The game has drawn the background already. Draw the title, then super to draw the widgets
		// on top.
		guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);
		super.method_25394(guiGraphics, mouseX, mouseY, delta);
	}

	private class_4185 toggleButton(int x, int y, String key, ValueGetter getter, ValueSetter setter) {
		return class_4185.method_46430(label(key, getter.get()), button -> {
			// Reads the live field rather than the label, so the flip is correct even if the field
			// changed since the label was built.
			boolean next = !getter.get();
			setter.set(next);
			// The label is only set when the button is built, so it must be replaced here after
			// each flip.
			button.method_25355(label(key, next));
			configManager.save();
		}).method_46434(x, y, 200, 20).method_46431();
	}

	private class_2561 label(String key, boolean enabled) {
		// Gives, e.g., the translated key followed by ": ON"; the ON and OFF words are literal,
		// not translated.
		return class_2561.method_43471(key).method_27693(": ").method_10852(enabled ? class_2561.method_43470("ON") : class_2561.method_43470("OFF"));
	}

	private class_4185 opacityButton(int x, int y, ModConfig config) {
		return class_4185.method_46430(opacityLabel(config.highlightOpacity), button -> {
			// Step by 10 and wrap around when leaving the 0..100 range
			config.highlightOpacity += 10;
			// Trace: 90 goes to 100 and stays, 100 goes to 110 and wraps to 0. The default 95 goes
			// to 105 and wraps to 0, after which it moves in whole tens. The < 0 branch is reached
			// only when the stored value was below -10.
			if (config.highlightOpacity > 100) {
				config.highlightOpacity = 0;
			} else if (config.highlightOpacity < 0) {
				config.highlightOpacity = 100;
			}
			button.method_25355(opacityLabel(config.highlightOpacity));
			configManager.save();
		}).method_46434(x, y, 200, 20).method_46431();
	}

	/**
	 * Shows the value with a literal percent sign, e.g. "95%".
	 */
	private class_2561 opacityLabel(int opacity) {
		return class_2561.method_43471("screen.soldeza.highlightOpacity")
			.method_27693(": ")
			.method_10852(class_2561.method_43470(opacity + "%"));
	}

	@FunctionalInterface
	@Environment(EnvType.CLIENT)
	private interface ValueGetter {
		boolean get();
	}

	@FunctionalInterface
	@Environment(EnvType.CLIENT)
	private interface ValueSetter {
		void set(boolean value);
	}
}
