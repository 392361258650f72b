/*
 * Checks the scan rules one at a time, each on a small world written for that test, by reading the
 * counts and alerts on the HUD or the ore boxes. Worlds are text: a "y N" line starts a layer,
 * each row below it is one z and each character one x. The ore at (2, 11, 0) in PIT_AND_ORE bears
 * this out. Games that run side by side get their own subdirectories, so their config files stay
 * apart.
 */
package com.soldeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules WorldScanner and ScanUtils apply, each on a small world made for it. */
class ScanRulesTest {
	/** Eleven ores, one of each tag and block, in the far wall of a room; a twelfth above its ceiling. */
	static final String EVERY_ORE = """
		y 1
		.....P.....
		...........
		...........
		...........
		...........
		...........
		###########
		y 2
		...........
		...........
		...........
		...........
		...........
		...........
		codegilrqna
		y 4
		###########
		###########
		#####d#####
		""";

	@TempDir
	Path dir;

	@Test
	void everyOreCountsButNotBehindRock() throws Exception {
		// The ore above the ceiling at y 4 is not seen, so the count is 11, not 12.
		Game game = Game.start(this.dir, EVERY_ORE);
		game.tick(8);
		assertTrue(game.hud().contains("Visible ores: 11"), game.hud().toString());
	}

	@Test
	void caveMarkerNeedsThreeOpenNeighbours() throws Exception {
		// At eye level a corridor; only the block above the player's feet has three open sides.
		Game game = Game.start(this.dir, "y 0\n#####\ny 1\n##P##\ny 2\n.....\n");
		game.tick(8);
		assertTrue(game.hud().contains("Cave markers: 1"), game.hud().toString());
	}

	@Test
	void darkZoneOnlyAtLightThreeOrLess() throws Exception {
		// A torch (14) at the corridor's west end: light 3 or less from eleven blocks on.
		Game game = Game.start(this.dir, "y 1\n#######P########\ny 2\nt...............\n");
		// Light drops by one per block from the torch's 14, so it is 3 at x 11. Blocks x 11 to 15
		// give five.
		game.tick(8);
		assertTrue(game.hud().contains("Dark zones: 5"), game.hud().toString());
	}

	@Test
	void dangerousDropAtSixOpenBlocksNotFive() throws Exception {
		// Separate directories, so each game gets its own config.
		Game six = Game.start(this.dir.resolve("six"), pit(6));
		six.tick(8);
		assertTrue(six.hud().contains("Deep hole ahead"));

		Game five = Game.start(this.dir.resolve("five"), pit(5));
		five.tick(8);
		assertFalse(five.hud().contains("Deep hole ahead"));
	}

	@Test
	void lavaAndLiveHostileOnlyInSight() throws Exception {
		Game open = Game.start(this.dir.resolve("open"), "y 1\nZ..P..L\ny 2\n.......\n");
		open.tick(8);
		assertTrue(open.hud().containsAll(List.of("Lava nearby", "Hostile mob nearby")));
		// Killing the first entity, followed by one more scan, clears the alert.
		open.client.field_1687.entities.get(0).kill();
		open.tick(8);
		assertFalse(open.hud().contains("Hostile mob nearby"));

		// Walls between the player and each end hide both the lava and the mob.
		Game walled = Game.start(this.dir.resolve("walled"), "y 1\nZ#.P.#L\ny 2\n.#...#.\n");
		walled.tick(8);
		assertFalse(walled.hud().contains("Lava nearby"));
		assertFalse(walled.hud().contains("Hostile mob nearby"));
	}

