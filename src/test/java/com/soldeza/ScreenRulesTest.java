/*
 * Checks the finer rules behind the settings. These are how the opacity button cycles, how a
 * broken config file is replaced, and how the HUD position screen limits and saves a drag.
 */
package com.soldeza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.soldeza.client.config.ModConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules behind the settings file, the settings screen and the HUD position screen. */
class ScreenRulesTest {
	@TempDir
	Path dir;

	@Test
	void opacityStepsByTenAndWraps() throws Exception {
		Game game = Game.sample(this.dir);
		game.openSettings();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			game.press("Highlight Opacity");
			labels.add(game.button("Highlight Opacity").method_25369().getString().replace("Highlight Opacity: ", ""));
		}
		// From the default 95%, the first press gives 0%. It then steps by 10 up to 100%, then
		// gives 0% again.
		assertEquals(List.of("0%", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%", "0%"), labels);
		assertEquals(0, game.config().get("highlightOpacity").getAsInt());
	}

	@Test
	void anEmptyOrMalformedFileGivesTheDefaultsWrittenAgain() throws Exception {
		for (String content : List.of("", "{")) {
			// The directories are file0 and file1, named from the content's length.
			Path gameDir = this.dir.resolve("file" + content.length());
			Game.writeConfig(gameDir, content);
			Game game = Game.sample(gameDir);
			assertEquals(JsonParser.parseString(new Gson().toJson(new ModConfig())), game.config());
		}
	}

	@Test
	void aDragStaysInsideTheFrameAndSavesOnceOnRelease() throws Exception {
		Game game = Game.sample(this.dir);
		game.openSettings();
		game.press("Edit HUD Position");
		class_437 screen = game.client.field_1755;
		screen.method_25402(new class_11909(10, 10, 0), false);
		screen.method_25403(new class_11909(1000, 1000, 0), 990, 990);
		// Nothing is saved while the drag is in progress.
		assertEquals(8, game.config().get("hudX").getAsInt());
		screen.method_25406(new class_11909(1000, 1000, 0));
		// On release the box is kept inside the frame: 427 − 118 − 4 = 305 and 240 − 58 − 36 =
		// 146.
		assertEquals(427 - 118 - 4, game.config().get("hudX").getAsInt());
		assertEquals(240 - 58 - 36, game.config().get("hudY").getAsInt());

		// The drag starts at (20, 20), which misses the box now at 305, so nothing moves.
		game.client.drag(20, 20, 60, 60);
		assertEquals(305, game.config().get("hudX").getAsInt());

		// A position stored outside the window is grabbed where the box is drawn, at 305, 146.
		SoldeZaClient.config().hudX = 1000;
		SoldeZaClient.config().hudY = 1000;
		// The drag grabs the box at (310, 150), inside where it is drawn at 305, 146. Moving by
		// −10 gives 295, 136.
		game.client.drag(310, 150, 300, 140);
		assertEquals(295, game.config().get("hudX").getAsInt());
		assertEquals(136, game.config().get("hudY").getAsInt());
	}
}
