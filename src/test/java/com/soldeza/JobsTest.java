/*
 * Checks each job of the mod end to end through Game. Each test starts the game in its own
 * temporary directory and drives it with ticks, keys, clicks and drags. It then reads the HUD
 * texts, the overlay vertices, the open screen and the saved config file. Scan results are read
 * after eight ticks, because ScanRulesTest shows that the first scan lands on the eighth tick.
 */
package com.soldeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.soldeza.client.config.ModConfig;
import com.soldeza.client.gui.ConfigScreen;
import com.soldeza.client.gui.HudLayoutScreen;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4588;
import net.minecraft.class_7172;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job in jobs.md, through the mod as the stand-in game starts it. */
class JobsTest {
	/** A pit six blocks deep beside the player, an iron ore past it at eye level. */
	static final String PIT_AND_ORE = """
		y 0
		###
		y 6
		#.#
		y 7
		#.#
		y 8
		#.#
		y 9
		#.#
		y 10
		P.#
		y 11
		..i
		""";

	@TempDir
	Path dir;

	@Test
	void startRegistersKeysScannerOverlayAndHud() throws Exception {
		Game game = Game.sample(this.dir);
		// Bindings come back in registration order: fullbright first, then the menu key. 71 and
		// 344 are the codes later tests press.
		assertEquals(List.of("key.soldeza.fullbright", "key.soldeza.menu"), game.client.keyBindings.stream().map(binding -> binding.translationKey).toList());
		assertEquals(List.of(71, 344), game.client.keyBindings.stream().map(class_304::code).toList());
		// The registry maps each id to the id it is drawn after, so getKey gives the element it
		// follows.
		assertEquals(VanillaHudElements.MISC_OVERLAYS, HudElementRegistry.ELEMENTS.get(class_2960.method_60655("soldeza", "hud")).getKey());
		game.tick(8);
		assertTrue(game.hud().contains("Visible ores: 3"));
		// Three ore boxes of 24 vertices each.
		assertEquals(72, game.lines(Game.ORE).size());
	}

	@Test
	void settingsAreWrittenAndReadBack() throws Exception {
		Game game = Game.sample(this.dir);
		// The two are compared as JSON trees, so the file's pretty-printing does not matter. A new
		// game has already written its defaults at this point.
		assertEquals(JsonParser.parseString(new Gson().toJson(new ModConfig())), game.config());
		game.openSettings();
		game.press("Bold Outlines");
		// The press saves at once, without Done.
		assertTrue(game.config().get("boldOutlines").getAsBoolean());

		// The same dir, so the new game reads the file just written.
		Game restarted = Game.sample(this.dir);
		restarted.openSettings();
		assertEquals("Bold Outlines: ON", restarted.button("Bold Outlines").method_25369().getString());
	}

	@Test
	void scanListsOresInSightAndAlerts() throws Exception {
		Game game = Game.sample(this.dir);
		game.tick(8);
		// Compared as a set, because the order in which boxes are drawn is not checked.
		assertEquals(Set.of(List.of(0, 6, 3), List.of(0, 6, 6), List.of(14, 7, 6)), new HashSet<>(game.oreBlocks()));
		assertTrue(game.hud().containsAll(List.of("Lava nearby", "Hostile mob nearby", "Deep hole ahead")));
	}