	@Test
	void scansEveryEighthTickOrEverySecondWithoutOptimizedScan() throws Exception {
		Game optimized = Game.start(this.dir.resolve("optimized"), EVERY_ORE);
		// No scan has run by tick 7; tick 8 runs the first.
		optimized.tick(7);
		assertTrue(optimized.hud().contains("Visible ores: 0"));
		optimized.tick(1);
		assertTrue(optimized.hud().contains("Visible ores: 11"));

		Game.writeConfig(this.dir.resolve("fast"), "{\"optimizedScanEnabled\": false}");
		Game fast = Game.start(this.dir.resolve("fast"), EVERY_ORE);
		// With optimizedScanEnabled false, the scan has already run by tick 2.
		fast.tick(1);
		assertTrue(fast.hud().contains("Visible ores: 0"));
		fast.tick(1);
		assertTrue(fast.hud().contains("Visible ores: 11"));
	}

	@Test
	void listsAreNearestFirstAndCapped() throws Exception {
		List<List<Integer>> all = coalRoom("all", 1000).oreBlocks();
		Game capped = coalRoom("capped", 0);
		List<List<Integer>> kept = capped.oreBlocks();
		// With maxVisibleHighlights 0, the lists hold 16, 10 and 12 entries.
		assertEquals(List.of("Visible ores: 16", "Cave markers: 10", "Dark zones: 12"), capped.hud().subList(1, 4));
		// Nearest first: no ore outside the capped list may be closer to the feet than the
		// farthest one kept.
		double farthestKept = kept.stream().mapToDouble(ScanRulesTest::distanceToFeet).max().orElseThrow();
		for (List<Integer> ore : all) {
			assertTrue(kept.contains(ore) || distanceToFeet(ore) >= farthestKept, ore.toString());
		}
		// A cap of 60 keeps 60 ores, but 20 markers and 30 dark zones.
		assertEquals(List.of("Visible ores: 60", "Cave markers: 20", "Dark zones: 30"), coalRoom("sixty", 60).hud().subList(1, 4));
	}

	@Test
	void everythingEmptiesWithoutAWorld() throws Exception {
		Game game = Game.sample(this.dir);
		game.tick(8);
		// With no world, the next tick empties every list and drops every alert.
		game.client.field_1687 = null;
		game.tick(1);
		assertEquals(List.of("Visible ores: 0", "Cave markers: 0", "Dark zones: 0"), game.hud().subList(1, game.hud().size()));
	}

	/** The player beside a pit whose top is at eye level, open for depth blocks. */
	private static String pit(int depth) {
		StringBuilder world = new StringBuilder("y 0\n##\n");
		// The rows from 12 − depth to 9, plus the open column at y 10 and 11, make depth open
		// blocks: depth 6 gives y 6 to 11.
		for (int y = 12 - depth; y <= 9; y++) {
			world.append("y ").append(y).append("\n#.\n");
		}
		return world.append("y 10\nP.\ny 11\n..\n").toString();
	}

	/** A room two blocks high, walled, floored and roofed with coal ore. */
	private Game coalRoom(String name, int maxVisibleHighlights) throws Exception {
		String rim = "ccccccccccccc\n";
		String inside = "c...........c\n";
		String feet = rim + inside.repeat(2) + "c.....P.....c\n" + inside.repeat(3) + rim;
		// Floor at y 0, open room at y 1 and 2, roof at y 3. The player's feet are at (6, 1, 3).
		String world = "y 0\n" + rim.repeat(8) + "y 1\n" + feet + "y 2\n" + rim + inside.repeat(6) + rim + "y 3\n" + rim.repeat(8);
		Game.writeConfig(this.dir.resolve(name), "{\"maxVisibleHighlights\": " + maxVisibleHighlights + "}");
		Game game = Game.start(this.dir.resolve(name), world);
		game.tick(8);
		return game;
	}

	/**
	 * Squared distance from the player's cell at (6, 1, 3). It is enough for comparing distances
	 * but is not a length.
	 */
	private static double distanceToFeet(List<Integer> pos) {
		double dx = pos.get(0) - 6;
		double dy = pos.get(1) - 1;
		double dz = pos.get(2) - 3;
		return dx * dx + dy * dy + dz * dz;
	}
}
