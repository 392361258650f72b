// Stand-in for Minecraft's ButtonWidget (class_4185), its Builder (class_7840) and PressAction (class_4241).
package net.minecraft;

public class class_4185 {
	public final int x;
	public final int y;
	public final int width;
	public final int height;
	private final class_4241 onPress;
	private class_2561 message;

	private class_4185(class_2561 message, class_4241 onPress, int x, int y, int width, int height) {
		this.message = message;
		this.onPress = onPress;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
		return new class_7840(message, onPress);
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	public class_2561 method_25369() {
		return this.message;
	}

	/** A left click inside the bounds runs the press action. */
	public boolean mouseClicked(class_11909 click) {
		double mx = click.comp_4798();
		double my = click.comp_4799();
		// No active or visible state exists here, so every left click inside presses; the game
		// ignores inactive or hidden buttons and plays a click sound.
		if (click.method_74245() != 0 || mx < this.x || my < this.y || mx >= this.x + this.width || my >= this.y + this.height) {
			return false;
		}
		this.onPress.onPress(this);
		return true;
	}

	public void render(class_332 context, class_327 textRenderer) {
		context.method_73198(this.x, this.y, this.width, this.height, 0xFFA0A0A0);
		context.method_27534(textRenderer, this.message, this.x + this.width / 2, this.y + (this.height - 8) / 2, 0xFFFFFFFF);
	}

	public static final class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		private class_7840(class_2561 message, class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public class_7840 method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public class_4185 method_46431() {
			return new class_4185(this.message, this.onPress, this.x, this.y, this.width, this.height);
		}
	}

	@FunctionalInterface
	public interface class_4241 {
		void onPress(class_4185 button);
	}
}
