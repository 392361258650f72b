// Stand-in for the game's own start: loads a world file, starts every mod through its fabric.mod.json as Fabric
// Loader does, then runs commands from standard input (tick, key, click, drag, show). See README.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1588;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Unlike the game's entry point, which opens a window and runs the game loop, main reads the world
 * file named by its first argument and then drives the client one standard-input line at a time.
 */
public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws Exception {
		class_310 client = start(Files.readAllLines(Path.of(args[0])), Path.of("run"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			run(client, line, System.out);
		}
	}

	/** A 427x240 scaled window showing the world, with every mod started. */
	public static class_310 start(List<String> worldFile, Path gameDir) throws IOException, ReflectiveOperationException {
		class_310 client = new class_310(427, 240);
		loadWorld(client, worldFile);
		FabricLoader.getInstance().startClient(gameDir);
		return client;
	}

	/**
	 * Layers from the bottom up, each a line "y N" then rows north to south of one character a block, west to east.
	 */
	static void loadWorld(class_310 client, List<String> lines) {
		TreeMap<Integer, List<String>> layers = new TreeMap<>();
		List<String> layer = null;
		int width = 0;
		int depth = 0;
		for (String line : lines) {
			if (line.startsWith("y ")) {
				layer = new ArrayList<>();
				layers.put(Integer.parseInt(line.substring(2).trim()), layer);
			} else if (layer != null && !line.isEmpty()) {
				layer.add(line);
				width = Math.max(width, line.length());
				depth = Math.max(depth, layer.size());
			}
		}
		// A file with no "y" line leaves the map empty, so firstKey throws NoSuchElementException;
		// height spans lowest to highest layer, so layers y 60 and y 62 give height 3.
		int minY = layers.firstKey();
		class_638 world = new class_638(0, minY, 0, width, layers.lastKey() - minY + 1, depth);
		client.field_1687 = world;
		layers.forEach((y, rows) -> {
			for (int z = 0; z < rows.size(); z++) {
				for (int x = 0; x < rows.get(z).length(); x++) {
					char c = rows.get(z).charAt(x);
					world.setBlock(x, y, z, block(c));
					class_243 feet = new class_243(x + 0.5, y, z + 0.5);
					if (c == 'P') {
						client.field_1724 = new class_746(feet);
					} else if (c == 'Z') {
						world.entities.add(new class_1588(feet));
					}
				}
			}
		});
	}

	private static class_2248 block(char c) {
		return switch (c) {
			case '.', 'P', 'Z' -> class_2246.AIR;
			case 'c' -> class_2246.COAL_ORE;
			case 'o' -> class_2246.COPPER_ORE;
			case 'd' -> class_2246.DIAMOND_ORE;
			case 'e' -> class_2246.EMERALD_ORE;
			case 'g' -> class_2246.GOLD_ORE;
			case 'i' -> class_2246.IRON_ORE;
			case 'l' -> class_2246.LAPIS_ORE;
			case 'r' -> class_2246.REDSTONE_ORE;
			case 'q' -> class_2246.field_10213;
			case 'n' -> class_2246.field_23077;
			case 'a' -> class_2246.field_22109;
			case 'L' -> class_2246.LAVA;
			case 't' -> class_2246.TORCH;
			default -> class_2246.STONE;
		};
	}

	public static void run(class_310 client, String line, PrintStream out) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
				case "tick" -> {
					int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
					for (int i = 0; i < count; i++) {
						client.tick();
					}
				}
				case "key" -> client.keyPress(Integer.parseInt(words[1]));
				case "click" -> client.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
				case "drag" -> client.drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
				case "show" -> show(client, out);
				default -> out.println("Unknown command: " + line);
			}
		} catch (RuntimeException exception) {
			// Any RuntimeException, such as a missing argument or a bad number, is printed with
			// its line, and main goes on to the next command.
			out.println("Cannot run '" + line + "': " + exception);
		}
	}

	private static void show(class_310 client, PrintStream out) {
		out.println("HUD:");
		printTexts(client.hudFrame, out);
		out.println("World lines:");
		Map<String, Integer> lines = new TreeMap<>();
		for (class_4588 buffer : client.worldFrame.buffers.values()) {
			for (class_4588.Vertex vertex : buffer.vertices) {
				lines.merge(String.format("%06X alpha %.2f", vertex.rgb(), vertex.a), 1, Integer::sum);
			}
		}
		lines.forEach((key, count) -> out.println("  " + key + ": " + count + " vertices"));
		if (client.field_1755 == null) {
			out.println("Screen: none");
		} else {
			out.println("Screen: " + client.field_1755.getClass().getSimpleName() + " \"" + client.field_1755.field_22785.getString() + "\"");
			printTexts(client.screenFrame, out);
			for (class_4185 button : client.field_1755.buttons) {
				out.printf("  button \"%s\" at %d,%d %dx%d%n", button.method_25369().getString(), button.x, button.y, button.width, button.height);
			}
		}
		out.println("Gamma: " + client.field_1690.method_42473().method_41753());
	}

	private static void printTexts(class_332 frame, PrintStream out) {
		for (class_332.DrawnText text : frame.texts) {
			out.printf("  \"%s\" at %d,%d colour %08X%n", text.text(), text.x(), text.y(), text.color());
		}
	}
}
