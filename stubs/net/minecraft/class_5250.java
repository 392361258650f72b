// Stand-in for Minecraft's MutableText (class_5250): a literal or translatable part with appended texts.
// Translatable keys are looked up in the game's own entries and in each mod's assets/<id>/lang/en_us.json.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Unlike the game, which resolves keys through the selected language from loaded resource packs,
 * getString here always uses English: one fixed game entry plus each mod's en_us.json, read once
 * on first use and kept.
 */
public class class_5250 implements class_2561 {
	/** The game's own language entries that the mod uses. */
	private static final Map<String, String> GAME_LANGUAGE = Map.of("gui.done", "Done");
	private static Map<String, String> language;

	private final String content;
	private final boolean translatable;
	private final List<class_2561> siblings = new ArrayList<>();

	class_5250(String content, boolean translatable) {
		this.content = content;
		this.translatable = translatable;
	}

	public class_5250 method_27693(String literal) {
		return method_10852(class_2561.method_43470(literal));
	}

	public class_5250 method_10852(class_2561 text) {
		this.siblings.add(text);
		return this;
	}

	@Override
	public String getString() {
		StringBuilder builder = new StringBuilder(this.translatable ? language().getOrDefault(this.content, this.content) : this.content);
		for (class_2561 sibling : this.siblings) {
			builder.append(sibling.getString());
		}
		return builder.toString();
	}

	private static synchronized Map<String, String> language() {
		if (language == null) {
			Map<String, String> entries = new HashMap<>(GAME_LANGUAGE);
			for (String modId : FabricLoader.getInstance().modIds()) {
				try (InputStream in = class_5250.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
					if (in != null) {
						entries.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType()));
					}
				} catch (IOException exception) {
					throw new UncheckedIOException(exception);
				}
			}
			language = entries;
		}
		return language;
	}
}
