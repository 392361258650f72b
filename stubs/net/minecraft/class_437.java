// Stand-in for Minecraft's Screen (class_437): title, size, buttons, and mouse events passed on to the buttons.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
	public final class_2561 field_22785;
	public class_310 field_22787;
	public int field_22789;
	public int field_22790;
	public class_327 field_22793;
	public final List<class_4185> buttons = new ArrayList<>();
	private boolean dragging;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public final void method_25423(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.field_1772;
		this.field_22789 = width;
		this.field_22790 = height;
		this.buttons.clear();
		this.method_25426();
	}

	protected void method_25426() {
	}

	/** The game's hook for a screen being replaced; nothing to let go of here. */
	public void removed() {
	}

	protected <T extends class_4185> T method_37063(T widget) {
		this.buttons.add(widget);
		return widget;
	}

	public void method_25419() {
		this.field_22787.method_1507(null);
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_4185 button : this.buttons) {
			button.render(context, this.field_22793);
		}
	}

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		context.blur();
		context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
	}

	public boolean method_25402(class_11909 click, boolean doubled) {
		for (class_4185 button : List.copyOf(this.buttons)) {
			if (button.mouseClicked(click)) {
				// As in the game, a widget taking a left click starts a drag.
				this.dragging = true;
				return true;
			}
		}
		return false;
	}

	/** Buttons take no drags or releases. */
	public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
		return false;
	}

	public boolean method_25406(class_11909 click) {
		if (click.method_74245() == 0) {
			this.dragging = false;
		}
		return false;
	}

	public void method_25398(boolean dragging) {
		this.dragging = dragging;
	}

	public boolean method_25397() {
		return this.dragging;
	}
}
