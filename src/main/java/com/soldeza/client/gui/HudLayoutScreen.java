/*
 * Lets the player drag a preview box to choose where the HUD sits, writing the position straight
 * into the shared config. A left press inside the box starts a drag and records where in the box
 * it was grabbed. Drags then move the box while keeping that offset, and the release saves. Every
 * position drawn, hit-tested or stored by a drag goes through clampedX and clampedY, which keep
 * the box inside a 4-pixel margin and above the bottom button row. Reset restores 8, 8 and saves;
 * Done saves and returns to the parent screen.
 */
package com.soldeza.client.gui;

import com.soldeza.client.config.ModConfig;
import com.soldeza.client.config.ModConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

@Environment(EnvType.CLIENT)
public final class HudLayoutScreen extends class_437 {
	/**
	 * Size of the drawn box, also used for hit testing and for both clamp ranges.
	 */
	private static final int PREVIEW_WIDTH = 118;
	private static final int PREVIEW_HEIGHT = 58;

	private final class_437 parent;
	private final ModConfigManager configManager;
	/**
	 * Distance from the box's top-left corner to the press point, so the box does not jump to put
	 * its corner under the cursor.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	/**
	 * Set only by a press on the preview. The inherited dragging flag is set by a press on a button
	 * too.
	 */
	private boolean draggingPreview;

	public HudLayoutScreen(class_437 parent, ModConfigManager configManager) {
		super(class_2561.method_43471("screen.soldeza.hudLayout"));
		this.parent = parent;
		this.configManager = configManager;
	}

	@Override
	protected void method_25426() {
		// Button row 28 pixels above the bottom; the bounds and clampedY stop 36 above the bottom
		// to stay clear of it.
		int bottomY = this.field_22790 - 28;
		// Two 98-wide buttons with an 8-pixel gap centered on the screen: width/2 - 102 to width/2
		// - 4, and width/2 + 4 to width/2 + 102.
		this.method_37063(
			class_4185.method_46430(class_2561.method_43471("screen.soldeza.hudReset"), button -> {
				ModConfig config = configManager.getConfig();
				// Same values as the ModConfig defaults.
				config.hudX = 8;
				config.hudY = 8;
				configManager.save();
			}).method_46434(this.field_22789 / 2 - 102, bottomY, 98, 20).method_46431()
		);
		this.method_37063(
			class_4185.method_46430(class_5244.field_24334, button -> {
				configManager.save();
				this.method_25419();
			}).method_46434(this.field_22789 / 2 + 4, bottomY, 98, 20).method_46431()
		);
	}

	@Override
	public void method_25419() {
		this.field_22787.method_1507(this.parent);
	}

	@Override
	public boolean method_25402(class_11909 click, boolean doubled) {
		// Only the left button (0) pressed inside the box starts a drag; every other press goes to
		// the buttons through super.
		if (click.method_74245() == 0 && isInsidePreview(click.comp_4798(), click.comp_4799())) {
			ModConfig config = configManager.getConfig();
			// Also sets the inherited dragging flag, which the release below clears again.
			method_25398(true);
			draggingPreview = true;
			// Measured from the clamped corner, the spot actually drawn: with hudX 8 and a press
			// at x 30, the offset is 22.
			dragOffsetX = (int) click.comp_4798() - clampedX(config.hudX);
			dragOffsetY = (int) click.comp_4799() - clampedY(config.hudY);
			return true;
		}

		return super.method_25402(click, doubled);
	}

	@Override
	public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
		// Moves only while a drag that began on the preview is still on.
		if (draggingPreview && click.method_74245() == 0) {
			// Subtracting the grab offset makes the box follow the cursor: with offset 22 and the
			// cursor at x 200, hudX becomes 178 before clamping.
			movePreview((int) click.comp_4798() - dragOffsetX, (int) click.comp_4799() - dragOffsetY);
			return true;
		}

