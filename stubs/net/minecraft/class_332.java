// Stand-in for Minecraft's DrawContext (class_332): records what is drawn (texts, fills, outlines) so a frame can be
// read back, and blurs at most once a frame. Like the game since 1.21.6, it draws no text whose 0xAARRGGBB colour
// has alpha 0.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
	public record DrawnText(String text, int x, int y, int color) {
	}

	public record DrawnRect(int x1, int y1, int x2, int y2, int color) {
	}

	public final List<DrawnText> texts = new ArrayList<>();
	public final List<DrawnRect> fills = new ArrayList<>();
	public final List<DrawnRect> outlines = new ArrayList<>();
	private boolean blurred;

	/** What lies behind a screen is blurred at most once a frame, as in the game. */
	public void blur() {
		if (this.blurred) {
			throw new IllegalStateException("Can only blur once per frame");
		}
		this.blurred = true;
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		String string = text.getString();
		method_27535(textRenderer, text, centerX - textRenderer.getWidth(string) / 2, y, color);
	}

	public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
		String string = text.getString();
		if ((color >>> 24) != 0) {
			this.texts.add(new DrawnText(string, x, y, color));
		}
		return x + textRenderer.getWidth(string);
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		this.fills.add(new DrawnRect(x1, y1, x2, y2, color));
	}

	public void method_73198(int x, int y, int width, int height, int color) {
		this.outlines.add(new DrawnRect(x, y, x + width, y + height, color));
	}
}
