/*
 * Builds the client-side pieces once at startup and hooks them into game events. One config
 * manager is shared by the world scanner, the HUD renderer and the key bindings, and the renderer
 * also reads the scanner. The scanner runs at the end of every client tick. The renderer draws
 * world overlays before translucent geometry and a HUD element after the misc overlays. The static
 * accessors expose the config to code that was not handed the manager.
 */
package com.soldeza;

import com.soldeza.client.config.ModConfig;
import com.soldeza.client.config.ModConfigManager;
import com.soldeza.client.input.KeybindHandler;
import com.soldeza.client.render.ModHudRenderer;
import com.soldeza.client.scan.WorldScanner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class SoldeZaClient implements ClientModInitializer {
	public static final String MOD_ID = "soldeza";

	private static ModConfigManager configManager;
	private static WorldScanner scanner;
	private static ModHudRenderer hudRenderer;

	@Override
	public void onInitializeClient() {
		// Created first because every later line takes it; config() throws a NullPointerException
		// if called before this runs.
		configManager = new ModConfigManager();
		scanner = new WorldScanner(configManager);
		hudRenderer = new ModHudRenderer(configManager, scanner);
		KeybindHandler.register(configManager);

		ClientTickEvents.END_CLIENT_TICK.register(scanner::tick);
		WorldRenderEvents.BEFORE_TRANSLUCENT.register(hudRenderer::renderWorld);
		HudElementRegistry.attachElementAfter(
				VanillaHudElements.MISC_OVERLAYS,
				class_2960.method_60655(MOD_ID, "hud"),
				hudRenderer::renderHud
		);
	}

	public static ModConfig config() {
		return configManager.getConfig();
	}

	public static ModConfigManager configManager() {
		return configManager;
	}
}