	@Test
	void overlayOutlinesOresAndCrossesMarkers() throws Exception {
		Game game = Game.start(this.dir, PIT_AND_ORE);
		game.tick(8);
		List<class_4588.Vertex> ore = game.lines(Game.ORE);
		// One box around the ore at (2, 11, 0), with each face 0.002 outside the block, as the
		// 1.998 and 3.002 checks show.
		assertEquals(24, ore.size());
		for (class_4588.Vertex vertex : ore) {
			Vector3f pos = game.absolute(vertex);
			assertTrue(near(pos.x, 1.998) || near(pos.x, 3.002), "x " + pos.x);
			assertTrue(near(pos.y, 10.998) || near(pos.y, 12.002), "y " + pos.y);
			assertTrue(near(pos.z, -0.002) || near(pos.z, 1.002), "z " + pos.z);
			// The alpha is the default opacity 0.95 times a fade factor, which is 0.32 in this
			// frame.
			assertEquals(0.95F * 0.32F, vertex.a, 1e-4);
		}
		// Six vertices make one cross of three lines.
		assertEquals(6, game.lines(Game.CAVE).size());
		// The dark crosses come in two sizes, with half-lengths 0.25 and 0.45.
		assertEquals(Set.of(0.25F, 0.45F), halfLengths(game.lines(Game.DARK)));
		game.tick(1);
		// One frame later the factor has risen by 0.16, to 0.48.
		assertEquals(0.95F * 0.48F, game.lines(Game.ORE).get(0).a, 1e-4);

		// In third person the lines are drawn from the camera behind the player, and stay on the ore.
		game.client.field_1773.method_19418().offset = new class_243(0, 1, 4);
		game.tick(1);
		// absolute adds the moved camera back, so the box still maps to the same block.
		assertEquals(List.of(List.of(2, 11, 0)), game.oreBlocks());
	}

	@Test
	void hudListsCountsAndAlertsAtItsPosition() throws Exception {
		Game game = Game.sample(this.dir);
		game.tick(8);
		List<class_332.DrawnText> texts = game.client.hudFrame.texts;
		assertEquals(List.of("Visible ores: 3", "Cave markers: 21", "Dark zones: 32", "Lava nearby", "Hostile mob nearby", "Deep hole ahead"), game.hud().subList(1, 7));
		// Spacing read from the y values: 12 after the first line, 10 between counts, 14 before
		// the alerts, and 10 between alerts.
		assertEquals(List.of(8, 20, 30, 40, 54, 64, 74), texts.stream().map(class_332.DrawnText::y).toList());
		for (class_332.DrawnText text : texts) {
			assertEquals(8, text.x());
			// Takes the top byte of the colour, so each line must be drawn fully opaque.
			assertEquals(0xFF, text.color() >>> 24, text.text());
		}
	}

	@Test
	void fullbrightKeyHoldsGammaAndPutsItBack() throws Exception {
		Game game = Game.sample(this.dir);
		class_7172<Double> gamma = game.client.field_1690.method_42473();
		// The player's gamma before fullbright, which turning it off must restore.
		gamma.method_41748(0.7);
		game.client.keyPress(71);
		game.tick(1);
		assertEquals(1.0, gamma.method_41753());
		assertTrue(game.config().get("fullbrightEnabled").getAsBoolean());
		// A change made while fullbright is on is overwritten on the next tick.
		gamma.method_41748(0.3);
		game.tick(1);
		assertEquals(1.0, gamma.method_41753());

		game.client.keyPress(71);
		game.tick(1);
		// Restores the value held when fullbright was turned on, not the 0.3 set later.
		assertEquals(0.7, gamma.method_41753());
		assertFalse(game.config().get("fullbrightEnabled").getAsBoolean());

		// The next time it is the gamma the player has then.
		gamma.method_41748(0.2);
		game.client.keyPress(71);
		game.tick(1);
		game.client.keyPress(71);
		game.tick(1);
		assertEquals(0.2, gamma.method_41753());
	}

	@Test
	void menuKeyOpensSettingsOverTheGame() throws Exception {
		Game game = Game.sample(this.dir);
		// Two presses in one tick: the second settings screen opens over the first, its parent.
		game.client.keyPress(344);
		game.openSettings();
		class_437 second = game.client.field_1755;
		assertInstanceOf(ConfigScreen.class, second);
		// Key 256 closes the top screen and shows its parent. A second press leaves no screen
		// open.
		game.client.keyPress(256);
		assertInstanceOf(ConfigScreen.class, game.client.field_1755);
		assertNotSame(second, game.client.field_1755);
		game.client.keyPress(256);
		assertNull(game.client.field_1755);
	}

