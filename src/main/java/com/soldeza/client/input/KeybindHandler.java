/*
 * Registers two key bindings in a mod-specific category and listens for the end-of-client-tick
 * event, where one key flips the config's fullbrightEnabled flag and saves it and the other opens
 * ConfigScreen. After handling key input, each tick also runs applyFullbright. While the flag is
 * set, applyFullbright forces the option reached through field_1690.method_42473() to 1.0. Before
 * doing so it remembers the option's earlier value, once. When the flag is cleared, it writes that
 * value back once. rememberedGamma is static state shared across ticks, and register must run
 * before any of this happens.
 */
package com.soldeza.client.input;

import com.soldeza.SoldeZaClient;
import com.soldeza.client.config.ModConfigManager;
import com.soldeza.client.gui.ConfigScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public final class KeybindHandler {
    /**
     * Value written while fullbright is on; it is compared with != so the option is only written
     * when it differs.
     */
    private static final double FULLBRIGHT_GAMMA = 1.0;

    private static class_304 fullbrightKey;
    private static class_304 menuKey;
    /**
     * Value the option held before fullbright took over; null means nothing is remembered, so the
     * value is captured once per on-period and cleared after it is restored.
     */
    private static Double rememberedGamma;

    private KeybindHandler() {
    }

    /**
     * Calling this again would register a second tick listener alongside the first.
     */
    public static void register(ModConfigManager configManager) {
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655(SoldeZaClient.MOD_ID, "controls"));
        // 71 = G, 344 = right shift
        fullbrightKey = KeyBindingHelper.registerKeyBinding(new class_304("key.soldeza.fullbright", class_3675.class_307.field_1668, 71, category));
        menuKey = KeyBindingHelper.registerKeyBinding(new class_304("key.soldeza.menu", class_3675.class_307.field_1668, 344, category));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops until method_1436 returns false, so each true result is handled; every one
            // toggles the flag and saves, so two in one tick leave the flag unchanged.
            while (fullbrightKey.method_1436()) {
                SoldeZaClient.config().fullbrightEnabled = !SoldeZaClient.config().fullbrightEnabled;
                configManager.save();
            }
            while (menuKey.method_1436()) {
                client.method_1507(new ConfigScreen(client.field_1755, configManager));
            }
            // Runs every tick, not only on key presses, so a flag changed by any other path is
            // applied on the next tick and a value changed while fullbright is on is pushed back
            // to 1.0.
            applyFullbright(client);
        });
    }

    private static void applyFullbright(class_310 client) {
        if (client.field_1690 == null) {
            return;
        }

        if (SoldeZaClient.config().fullbrightEnabled) {
            // Captured only on the first enabled tick; capturing later would record 1.0 and lose
            // the earlier value.
            if (rememberedGamma == null) {
                rememberedGamma = client.field_1690.method_42473().method_41753();
            }
            if (client.field_1690.method_42473().method_41753() != FULLBRIGHT_GAMMA) {
                client.field_1690.method_42473().method_41748(FULLBRIGHT_GAMMA);
            }
            return;
        }

        // Example: option at 0.5, flag turned on: 0.5 is remembered and 1.0 written; flag turned
        // off: 0.5 is written back and the memory cleared, so later ticks leave the option alone.
        if (rememberedGamma != null) {
            if (client.field_1690.method_42473().method_41753() != rememberedGamma) {
                client.field_1690.method_42473().method_41748(rememberedGamma);
            }
            rememberedGamma = null;
        }
    }
}
