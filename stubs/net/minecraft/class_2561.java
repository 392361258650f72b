// Stand-in for Minecraft's Text (class_2561): a text that can be shown as a string.
package net.minecraft;

public interface class_2561 {
	static class_5250 method_43471(String key) {
		return new class_5250(key, true);
	}

	static class_5250 method_43470(String literal) {
		return new class_5250(literal, false);
	}

	/** What the game shows for this text. */
	String getString();
}