	@Test
	void settingsScreenTogglesSavesAndReturns() throws Exception {
		Game game = Game.sample(this.dir);
		game.openSettings();
		assertEquals(List.of("Visible Ores: ON", "Cave Indicators: ON", "Dark Zones: ON", "Danger Alerts: ON", "Fullbright: OFF", "High FPS Scan: ON",
			"Highlight Opacity: 95%", "Bold Outlines: OFF", "Edit HUD Position", "Done"), game.client.field_1755.buttons.stream().map(button -> button.method_25369().getString()).toList());
		// The text from field_22785 is among the texts the screen drew.
		assertTrue(Game.texts(game.client.screenFrame).contains(game.client.field_1755.field_22785.getString()));
		game.press("Visible Ores");
		assertEquals("Visible Ores: OFF", game.button("Visible Ores").method_25369().getString());
		assertFalse(game.config().get("visibleOresEnabled").getAsBoolean());

		// Changed in memory only, so the file still holds 8.
		SoldeZaClient.config().hudX = 40;
		// Closing with key 256 does not save, so the file keeps 8. Done, below, saves and writes
		// 40.
		game.client.keyPress(256);
		assertNull(game.client.field_1755);
		assertEquals(8, game.config().get("hudX").getAsInt());
		game.openSettings();
		game.press("Done");
		assertNull(game.client.field_1755);
		assertEquals(40, game.config().get("hudX").getAsInt());
	}

	@Test
	void hudPositionScreenDragsResetsAndReturns() throws Exception {
		Game game = Game.sample(this.dir);
		game.openSettings();
		game.press("Edit HUD Position");
		game.tick(1);
		assertInstanceOf(HudLayoutScreen.class, game.client.field_1755);
		// The preview sits at the default 8, 8 and is 118 by 58, so its far corner is 126, 66.
		assertTrue(game.client.screenFrame.outlines.contains(new class_332.DrawnRect(8, 8, 126, 66, 0xFF33FFF2)));
		assertTrue(Game.texts(game.client.screenFrame).contains("Drag the preview to move the HUD overlay."));

		// Dragging from (20, 20) to (100, 60) moves it by (80, 40): 8 + 80 = 88 and 8 + 40 = 48.
		game.client.drag(20, 20, 100, 60);
		assertEquals(88, game.config().get("hudX").getAsInt());
		assertEquals(48, game.config().get("hudY").getAsInt());
		game.tick(1);
		assertTrue(game.client.screenFrame.outlines.contains(new class_332.DrawnRect(88, 48, 206, 106, 0xFF33FFF2)));
		// The HUD itself is drawn at the new x.
		assertEquals(88, game.client.hudFrame.texts.get(0).x());

		// Reset, with the mouse moved before the button is let go.
		class_4185 reset = game.button("Reset Position");
		// Pressed on Reset and released away from it: the position still resets, and the HUD is
		// not dragged.
		game.client.drag(reset.x + 10, reset.y + 10, 300, 100);
		assertEquals(8, game.config().get("hudX").getAsInt());
		assertEquals(8, SoldeZaClient.config().hudX);
		assertEquals(8, game.config().get("hudY").getAsInt());
		game.press("Done");
		// Done returns to the settings screen that opened this one.
		assertInstanceOf(ConfigScreen.class, game.client.field_1755);
	}

	static boolean near(float value, double expected) {
		return Math.abs(value - expected) < 1e-4;
	}

	/** Half the length of each line of the crosses, rounded to 0.01. */
	static Set<Float> halfLengths(List<class_4588.Vertex> vertices) {
		Set<Float> lengths = new HashSet<>();
		for (int i = 0; i < vertices.size(); i += 2) {
			// Each pair of vertices is one line. The distance × 50 is rounded, then divided by
			// 100, giving half the length to 0.01: a line of 0.9 gives 45, so 0.45.
			lengths.add(Math.round(vertices.get(i).pos.distance(vertices.get(i + 1).pos) * 50) / 100.0F);
		}
		return lengths;
	}
}
