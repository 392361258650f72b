/*
 * Checks how the overlay fades, hides and doubles what it draws, using the same Game helpers. Both
 * fade-out tests expect the alpha to fall by 0.16 of the opacity each frame. Zero opacity draws
 * nothing, and bold outlines draw a second, wider copy.
 */
package com.soldeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_4588;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How ModHudRenderer fades, hides and doubles the world overlay. */
class OverlayRulesTest {
	@TempDir
	Path dir;

	@Test
	void anOreGoneFromTheScanIsDrawnSixMoreFramesFading() throws Exception {
		Game game = Game.start(this.dir, JobsTest.PIT_AND_ORE);
		// Sixteen ticks give two scans. The ore block is then turned to stone.
		game.tick(16);
		game.client.field_1687.setBlock(2, 11, 0, class_2246.STONE);
		// Seven ticks reach tick 23, before the next scan, so the ore is still drawn at full
		// opacity.
		game.tick(7);
		assertEquals(0.95F, game.lines(Game.ORE).get(0).a, 1e-4);
		// The scan on tick 24 drops the ore. It then fades by 0.16 per frame and is gone on the
		// seventh frame.
		assertEquals(List.of(0.84F, 0.68F, 0.52F, 0.36F, 0.2F, 0.04F, 0.0F), oreAlphaPerFrame(game, 7));
	}

	@Test
	void aCategorySwitchedOffFadesOut() throws Exception {
		Game game = Game.sample(this.dir);
		game.tick(16);
		game.openSettings();
		// No tick follows the press; the fade shows in the frames that oreAlphaPerFrame runs.
		game.press("Visible Ores");
		assertEquals(List.of(0.84F, 0.68F, 0.52F, 0.36F, 0.2F, 0.04F, 0.0F), oreAlphaPerFrame(game, 7));
		// Only the ores fade; the cave crosses are still drawn.
		assertFalse(game.lines(Game.CAVE).isEmpty());
	}

	@Test
	void opacityZeroDrawsNothing() throws Exception {
		Game.writeConfig(this.dir, "{\"highlightOpacity\": 0}");
		Game game = Game.sample(this.dir);
		game.tick(8);
		assertTrue(game.client.worldFrame.buffers.values().stream().allMatch(buffer -> buffer.vertices.isEmpty()));
	}

	@Test
	void boldDrawsEachOutlineAndCrossTwice() throws Exception {
		Game.writeConfig(this.dir, "{\"boldOutlines\": true}");
		Game game = Game.start(this.dir, JobsTest.PIT_AND_ORE);
		game.tick(8);
		List<class_4588.Vertex> ore = game.lines(Game.ORE);
		// Each box is drawn twice. The second copy, from vertex 24 on, sits 0.01 outside the block
		// instead of 0.002.
		assertEquals(48, ore.size());
		for (class_4588.Vertex vertex : ore.subList(24, 48)) {
			Vector3f pos = game.absolute(vertex);
			assertTrue(JobsTest.near(pos.x, 1.99) || JobsTest.near(pos.x, 3.01), "x " + pos.x);
		}
		assertEquals(Set.of(0.35F, 0.39F), JobsTest.halfLengths(game.lines(Game.CAVE)));
	}

	/** The ores' alpha in each of the next frames divided by 0.95 (the default opacity), 0 where none is drawn. */
	private static List<Float> oreAlphaPerFrame(Game game, int frames) {
		List<Float> alphas = new ArrayList<>();
		for (int i = 0; i < frames; i++) {
			game.tick(1);
			List<class_4588.Vertex> ore = game.lines(Game.ORE);
			// Only the first ore vertex is read, and its alpha is rounded to 0.01.
			alphas.add(ore.isEmpty() ? 0.0F : Math.round(ore.get(0).a / 0.95F * 100) / 100.0F);
		}
		return alphas;
	}
}
