// Stand-in for Fabric Loader: the game directory's config folder, and the start of every mod on the classpath
// through its fabric.mod.json client entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private Path gameDir = Path.of(".");
	private final List<String> modIds = new ArrayList<>();

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Fabric Loader creates the config folder when it is missing; this stub only resolves the path
	 * and creates nothing.
	 */
	public Path getConfigDir() {
		return this.gameDir.resolve("config");
	}

	public List<String> modIds() {
		return Collections.unmodifiableList(this.modIds);
	}

	/** Reads each fabric.mod.json on the classpath and calls its client entrypoints once. */
	public void startClient(Path gameDir) throws IOException, ReflectiveOperationException {
		this.gameDir = gameDir;
		this.modIds.clear();
		List<String> entrypoints = new ArrayList<>();
		ClassLoader loader = FabricLoader.class.getClassLoader();
		for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
			try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
				this.modIds.add(mod.get("id").getAsString());
				JsonObject points = mod.getAsJsonObject("entrypoints");
				if (points != null && points.has("client")) {
					points.getAsJsonArray("client").forEach(entry -> entrypoints.add(entry.getAsString()));
				}
			}
		}
		// Only client entrypoints run here; the real loader runs main ones first.
		for (String className : entrypoints) {
			((ClientModInitializer) Class.forName(className, true, loader).getDeclaredConstructor().newInstance()).onInitializeClient();
		}
	}
}
