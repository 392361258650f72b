// Stand-in for Minecraft's RenderLayer (class_1921): only the lines layer, offered as 1.21.9 and 1.21.10 do.
package net.minecraft;

public class class_1921 {
	private static final class_1921 LINES = new class_1921("lines");

	private final String name;

	private class_1921(String name) {
		this.name = name;
	}

	public static class_1921 getLines() {
		return LINES;
	}

	@Override
	public String toString() {
		return "RenderLayer[" + this.name + "]";
	}
}
