/*
 * Test driver that starts the game with a world given as text lines and a directory, then gives
 * tests a handle on it. Tests run ticks, press keys and buttons, and read back what the last
 * frames drew: HUD texts, and world overlay vertices picked out by colour. Camera-relative
 * vertices are turned back into world positions, and those of the ore boxes into block
 * coordinates. The ORE, CAVE and DARK constants are the vertex rgb values that lines() matches.
 */
package com.soldeza;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4588;
import net.minecraft.client.main.Main;

import org.joml.Vector3f;

/**
 * Starts the stand-in game the way the example does (Main.start: the world, then every mod through
 * its fabric.mod.json) and reads back what a frame drew.
 */
final class Game {
	static final int ORE = 0x33FFF2;
	static final int CAVE = 0x7BFF57;
	static final int DARK = 0xFFB347;

	final class_310 client;
	final Path dir;

	private Game(class_310 client, Path dir) {
		this.client = client;
		this.dir = dir;
	}

	/**
	 * Each line of world becomes one list entry for Main.start. dir holds config/soldeza.json, so
	 * games given the same dir share their settings.
	 */
	static Game start(Path dir, String world) throws Exception {
		return new Game(Main.start(world.lines().toList(), dir), dir);
	}

	static Game sample(Path dir) throws Exception {
		// The path is resolved against the directory the tests run in.
		return start(dir, Files.readString(Path.of("stubs/sample-world.txt")));
	}

	/** Writes config/soldeza.json before the game starts. */
	static void writeConfig(Path dir, String json) throws IOException {
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/soldeza.json"), json);
	}

	JsonObject config() throws IOException {
		// Reads the file on disk, so it shows the last save and not changes held only in memory.
		return JsonParser.parseString(Files.readString(this.dir.resolve("config/soldeza.json"))).getAsJsonObject();
	}

	void tick(int count) {
		for (int i = 0; i < count; i++) {
			this.client.tick();
		}
	}

	List<String> hud() {
		return texts(this.client.hudFrame);
	}

	static List<String> texts(class_332 frame) {
		return frame.texts.stream().map(class_332.DrawnText::text).toList();
	}

	/** The world overlay's vertices in one colour, as drawn: relative to the camera. */
	List<class_4588.Vertex> lines(int rgb) {
		List<class_4588.Vertex> found = new ArrayList<>();
		for (class_4588 buffer : this.client.worldFrame.buffers.values()) {
			for (class_4588.Vertex vertex : buffer.vertices) {
				// Matches on rgb alone, so a vertex whose alpha is fading is still found.
				if (vertex.rgb() == rgb) {
					found.add(vertex);
				}
			}
		}
		return found;
	}

	Vector3f absolute(class_4588.Vertex vertex) {
		class_243 camera = this.client.field_1773.method_19418().method_19326();
		return new Vector3f(vertex.pos).add((float) camera.field_1352, (float) camera.field_1351, (float) camera.field_1350);
	}

	/** The blocks outlined as ores: each box is 24 vertices, its lowest corner 0.002 outside the block. */
	List<List<Integer>> oreBlocks() {
		List<class_4588.Vertex> vertices = lines(ORE);
		List<List<Integer>> blocks = new ArrayList<>();
		// Needs a multiple of 24 vertices, or subList throws. A box drawn twice gives its block
		// twice. Example: a lowest corner at (1.998, 10.998, -0.002) rounds to block (2, 11, 0).
		for (int i = 0; i < vertices.size(); i += 24) {
			float x = Float.MAX_VALUE;
			float y = Float.MAX_VALUE;
			float z = Float.MAX_VALUE;
			for (class_4588.Vertex vertex : vertices.subList(i, i + 24)) {
				Vector3f pos = absolute(vertex);
				x = Math.min(x, pos.x);
				y = Math.min(y, pos.y);
				z = Math.min(z, pos.z);
			}
			blocks.add(List.of(Math.round(x), Math.round(y), Math.round(z)));
		}
		return blocks;
	}

	class_4185 button(String labelStart) {
		class_4185 found = null;
		for (class_4185 button : this.client.field_1755.buttons) {
			// There is no break, so when several labels match, the last one wins.
			if (button.method_25369().getString().startsWith(labelStart)) {
				found = button;
			}
		}
		assertNotNull(found, labelStart);
		return found;
	}

	void press(String labelStart) {
		class_4185 button = button(labelStart);
		// Clicks the centre: a button at x 10 with width 100 is clicked at x 60.
		this.client.click(button.x + button.width / 2.0, button.y + button.height / 2.0);
	}

	/** Right shift, as a player opens the settings. */
	void openSettings() {
		this.client.keyPress(344);
		// The tick lets the game handle the press before the test reads the screen.
		tick(1);
	}
}
