package com.soldeza.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.soldeza.SoldeZaClient;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Owns the one shared ModConfig and keeps it in config/soldeza.json as pretty-printed JSON.
 */
@Environment(EnvType.CLIENT)
public final class ModConfigManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private final Path configPath = FabricLoader.getInstance().getConfigDir().resolve(SoldeZaClient.MOD_ID + ".json");
	private ModConfig config = new ModConfig();

	/**
	 * No file gives the defaults, written out. Keys missing from the file keep ModConfig's
	 * defaults; an empty, unreadable or malformed file gives the defaults and is written again.
	 */
	public ModConfigManager() {
		if (Files.exists(this.configPath)) {
			try (Reader reader = Files.newBufferedReader(this.configPath)) {
				ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
				if (loaded != null) {
					this.config = loaded;
					return;
				}
			} catch (IOException | JsonParseException exception) {
				// Falls through to the defaults, written over the bad file.
			}
		}
		save();
	}

	public ModConfig getConfig() {
		return this.config;
	}

	/**
	 * Writes the whole config. An I/O failure leaves the config in memory as it is.
	 */
	public void save() {
		try {
			Files.createDirectories(this.configPath.getParent());
			try (Writer writer = Files.newBufferedWriter(this.configPath)) {
				GSON.toJson(this.config, writer);
			}
		} catch (IOException ignored) {
			// Kept in memory only until the next save.
		}
	}
}