		return super.method_25403(click, deltaX, deltaY);
	}

	@Override
	public boolean method_25406(class_11909 click) {
		// Ends only a preview drag; any other release goes to super. The position is saved once
		// here rather than on every drag step.
		if (click.method_74245() == 0 && draggingPreview) {
			draggingPreview = false;
			method_25398(false);
			configManager.save();
			return true;
		}

		return super.method_25406(click);
	}

	@Override
	public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
		// The game has drawn the background already.
		guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);
		// Hint line sits just under the title at y 34.
		guiGraphics.method_27534(this.field_22793, class_2561.method_43471("screen.soldeza.hudLayoutHint"), this.field_22789 / 2, 34, 0xFFB8C4D1);
		drawBounds(guiGraphics);
		drawPreview(guiGraphics);
		super.method_25394(guiGraphics, mouseX, mouseY, delta);
	}

	private void drawBounds(class_332 guiGraphics) {
		int margin = 4;
		int left = margin;
		int top = margin;
		int right = this.field_22789 - margin;
		// Ends 36 above the bottom, matching the limit in clampedY, so the box can touch but not
		// cross the drawn area.
		int bottom = this.field_22790 - 36;
		guiGraphics.method_25294(left, top, right, bottom, 0x6610141A);
		guiGraphics.method_73198(left, top, right - left, bottom - top, 0xFF3A4654);
	}

	private void drawPreview(class_332 guiGraphics) {
		ModConfig config = configManager.getConfig();
		int x = clampedX(config.hudX);
		int y = clampedY(config.hudY);

		guiGraphics.method_25294(x, y, x + PREVIEW_WIDTH, y + PREVIEW_HEIGHT, 0xC0121820);
		guiGraphics.method_73198(x, y, PREVIEW_WIDTH, PREVIEW_HEIGHT, 0xFF33FFF2);
		// The counts are fixed sample text; only the coordinates drawn at x + 58 come from the
		// config.
		guiGraphics.method_27535(this.field_22793, class_2561.method_43470("XRay Vision+"), x + 6, y + 6, 0xFFFFFFFF);
		guiGraphics.method_27535(this.field_22793, class_2561.method_43470("Visible ores: 12"), x + 6, y + 18, 0xFF33FFF2);
		guiGraphics.method_27535(this.field_22793, class_2561.method_43470("Cave markers: 4"), x + 6, y + 28, 0xFF7BFF57);
		guiGraphics.method_27535(this.field_22793, class_2561.method_43470("Dark zones: 3"), x + 6, y + 38, 0xFFFFB347);
		guiGraphics.method_27535(this.field_22793, class_2561.method_43470(config.hudX + ", " + config.hudY), x + 58, y + 6, 0xFF9AA7B3);
	}

	private boolean isInsidePreview(double mouseX, double mouseY) {
		ModConfig config = configManager.getConfig();
		int x = clampedX(config.hudX);
		int y = clampedY(config.hudY);
		// Uses the clamped corner so hits match where the box is drawn, even when the stored value
		// lies outside the clamp range; both edges count as inside.
		return mouseX >= x && mouseX <= x + PREVIEW_WIDTH && mouseY >= y && mouseY <= y + PREVIEW_HEIGHT;
	}

	private void movePreview(int x, int y) {
		ModConfig config = configManager.getConfig();
		config.hudX = clampedX(x);
		config.hudY = clampedY(y);
	}

	private int clampedX(int x) {
		// Keeps the left edge in 4..width-122, so the box keeps a 4-pixel margin on both sides; at
		// width 427 the range is 4..305.
		return class_3532.method_15340(x, 4, this.field_22789 - PREVIEW_WIDTH - 4);
	}

	// Keeps the preview above the bottom button row
	private int clampedY(int y) {
		// Keeps the top edge in 4..height-94, so the box bottom stays at or above height-36; at
		// height 240 the range is 4..146.
		return class_3532.method_15340(y, 4, this.field_22790 - PREVIEW_HEIGHT - 36);
	}
}
