/*
 * Draws the WorldScanner results in two places: renderWorld outlines ore positions with boxes and
 * marks cave and dark-zone points with crosses, and renderHud writes counts and alert lines at a
 * configured screen position. Each marker kind keeps a map from block position to a fade level. On
 * every renderWorld call all levels drop by FADE_STEP, markers still reported rise by twice that,
 * and markers that vanished keep being drawn until their level reaches zero. The line layer is
 * found or built once by reflection at class initialisation, and initialisation fails with
 * IllegalStateException if neither works.
 */
package com.soldeza.client.render;

import com.soldeza.client.config.ModConfigManager;
import com.soldeza.client.data.AlertState;
import com.soldeza.client.data.CaveIndicator;
import com.soldeza.client.data.DarkZone;
import com.soldeza.client.data.OreHighlight;
import com.soldeza.client.scan.WorldScanner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class ModHudRenderer {
    /**
     * Example: a new marker goes 0.32, 0.48, 0.64, 0.80, 0.96, then 1.0 (capped); once gone it
     * drops by 0.16 per call and is removed when it reaches zero, about seven calls from 1.0.
     */
    private static final float FADE_STEP = 0.16f;
    /**
     * Built during class initialisation, so a failure here surfaces as an initialisation error on
     * first use of ModHudRenderer.
     */
    private static final class_1921 LINE_LAYER = createLineLayer();

    private final ModConfigManager configManager;
    private final WorldScanner scanner;
    /**
     * Fade level per position, between just above zero and 1.0; entries are removed rather than
     * kept at zero.
     */
    private final Map<class_2338, Float> oreFades = new HashMap<>();
    private final Map<class_2338, Float> caveFades = new HashMap<>();
    private final Map<class_2338, Float> darkZoneFades = new HashMap<>();

    public ModHudRenderer(ModConfigManager configManager, WorldScanner scanner) {
        this.configManager = configManager;
        this.scanner = scanner;
    }

    public void renderWorld(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        class_4184 camera = client.field_1773.method_19418();
        class_4597 consumers = context.consumers();
        // Returning here skips fadeOut too, so fade levels freeze rather than decay while any of
        // these is missing.
        if (player == null || camera == null || consumers == null) {
            return;
        }

        class_243 cameraPos = camera.method_19326();
        Matrix4f matrix = context.matrices().method_23760().method_23761();
        // highlightOpacity is a percentage: method_15340 is given bounds 0 and 100 and the result
        // divided by 100, so 40 gives 0.4.
        float opacity = class_3532.method_15340(configManager.getConfig().highlightOpacity, 0, 100) / 100.0F;
        boolean bold = configManager.getConfig().boldOutlines;

        // Nothing is drawn at zero opacity, but fades still decay so markers do not reappear at
        // stale levels when opacity returns.
        if (opacity <= 0.0F) {
            fadeOut(oreFades);
            fadeOut(caveFades);
            fadeOut(darkZoneFades);
            return;
        }

        // A disabled category passes an empty list, so its markers fade out over several calls
        // instead of vanishing at once.
        renderOres(configManager.getConfig().visibleOresEnabled ? scanner.getOres() : List.of(), consumers.method_73477(LINE_LAYER), matrix, cameraPos, opacity, bold);
        renderIndicators(configManager.getConfig().caveIndicatorsEnabled ? scanner.getCaves() : List.of(), consumers.method_73477(LINE_LAYER), matrix, cameraPos, ColorPalette.CAVE, opacity, bold);
        renderDarkZones(configManager.getConfig().darkZonesEnabled ? scanner.getDarkZones() : List.of(), consumers.method_73477(LINE_LAYER), matrix, cameraPos, opacity, bold);
    }

    public void renderHud(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        if (client.field_1724 == null) {
            return;
        }

        int x = configManager.getConfig().hudX;
        int y = configManager.getConfig().hudY;

        // Lines stack down from hudX, hudY: 12 pixels after the title, 10 between counts, 14
        // before alerts and 10 per alert; only true alerts are drawn, so the block shrinks when
        // none apply.
        context.method_27535(textRenderer, class_2561.method_43470("XRay Vision+"), x, y, 0xFFFFFFFF);
        y += 12;
        // Palette colours carry no alpha, so 0xFF000000 is ORed in for full opacity; ORE becomes
        // 0xFF33FFF2.
        context.method_27535(textRenderer, class_2561.method_43470("Visible ores: " + scanner.getOres().size()), x, y, 0xFF000000 | ColorPalette.ORE);
        y += 10;
        context.method_27535(textRenderer, class_2561.method_43470("Cave markers: " + scanner.getCaves().size()), x, y, 0xFF000000 | ColorPalette.CAVE);
        y += 10;
        context.method_27535(textRenderer, class_2561.method_43470("Dark zones: " + scanner.getDarkZones().size()), x, y, 0xFF000000 | ColorPalette.DARK);
        y += 14;

        AlertState alerts = scanner.getAlerts();
        if (alerts.lavaNearby()) {
            context.method_27535(textRenderer, class_2561.method_43470("Lava nearby"), x, y, 0xFF000000 | ColorPalette.LAVA);
            y += 10;
        }
        if (alerts.hostileNearby()) {
            context.method_27535(textRenderer, class_2561.method_43470("Hostile mob nearby"), x, y, 0xFF000000 | ColorPalette.HOSTILE);
            y += 10;
        }
        if (alerts.deepHoleNearby()) {
            context.method_27535(textRenderer, class_2561.method_43470("Deep hole ahead"), x, y, 0xFF000000 | ColorPalette.HOLE);
        }
    }

    private void renderOres(List<OreHighlight> ores, class_4588 consumer, Matrix4f matrix, class_243 cameraPos, float opacity, boolean bold) {
        // Decaying first and raising afterwards gives a reported ore a net gain of 0.16 per call
        // and an unreported one a net loss of 0.16.
        fadeOut(oreFades);
        for (OreHighlight ore : ores) {
            float fade = fadeIn(oreFades, ore.pos());
            // The box gets the negated camera coordinates and a 0.002 value, the same treatment
            // the lingering loop below gives its boxes.
            class_238 box = new class_238(ore.pos()).method_989(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350).method_1014(0.002);
            drawBox(consumer, matrix, box, ColorPalette.ORE, opacity * fade, bold);
        }
        // Positions no longer reported still have a level after fadeOut and are drawn at it;
        // containsOre scans the whole list, so cost grows with entries times ores.
        for (Map.Entry<class_2338, Float> entry : oreFades.entrySet()) {
            if (containsOre(ores, entry.getKey())) {
                continue;
            }
            class_238 box = new class_238(entry.getKey()).method_989(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350).method_1014(0.002);
            drawBox(consumer, matrix, box, ColorPalette.ORE, opacity * entry.getValue(), bold);
        }
    }

    private void renderIndicators(List<CaveIndicator> caves, class_4588 consumer, Matrix4f matrix, class_243 cameraPos, int color, float opacity, boolean bold) {
        fadeOut(caveFades);
        for (CaveIndicator cave : caves) {
            // Fades are keyed by anchor but the cross is drawn at center; lingering crosses are
            // placed from the anchor via method_24953, so a vanished marker can be drawn at a
            // different point than while it was reported.
            float fade = fadeIn(caveFades, cave.anchor());
            class_243 point = cave.center().method_1020(cameraPos);
            drawCross(consumer, matrix, point, 0.35F, color, opacity * fade, bold);
        }
        for (Map.Entry<class_2338, Float> entry : caveFades.entrySet()) {
            if (containsCave(caves, entry.getKey())) {
                continue;
            }
            class_243 point = class_243.method_24953(entry.getKey()).method_1020(cameraPos);
            drawCross(consumer, matrix, point, 0.35F, color, opacity * entry.getValue(), bold);
        }
    }

    private void renderDarkZones(List<DarkZone> zones, class_4588 consumer, Matrix4f matrix, class_243 cameraPos, float opacity, boolean bold) {
        fadeOut(darkZoneFades);
        for (DarkZone zone : zones) {
            float fade = fadeIn(darkZoneFades, zone.anchor());
            class_243 point = zone.center().method_1020(cameraPos);
            // Zones with dangerousDrop get a 0.45 cross instead of 0.25; lingering zones always
            // use 0.25 because the flag is no longer known.
            drawCross(consumer, matrix, point, zone.dangerousDrop() ? 0.45F : 0.25F, ColorPalette.DARK, opacity * fade, bold);
        }
        for (Map.Entry<class_2338, Float> entry : darkZoneFades.entrySet()) {
            if (containsDarkZone(zones, entry.getKey())) {
                continue;
            }
            class_243 point = class_243.method_24953(entry.getKey()).method_1020(cameraPos);
            drawCross(consumer, matrix, point, 0.25F, ColorPalette.DARK, opacity * entry.getValue(), bold);
        }
    }

    /**
     * Splits 0xRRGGBB into 0–1 floats: ORE 0x33FFF2 gives r 51/255 ≈ 0.2, g 1.0, b 242/255 ≈ 0.95.
     * With bold, a second box built by method_1014(0.008) is drawn at the same colour and alpha.
     */
    private void drawBox(class_4588 consumer, Matrix4f matrix, class_238 box, int color, float alpha, boolean bold) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        RenderHelper.box(consumer, matrix, box, r, g, b, alpha);
        if (bold) {
            RenderHelper.box(consumer, matrix, box.method_1014(0.008), r, g, b, alpha);
        }
    }

    private void drawCross(class_4588 consumer, Matrix4f matrix, class_243 point, float scale, int color, float alpha, boolean bold) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        RenderHelper.cross(consumer, matrix, point, scale, r, g, b, alpha);
        // Bold adds a second cross with scale 0.04 above the first.
        if (bold) {
            RenderHelper.cross(consumer, matrix, point, scale + 0.04F, r, g, b, alpha);
        }
    }

    /**
     * Removes through the iterator so entries can be dropped mid-iteration without
     * ConcurrentModificationException; e.g. 0.10 becomes −0.06 and is removed.
     */
    private static void fadeOut(Map<class_2338, Float> fades) {
        Iterator<Map.Entry<class_2338, Float>> iterator = fades.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_2338, Float> entry = iterator.next();
            float next = entry.getValue() - FADE_STEP;
            if (next <= 0.0F) {
                iterator.remove();
            } else {
                entry.setValue(next);
            }
        }
    }

    /**
     * Adds twice FADE_STEP to the stored level, or to 0 if absent, capped at 1.0: 0.96 + 0.32
     * gives 1.0. Callers run fadeOut on the same map first.
     */
    private static float fadeIn(Map<class_2338, Float> fades, class_2338 pos) {
        float next = Math.min(1.0F, fades.getOrDefault(pos, 0.0F) + FADE_STEP * 2.0F);
        fades.put(pos, next);
        return next;
    }

    /**
     * Linear scan with equals; stops at the first match.
     */
    private static boolean containsOre(List<OreHighlight> ores, class_2338 pos) {
        for (OreHighlight ore : ores) {
            if (ore.pos().equals(pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsCave(List<CaveIndicator> caves, class_2338 pos) {
        for (CaveIndicator cave : caves) {
            if (cave.anchor().equals(pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsDarkZone(List<DarkZone> zones, class_2338 pos) {
        for (DarkZone zone : zones) {
            if (zone.anchor().equals(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers an existing layer; otherwise builds a setup object and calls the first static
     * factory taking a String and that setup that returns class_1921, naming the layer
     * soldeza_lines.
     */
    private static class_1921 createLineLayer() {
        class_1921 existing = findExistingLineLayer();
        if (existing != null) {
            return existing;
        }

        Object setup = createRenderSetup();
        if (setup == null) {
            throw new IllegalStateException("Unable to create XRay Vision+ line render setup");
        }

        for (Method method : class_1921.class.getDeclaredMethods()) {
            // The second parameter is checked with isInstance because the setup's type is only
            // known at runtime. getDeclaredMethods returns no fixed order, so with several
            // matching factories which one is used is not fixed.
            if (!Modifier.isStatic(method.getModifiers())
                    || method.getReturnType() != class_1921.class
                    || method.getParameterCount() != 2
                    || method.getParameterTypes()[0] != String.class
                    || !method.getParameterTypes()[1].isInstance(setup)) {
                continue;
            }

            try {
                method.setAccessible(true);
                return (class_1921) method.invoke(null, "soldeza_lines", setup);
            } catch (ReflectiveOperationException ignored) {
                // Try the next compatible factory method.
            }
        }

        throw new IllegalStateException("Unable to create XRay Vision+ line render layer");
    }

    /**
     * Calls every static no-argument method returning class_1921 until one's result has a toString
     * containing lines; returns null if none does.
     */
    private static class_1921 findExistingLineLayer() {
        for (Method method : class_1921.class.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != 0
                    || method.getReturnType() != class_1921.class) {
                continue;
            }

            try {
                method.setAccessible(true);
                class_1921 layer = (class_1921) method.invoke(null);
                // Locale.ROOT keeps the lowercase conversion independent of the default locale.
                if (layer != null && layer.toString().toLowerCase(Locale.ROOT).contains("lines")) {
                    return layer;
                }
            } catch (ReflectiveOperationException ignored) {
                // Try the next no-arg method.
            }
        }
        return null;
    }

    /**
     * Chains pipeline field, static one-argument factory on the setup class, translucent, then
     * build. The translucent call's return is discarded and build is called on the same builder.
     * Any reflective failure yields null, which createLineLayer turns into IllegalStateException.
     */
    private static Object createRenderSetup() {
        try {
            // Each lookup tries the readable name first, then the alternate one.
            Class<?> pipelines = firstClass("net.minecraft.client.gl.RenderPipelines", "net.minecraft.class_10799");
            Class<?> setup = firstClass("net.minecraft.client.render.RenderSetup", "net.minecraft.class_12247");
            Object pipeline = firstStaticField(pipelines, "LINES", "field_56833");
            Object builder = invokeStaticOneArg(setup, pipeline);
            invokeNamedNoArg(builder, "translucent", "method_75937");
            return invokeNamedNoArg(builder, "build", "method_75938");
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    /**
     * Returns the first class that loads; if none does, rethrows the last ClassNotFoundException.
     */
    private static Class<?> firstClass(String... names) throws ClassNotFoundException {
        ClassNotFoundException last = null;
        for (String name : names) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException exception) {
                last = exception;
            }
        }
        throw last;
    }

    /**
     * getField sees only public fields and get(null) reads a static value; errors other than
     * NoSuchFieldException propagate to the caller.
     */
    private static Object firstStaticField(Class<?> owner, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            try {
                Field field = owner.getField(name);
                return field.get(null);
            } catch (NoSuchFieldException ignored) {
                // Try the next mapping.
            }
        }
        throw new NoSuchFieldException(owner.getName());
    }

    /**
     * Invokes the first static one-parameter method, in getDeclaredMethods order, whose parameter
     * type accepts arg; that order is not fixed.
     */
    private static Object invokeStaticOneArg(Class<?> owner, Object arg) throws ReflectiveOperationException {
        for (Method method : owner.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(arg)) {
                method.setAccessible(true);
                return method.invoke(null, arg);
            }
        }
        throw new NoSuchMethodException(owner.getName());
    }

    /**
     * Looks only at methods declared by the target's runtime class, not inherited ones, trying
     * named before intermediary.
     */
    private static Object invokeNamedNoArg(Object target, String named, String intermediary) throws ReflectiveOperationException {
        for (String name : List.of(named, intermediary)) {
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    return method.invoke(target);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName());
    }
}
