/*
 * Scans blocks around the player and collects ore positions, open-air positions and dark-air
 * positions, then draws them as outlines in the world and as counts in a HUD. Initialisation loads
 * a JSON config. It then wires up keybinds, an end-of-tick listener, a HUD element and an
 * after-translucent-terrain render listener, each looked up by class name and bridged with a
 * dynamic proxy. Each tick, State handles keys, applies or restores brightness and night vision,
 * and advances a scan that resumes across ticks. Only a finished scan is sorted, capped and
 * published to the renderers. One static State instance is shared by the tick listener, both
 * renderers and both settings screens, and Cache resolves methods, constructors and shapes once.
 */
package com.soldeza.client26;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class SoldeZa26Client implements ClientModInitializer {
   private static final String MOD_ID = "soldeza";
   /**
    * Pretty printing writes the config with indentation and one field per line.
    */
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
   /**
    * Read and written by the tick listener, both renderers and the screens; none of its fields are
    * synchronised.
    */
   private static final State STATE = new State();
   /**
    * Key mappings built by registerKeybinds. They stay null if registration fails, and handleKeys
    * checks for that before polling them.
    */
   private static Object fullbrightKey;
   private static Object menuKey;
   /**
    * Gamma and darkness-effect scale as they were just before fullbright first overrode them. Null
    * means nothing is held, so the next enable captures fresh values.
    */
   private static Double rememberedGamma;
   private static Double rememberedDarknessScale;
   /**
    * True from the first tick that fullbright touches night vision until removeNightVision runs.
    * rememberedNightVisionEffect holds the effect the player had at that moment, or null if there
    * was none.
    */
   private static boolean nightVisionApplied;
   private static Object rememberedNightVisionEffect;

   /**
    * Order matters: the config is loaded before anything reads STATE.config, and the key mappings
    * exist before the first tick polls them. Each register step catches its own reflective
    * failure, so one missing API disables only that feature.
    */
   public void onInitializeClient() {
      STATE.load();
      registerKeybinds();
      registerClientTick();
      registerHudRenderer();
      registerWorldRenderer();
   }

   /**
    * Finds the end-of-tick event and its callback interface by name and implements the interface
    * with a proxy. The proxy forwards any invocation that has at least one argument to STATE.tick,
    * passing the first argument as the client instance.
    */
   private static void registerClientTick() {
      try {
         Class<?> events = Class.forName("net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents");
         Object endTickEvent = events.getField("END_CLIENT_TICK").get(null);
         Class<?> callback = Class.forName("net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents$EndTick");
         Object listener = Proxy.newProxyInstance(callback.getClassLoader(), new Class[]{callback}, (proxy, method, args) -> {
            if (args != null && args.length > 0) {
               STATE.tick(args[0]);
            }

            // Null is the return value for the callback's void method.
            return null;
         });
         registerEvent(endTickEvent, callback, listener);
      } catch (ReflectiveOperationException exception) {
         System.err.println("[XRay Vision+] Failed to register 26.x tick callback: " + exception.getMessage());
      }

   }

   /**
    * Appends a HUD element, identified as soldeza:hud, to the end of the HUD element registry. The
    * proxy passes its first argument, the draw context, to Hud.render.
    */
   private static void registerHudRenderer() {
      try {
         Class<?> registry = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry");
         Class<?> callback = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement");
         Object listener = Proxy.newProxyInstance(callback.getClassLoader(), new Class[]{callback}, (proxy, method, args) -> {
            if (args != null && args.length > 0) {
               Hud.render(args[0], STATE);
            }

            return null;
         });
         Method addLast = registry.getMethod("addLast", Class.forName("net.minecraft.resources.Identifier"), callback);
         // callback.cast checks that the proxy implements the callback type before the reflective
         // call is made.
         addLast.invoke(null, identifier(MOD_ID, "hud"), callback.cast(listener));
      } catch (ReflectiveOperationException exception) {
         System.err.println("[XRay Vision+] Failed to register 26.x HUD callback: " + exception.getMessage());
      }

   }

   /**
    * Hooks the pass that runs after translucent terrain, so the outlines are drawn into the world
    * each frame. The first argument is the render context handed to WorldRender.render.
    */
   private static void registerWorldRenderer() {
      try {
         Class<?> events = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents");
         Object event = events.getField("AFTER_TRANSLUCENT_TERRAIN").get(null);
         Class<?> callback = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents$AfterTranslucentTerrain");
         Object listener = Proxy.newProxyInstance(callback.getClassLoader(), new Class[]{callback}, (proxy, method, args) -> {
            if (args != null && args.length > 0) {
               WorldRender.render(args[0], STATE);
            }

            return null;
         });
         registerEvent(event, callback, listener);
      } catch (ReflectiveOperationException exception) {
         System.err.println("[XRay Vision+] Failed to register 26.x world renderer: " + exception.getMessage());
      }

   }

   /**
    * Creates two key mappings in a mod-specific category, then registers both with Fabric's
    * KeyBindingHelper. If the category register method is missing or rejects the identifier, the
    * vanilla MISC category is used instead. Key code 344 is the same code that handleKeys polls
    * directly as rightShiftDown.
    */
   private static void registerKeybinds() {
      try {
         Object categoryId = identifier(MOD_ID, "controls");
         Class<?> category = Class.forName("net.minecraft.client.KeyMapping$Category");

         Object controls;
         try {
            controls = category.getMethod("register", Class.forName("net.minecraft.resources.Identifier")).invoke(null, categoryId);
         } catch (ReflectiveOperationException | IllegalArgumentException exception) {
            controls = category.getField("MISC").get(null);
         }

         Class<?> keyMapping = Class.forName("net.minecraft.client.KeyMapping");
         Class<?> inputType = Class.forName("com.mojang.blaze3d.platform.InputConstants$Type");
         Object keySym = Enum.valueOf(inputType.asSubclass(Enum.class), "KEYSYM");
         fullbrightKey = keyMapping.getConstructor(String.class, inputType, Integer.TYPE, category).newInstance("key.soldeza.fullbright", keySym, 71, controls);
         menuKey = keyMapping.getConstructor(String.class, inputType, Integer.TYPE, category).newInstance("key.soldeza.menu", keySym, 344, controls);
         Class<?> helper = Class.forName("net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper");
         helper.getMethod("registerKeyBinding", keyMapping).invoke(null, fullbrightKey);
         helper.getMethod("registerKeyBinding", keyMapping).invoke(null, menuKey);
      } catch (ReflectiveOperationException exception) {
         System.err.println("[XRay Vision+] Failed to register 26.x keybinds: " + exception.getMessage());
      }

   }

   /**
    * Calls register(Object) on the event's runtime class. setAccessible lets the call go through
    * even when that runtime class is not public. The listener is cast to the callback type first,
    * so a proxy of the wrong type fails here with ClassCastException.
    */
   private static void registerEvent(Object event, Class<?> callback, Object listener) throws ReflectiveOperationException {
      Method register = event.getClass().getMethod("register", Object.class);
      register.setAccessible(true);
      register.invoke(event, callback.cast(listener));
   }

   /**
    * Builds a namespaced identifier through Identifier.fromNamespaceAndPath; for example,
    * (soldeza, hud) names the HUD element.
    */
   private static Object identifier(String namespace, String path) throws ReflectiveOperationException {
      Class<?> identifier = Class.forName("net.minecraft.resources.Identifier");
      return identifier.getMethod("fromNamespaceAndPath", String.class, String.class).invoke(null, namespace, path);
   }

   /**
    * Persisted settings, written field by field by Gson into soldeza.json. The initialisers serve
    * as defaults for a new or unreadable file. Because the class has a no-argument constructor,
    * Gson also keeps these defaults for keys missing from the file.
    */
   static final class Config {
      boolean visibleOresEnabled = true;
      boolean caveIndicatorsEnabled = true;
      boolean darkZonesEnabled = true;
      boolean alertsEnabled = true;
      boolean fullbrightEnabled = false;
      boolean optimizedScanEnabled = true;
      /**
       * Horizontal reach in blocks. beginScan caps the vertical reach at 16 separately, and
       * normalizeConfig clamps this value to 20 through 28.
       */
      int scanRadius = 24;
      /**
       * Base cap for published ore markers. Cave and dark-zone caps are derived from it in
       * publishScan, each with its own floor.
       */
      int maxVisibleHighlights = 160;
      /**
       * Top-left corner of the HUD text in GUI pixels; HudLayoutScreen is where the player moves
       * it.
       */
      int hudX = 8;
      int hudY = 8;
   }

   /**
    * Draws the published markers as line shapes in the world pass, placed relative to the camera.
    */
   static final class WorldRender {
      private WorldRender() {
      }

      /**
       * Resolves the camera position, buffer source and pose stack, using the client's own buffer
       * source when the context offers none. Marker coordinates are subtracted from the camera
       * position because each shape is drawn at that offset from the pose stack's origin. Any
       * RuntimeException ends this frame's drawing without a message.
       */
      static void render(Object context, SoldeZa26Client.State state) {
         try {
            Object minecraft = SoldeZa26Client.Reflection.staticCall("net.minecraft.client.Minecraft", "getInstance");
            Object gameRenderer = SoldeZa26Client.Reflection.getFieldAny(minecraft, "gameRenderer");
            Object camera = SoldeZa26Client.Reflection.callAny(gameRenderer, List.of("getMainCamera"));
            Object cameraPos = SoldeZa26Client.Reflection.callAny(camera, List.of("position", "getPos"));
            Object consumers = SoldeZa26Client.Reflection.callAny(context, List.of("bufferSource", "consumers"));
            Object matrixStack = SoldeZa26Client.Reflection.callAny(context, List.of("poseStack", "matrixStack"));
            Object renderType = SoldeZa26Client.Cache.LINES_TRANSLUCENT;
            if (consumers == null) {
               consumers = SoldeZa26Client.Reflection.callAny(SoldeZa26Client.Reflection.callAny(minecraft, List.of("renderBuffers")), List.of("bufferSource"));
            }

            // getBuffer runs before the null check. If the render type or buffer source is
            // missing, consumer ends up null and the method returns without drawing.
            Object consumer = SoldeZa26Client.Reflection.callAny(consumers, List.of("getBuffer"), renderType);
            Object blockShape = SoldeZa26Client.Cache.BLOCK_SHAPE;
            if (cameraPos == null || consumer == null || matrixStack == null || blockShape == null) {
               return;
            }

            // Tries accessor methods x and then getX, falling back to fields with those names; if
            // all of them fail, the value is 0.
            double cx = SoldeZa26Client.Reflection.doubleCall(cameraPos, 0.0, "x", "getX");
            double cy = SoldeZa26Client.Reflection.doubleCall(cameraPos, 0.0, "y", "getY");
            double cz = SoldeZa26Client.Reflection.doubleCall(cameraPos, 0.0, "z", "getZ");
            if (state.config.visibleOresEnabled) {
               for(SoldeZa26Client.Marker marker : state.ores) {
                  // Ores get a full unit-block outline with thicker lines than the cave and
                  // dark-zone crosses.
                  renderShape(matrixStack, consumer, blockShape, marker.x - cx, marker.y - cy, marker.z - cz, -13369358, 4.0F);
               }
            }

            if (state.config.caveIndicatorsEnabled) {
               for(SoldeZa26Client.Marker marker : state.caves) {
                  renderCross(matrixStack, consumer, marker, cx, cy, cz, -13107403, SoldeZa26Client.Cache.CAVE_CROSS_SHAPES, 2.5F);
               }
            }

            if (state.config.darkZonesEnabled) {
               for(SoldeZa26Client.Marker marker : state.darkZones) {
                  renderCross(matrixStack, consumer, marker, cx, cy, cz, -23808, SoldeZa26Client.Cache.DARK_CROSS_SHAPES, 2.0F);
               }
            }

            // Flushes the batched lines of this render type at this point in the frame.
            SoldeZa26Client.Reflection.call(consumers, "endBatch", renderType);
         } catch (RuntimeException ignored) {
         }

      }

      /**
       * Draws each of the three cross bars at the same camera-relative offset. Bars that failed to
       * build are null, and renderShape skips them.
       */
      private static void renderCross(Object matrixStack, Object consumer, SoldeZa26Client.Marker marker, double cx, double cy, double cz, int color, Object[] shapes, float lineWidth) {
         double x = marker.x - cx;
         double y = marker.y - cy;
         double z = marker.z - cz;

         for(Object shape : shapes) {
            renderShape(matrixStack, consumer, shape, x, y, z, color, lineWidth);
         }

      }

      /**
       * ShapeRenderer.renderShape is static, so the target is null. If the method was not found,
       * invoke returns null and nothing is drawn.
       */
      private static void renderShape(Object matrixStack, Object consumer, Object shape, double x, double y, double z, int color, float lineWidth) {
         if (shape != null) {
            SoldeZa26Client.invoke(SoldeZa26Client.Cache.RENDER_SHAPE, null, matrixStack, consumer, shape, x, y, z, color, lineWidth);
         }
      }
   }

   /**
    * Lets the player drag a 150 by 70 preview box to place the HUD, storing its top-left corner in
    * the shared config. Positions are clamped to the area above the button strip. The config is
    * saved on release, on reset, on Done and on close.
    */
   static final class HudLayoutScreen extends Screen {
      private static final int PREVIEW_WIDTH = 150;
      private static final int PREVIEW_HEIGHT = 70;
      private final Screen parent;
      private boolean dragging;
      private int dragOffsetX;
      private int dragOffsetY;

      HudLayoutScreen(Screen parent) {
         super(Component.literal("HUD Layout"));
         // The parent screen is shown again when this screen closes.
         this.parent = parent;
      }

      protected void init() {
         // Buttons sit 28 pixels above the bottom edge. drawBounds and clampedY keep the bottom 36
         // pixels free for them.
         int buttonY = this.height - 28;
         this.addRenderableWidget(Button.builder(Component.literal("Reset Position"), (button) -> {
            // These match the Config defaults, so a reset puts the HUD back where a new config has
            // it.
            SoldeZa26Client.STATE.config.hudX = 8;
            SoldeZa26Client.STATE.config.hudY = 8;
            SoldeZa26Client.STATE.save();
         }).bounds(this.width / 2 - 154, buttonY, 146, 20).build());
         this.addRenderableWidget(Button.builder(Component.literal("Done"), (button) -> {
            SoldeZa26Client.STATE.save();
            this.onClose();
         }).bounds(this.width / 2 + 8, buttonY, 146, 20).build());
      }

      @Override
      public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
         // Background first, then text, frame and preview. super comes last so the buttons are
         // drawn over the preview.
         this.extractBackground(context, mouseX, mouseY, deltaTicks);
         context.centeredText(this.font, this.title, this.width / 2, 20, -1);
         context.centeredText(this.font, Component.literal("Drag the preview to move the HUD overlay."), this.width / 2, 36, -4668207);
         this.drawBounds(context);
         this.drawPreview(context);
         super.extractRenderState(context, mouseX, mouseY, deltaTicks);
      }

      @Override
      public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
         // Storing the gap between the cursor and the box's clamped corner stops the box from
         // jumping to the cursor. For example, a box at (40, 30) grabbed at (100, 50) gives
         // offsets of 60 and 20.
         if (event.button() == 0 && this.isInsidePreview(event.x(), event.y())) {
            this.dragging = true;
            this.dragOffsetX = (int)event.x() - this.clampedX(SoldeZa26Client.STATE.config.hudX);
            this.dragOffsetY = (int)event.y() - this.clampedY(SoldeZa26Client.STATE.config.hudY);
            return true;
         } else {
            return super.mouseClicked(event, doubleClick);
         }
      }

      @Override
      public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
         if (this.dragging && event.button() == 0) {
            // The new corner is the cursor position minus the grab offset; movePreview clamps it
            // before storing.
            this.movePreview((int)event.x() - this.dragOffsetX, (int)event.y() - this.dragOffsetY);
            return true;
         } else {
            return super.mouseDragged(event, deltaX, deltaY);
         }
      }

      @Override
      public boolean mouseReleased(MouseButtonEvent event) {
         // The position is persisted only when the drag ends, not on every movement.
         if (event.button() == 0 && this.dragging) {
            this.dragging = false;
            SoldeZa26Client.STATE.save();
            return true;
         } else {
            return super.mouseReleased(event);
         }
      }

      /**
       * Saving here means a close through Escape also keeps the position.
       */
      public void onClose() {
         SoldeZa26Client.STATE.save();
         this.minecraft.setScreen(this.parent);
      }

      /**
       * Frame of the allowed area, inset 4 pixels from the left, top and right edges and 36 from
       * the bottom. These match the bounds that clampedX and clampedY enforce.
       */
      private void drawBounds(GuiGraphicsExtractor context) {
         int left = 4;
         int top = 4;
         int right = this.width - 4;
         int bottom = this.height - 36;
         context.fill(left, top, right, bottom, 1712329754);
         context.outline(left, top, right - left, bottom - top, -12958124);
      }

      private void drawPreview(GuiGraphicsExtractor context) {
         // Uses the clamped corner, so a stored value that lies off-screen after a resize is drawn
         // in bounds. The clamped value is written back only by a drag.
         int x = this.clampedX(SoldeZa26Client.STATE.config.hudX);
         int y = this.clampedY(SoldeZa26Client.STATE.config.hudY);
         context.fill(x, y, x + PREVIEW_WIDTH, y + PREVIEW_HEIGHT, -804120544);
         context.outline(x, y, PREVIEW_WIDTH, PREVIEW_HEIGHT, -13369358);
         context.text(this.font, "XRay Vision+", x + 6, y + 6, -1);
         context.text(this.font, "Visible ores: " + SoldeZa26Client.STATE.ores.size(), x + 6, y + 20, -13369358);
         context.text(this.font, "Cave markers: " + SoldeZa26Client.STATE.caves.size(), x + 6, y + 34, -8650921);
         context.text(this.font, "Dark zones: " + SoldeZa26Client.STATE.darkZones.size(), x + 6, y + 48, -19641);
      }

      private boolean isInsidePreview(double mouseX, double mouseY) {
         int x = this.clampedX(SoldeZa26Client.STATE.config.hudX);
         int y = this.clampedY(SoldeZa26Client.STATE.config.hudY);
         // Tests against the same clamped corner that drawPreview draws, with both edges
         // inclusive.
         return mouseX >= x && mouseX <= x + PREVIEW_WIDTH && mouseY >= y && mouseY <= y + PREVIEW_HEIGHT;
      }

      private void movePreview(int x, int y) {
         SoldeZa26Client.STATE.config.hudX = this.clampedX(x);
         SoldeZa26Client.STATE.config.hudY = this.clampedY(y);
      }

      private int clampedX(int x) {
         // Keeps the left edge between 4 and width - 154. On a 320-wide screen, x = 300 becomes
         // 166. On a screen narrower than 158, Math.max wins and the result is 4.
         return Math.max(4, Math.min(x, this.width - PREVIEW_WIDTH - 4));
      }

      private int clampedY(int y) {
         // Keeps the top edge between 4 and height - 106, leaving room for the preview and the
         // button strip; a 240-high screen allows 4 to 134.
         return Math.max(4, Math.min(y, this.height - PREVIEW_HEIGHT - 36));
      }
   }

   @FunctionalInterface
   interface ValueSetter {
      void set(boolean value);
   }

   @FunctionalInterface
   interface ValueGetter {
      boolean get();
   }

   /**
    * Settings screen with one toggle per feature flag, stacked 28 pixels apart, followed by
    * buttons for the HUD layout screen and Done. Every toggle writes straight into the shared
    * config and saves at once.
    */
   static final class ConfigScreen extends Screen {
      private final Screen parent;

      ConfigScreen(Screen parent) {
         super(Component.literal("XRay Vision+"));
         this.parent = parent;
      }

      protected void init() {
         // Buttons are at most 300 wide and keep at least 24 pixels of margin per side. The column
         // starts 128 pixels above the centre but no higher than y = 38.
         int buttonWidth = Math.min(300, this.width - 48);
         int left = this.width / 2 - buttonWidth / 2;
         int y = Math.max(38, this.height / 2 - 128);
         this.addRenderableWidget(this.toggleButton(left, y, buttonWidth, "Visible Ores", () -> {
            return SoldeZa26Client.STATE.config.visibleOresEnabled;
         }, (value) -> {
            SoldeZa26Client.STATE.config.visibleOresEnabled = value;
         }));
         this.addRenderableWidget(this.toggleButton(left, y + 28, buttonWidth, "Cave Indicators", () -> {
            return SoldeZa26Client.STATE.config.caveIndicatorsEnabled;
         }, (value) -> {
            SoldeZa26Client.STATE.config.caveIndicatorsEnabled = value;
         }));
         this.addRenderableWidget(this.toggleButton(left, y + 56, buttonWidth, "Dark Zones", () -> {
            return SoldeZa26Client.STATE.config.darkZonesEnabled;
         }, (value) -> {
            SoldeZa26Client.STATE.config.darkZonesEnabled = value;
         }));
         this.addRenderableWidget(this.toggleButton(left, y + 84, buttonWidth, "Danger Alerts", () -> {
            return SoldeZa26Client.STATE.config.alertsEnabled;
         }, (value) -> {
            SoldeZa26Client.STATE.config.alertsEnabled = value;
         }));
         this.addRenderableWidget(this.toggleButton(left, y + 112, buttonWidth, "Fullbright", () -> {
            return SoldeZa26Client.STATE.config.fullbrightEnabled;
         }, (value) -> {
            SoldeZa26Client.STATE.config.fullbrightEnabled = value;
         }));
         // A press sets the flag to true and saves; the label reads the same before and after.
         this.addRenderableWidget(Button.builder(Component.literal("High FPS Scan: AUTO ON"), (button) -> {
            SoldeZa26Client.STATE.config.optimizedScanEnabled = true;
            SoldeZa26Client.STATE.save();
            button.setMessage(Component.literal("High FPS Scan: AUTO ON"));
         }).bounds(left, y + 140, buttonWidth, 20).build());
         this.addRenderableWidget(Button.builder(Component.literal("Edit HUD Position"), (button) -> {
            // This screen becomes the parent, so closing the layout screen returns here.
            this.minecraft.setScreen(new SoldeZa26Client.HudLayoutScreen(this));
         }).bounds(left, y + 174, buttonWidth, 20).build());
         this.addRenderableWidget(Button.builder(Component.literal("Done"), (button) -> {
            SoldeZa26Client.STATE.save();
            this.onClose();
         }).bounds(left, y + 208, buttonWidth, 20).build());
      }

      @Override
      public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
         this.extractBackground(context, mouseX, mouseY, deltaTicks);
         // The title sits 168 pixels above the centre, above the first button, but never higher
         // than y = 14.
         context.centeredText(this.font, this.title, this.width / 2, Math.max(14, this.height / 2 - 168), -1);
         super.extractRenderState(context, mouseX, mouseY, deltaTicks);
      }

      public void onClose() {
         // Saving on close keeps toggles even when the screen is left with Escape instead of Done.
         SoldeZa26Client.STATE.save();
         this.minecraft.setScreen(this.parent);
      }

      /**
       * Labels the button from the flag's current value. On a press it reads the flag again,
       * writes the inverse through the setter, relabels and saves. Because the flag is re-read, a
       * press always flips the live value, not the one last shown.
       */
      private Button toggleButton(int x, int y, int width, String label, SoldeZa26Client.ValueGetter getter, SoldeZa26Client.ValueSetter setter) {
         return Button.builder(toggleLabel(label, getter.get()), (button) -> {
            boolean next = !getter.get();
            setter.set(next);
            button.setMessage(toggleLabel(label, next));
            SoldeZa26Client.STATE.save();
         }).bounds(x, y, width, 20).build();
      }

      private static Component toggleLabel(String label, boolean enabled) {
         // For example, Fullbright with false gives the label Fullbright: OFF.
         return Component.literal(label + ": " + (enabled ? "ON" : "OFF"));
      }
   }

   /**
    * Helpers that look members up by name at run time and turn every failure into null, a fallback
    * value or CallFailed. This lets callers chain lookups without try blocks.
    */
   static final class Reflection {
      private Reflection() {
      }

      /**
       * Invokes a public static no-argument method. Returns null if the class or method is
       * missing, or if the method itself throws, which arrives as InvocationTargetException.
       */
      static Object staticCall(String className, String method) {
         try {
            return Class.forName(className).getMethod(method).invoke(null);
         } catch (ReflectiveOperationException ignored) {
            return null;
         }
      }

      /**
       * Tries each name in order against the class's public static methods and returns the first
       * successful call's result, which may itself be null. matches selects overloads by the given
       * arguments. A candidate that throws is passed over in favour of the next one.
       */
      static Object callStaticAny(String className, List<String> names, Object... args) {
         try {
            Class<?> owner = Class.forName(className);
            for(String name : names) {
               for(Method method : owner.getMethods()) {
                  if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(name) && matches(method, args)) {
                     try {
                        return method.invoke(null, args);
                     } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
                     }
                  }
               }
            }

            return null;
         } catch (ReflectiveOperationException exception) {
            return null;
         }
      }

      /**
       * Tries each name first as a public field, including inherited ones, then as a field
       * declared directly on the runtime class, made accessible. Private fields declared in a
       * superclass are not found.
       */
      static Object getFieldAny(Object target, String... names) {
         if (target == null) {
            return null;
         } else {
            for(String name : names) {
               try {
                  Field field = target.getClass().getField(name);
                  return field.get(target);
               } catch (ReflectiveOperationException exception) {
                  try {
                     Field field = target.getClass().getDeclaredField(name);
                     field.setAccessible(true);
                     return field.get(target);
                  } catch (ReflectiveOperationException ignored) {
                  }
               }
            }

            return null;
         }
      }

      /**
       * Returns the result of the first name whose call does not fail. A null return counts as
       * success and stops the search; only CallFailed moves on to the next name. When every name
       * fails the result is null, never CallFailed.
       */
      static Object callAny(Object target, List<String> names, Object... args) {
         if (target == null) {
            return null;
         } else {
            Iterator<String> iterator = names.iterator();

            Object result;
            do {
               if (!iterator.hasNext()) {
                  return null;
               }

               String name = iterator.next();
               result = call(target, name, args);
            } while(result == Reflection.CallFailed.INSTANCE);

            return result;
         }
      }

      /**
       * Searches public methods, inherited ones included, then methods declared on the runtime
       * class, which it makes accessible. The first overload that accepts the arguments and runs
       * without throwing wins; one that throws is skipped. CallFailed means nothing could be
       * called, which keeps it apart from a real null result.
       */
      static Object call(Object target, String name, Object... args) {
         if (target == null) {
            return Reflection.CallFailed.INSTANCE;
         } else {
            for(Method method : target.getClass().getMethods()) {
               if (method.getName().equals(name) && matches(method, args)) {
                  try {
                     return method.invoke(target, args);
                  } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
                  }
               }
            }

            for(Method method : target.getClass().getDeclaredMethods()) {
               if (method.getName().equals(name) && matches(method, args)) {
                  try {
                     method.setAccessible(true);
                     return method.invoke(target, args);
                  } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
                  }
               }
            }

            return Reflection.CallFailed.INSTANCE;
         }
      }

      /**
       * Checks the argument count, and that each non-null argument is an instance of its parameter
       * type, comparing primitives through their wrappers. A null argument matches any parameter,
       * including a primitive one. invoke then rejects it with IllegalArgumentException, which the
       * callers catch.
       */
      private static boolean matches(Method method, Object[] args) {
         if (method.getParameterCount() != args.length) {
            return false;
         } else {
            Class<?>[] types = method.getParameterTypes();

            for(int i = 0; i < types.length; ++i) {
               if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
                  return false;
               }
            }

            return true;
         }
      }

      /**
       * Maps the primitive types used here to their wrappers. Any other primitive maps to
       * Void.class, which no argument is an instance of, so methods taking such parameters never
       * match.
       */
      private static Class<?> wrap(Class<?> type) {
         if (!type.isPrimitive()) {
            return type;
         } else if (type == Integer.TYPE) {
            return Integer.class;
         } else if (type == Boolean.TYPE) {
            return Boolean.class;
         } else if (type == Double.TYPE) {
            return Double.class;
         } else if (type == Float.TYPE) {
            return Float.class;
         } else {
            return type == Long.TYPE ? Long.class : Void.class;
         }
      }

      static boolean booleanCall(Object target, boolean fallback, String name, Object... args) {
         // A single call with arguments. Any result that is not a Boolean, including CallFailed or
         // null, yields the fallback.
         Object result = call(target, name, args);
         return result instanceof Boolean ? (Boolean)result : fallback;
      }

      /**
       * No-argument variant that tries each name until one returns a Boolean.
       */
      static boolean booleanCall(Object target, boolean fallback, String... names) {
         for(String name : names) {
            Object result = call(target, name);
            if (result instanceof Boolean) {
               return (Boolean)result;
            }
         }

         return fallback;
      }

      /**
       * For each name, tries a no-argument method first and then a field of that name; the first
       * Number found is truncated with intValue. On a null target every lookup fails, so the
       * fallback is returned.
       */
      static int intCall(Object target, int fallback, String... names) {
         for(String name : names) {
            Object result = call(target, name);
            if (result instanceof Number) {
               return ((Number)result).intValue();
            }

            Object field = getFieldAny(target, name);
            if (field instanceof Number) {
               return ((Number)field).intValue();
            }
         }

         return fallback;
      }

      /**
       * Same search order as intCall but keeps the fractional part; WorldRender uses it for the
       * camera's x, y and z.
       */
      static double doubleCall(Object target, double fallback, String... names) {
         for(String name : names) {
            Object result = call(target, name);
            if (result instanceof Number) {
               return ((Number)result).doubleValue();
            }

            Object field = getFieldAny(target, name);
            if (field instanceof Number) {
               return ((Number)field).doubleValue();
            }
         }

         return fallback;
      }

      /**
       * Sentinel that call returns when no method could be invoked, keeping it apart from a method
       * that really returned null.
       */
      static enum CallFailed {
         INSTANCE;
      }
   }

   /**
    * Draws the text overlay through whatever draw context the HUD callback passes, finding its
    * text-drawing methods by name.
    */
   static final class Hud {
      private Hud() {
      }

      static void render(Object context, SoldeZa26Client.State state) {
         // Draws nothing without a player or while the hide-GUI option is set. The header is
         // followed by a 12-pixel gap, each count line by 10, and the alerts start 14 below the
         // last count. With the default corner (8, 8), the first alert therefore lands at y = 54.
         Object minecraft = SoldeZa26Client.Reflection.staticCall("net.minecraft.client.Minecraft", "getInstance");
         Object player = SoldeZa26Client.Reflection.getFieldAny(minecraft, "player");
         if (player != null && !hudHidden(minecraft)) {
            int x = state.config.hudX;
            int y = state.config.hudY;
            drawText(context, minecraft, "XRay Vision+", x, y, -1);
            y += 12;
            drawText(context, minecraft, "Visible ores: " + state.ores.size(), x, y, -13369358);
            y += 10;
            drawText(context, minecraft, "Cave markers: " + state.caves.size(), x, y, -8650921);
            y += 10;
            drawText(context, minecraft, "Dark zones: " + state.darkZones.size(), x, y, -19641);
            y += 14;
            if (state.lavaNearby) {
               drawText(context, minecraft, "Lava nearby", x, y, -38091);
               y += 10;
            }

            if (state.hostileNearby) {
               drawText(context, minecraft, "Hostile mob nearby", x, y, -45715);
               y += 10;
            }

            // This is the last status line, so y is not advanced after it.
            if (state.deepHoleNearby) {
               drawText(context, minecraft, "Deep hole ahead", x, y, -661917);
            }

            // The menu panel is drawn at its own fixed position, independent of the configured
            // corner.
            if (state.menuOpen) {
               drawMenu(context, minecraft, state);
            }

         }
      }

      /**
       * Reads the hide-GUI option either as a plain boolean field or as an option object that has
       * get or getValue. Anything else counts as not hidden.
       */
      private static boolean hudHidden(Object minecraft) {
         Object options = SoldeZa26Client.Reflection.getFieldAny(minecraft, "options");
         Object hideGui = SoldeZa26Client.Reflection.getFieldAny(options, "hideGui", "hudHidden");
         if (hideGui instanceof Boolean) {
            return (Boolean)hideGui;
         } else {
            return SoldeZa26Client.Reflection.booleanCall(hideGui, false, "get", "getValue");
         }
      }

      /**
       * Tries the context's text method first. When that yields null, it tries drawString and then
       * drawTextWithShadow with the same arguments.
       */
      private static void drawText(Object context, Object minecraft, String text, int x, int y, int color) {
         Object font = SoldeZa26Client.Reflection.getFieldAny(minecraft, "font", "textRenderer");
         Object result = SoldeZa26Client.Reflection.callAny(context, List.of("text"), font, text, x, y, color);
         if (result == null) {
            SoldeZa26Client.Reflection.callAny(context, List.of("drawString", "drawTextWithShadow"), font, text, x, y, color);
         }
      }

      /**
       * Fixed panel at (12, 84), 214 by 104. A shadow fill offset by 2 pixels is drawn first, then
       * the panel, its outline, and one line per flag spaced 12 apart.
       */
      private static void drawMenu(Object context, Object minecraft, SoldeZa26Client.State state) {
         int x = 12;
         int y = 84;
         int width = 214;
         int height = 104;
         SoldeZa26Client.Reflection.call(context, "fill", x + 2, y + 2, x + width + 2, y + height + 2, 1711276032);
         SoldeZa26Client.Reflection.call(context, "fill", x, y, x + width, y + height, -670363368);
         SoldeZa26Client.Reflection.call(context, "outline", x, y, width, height, -13369358);
         drawText(context, minecraft, "XRay Vision+ Menu", x + 8, y + 8, -1);
         drawText(context, minecraft, "Right Shift: close", x + 8, y + 22, -4668207);
         drawText(context, minecraft, "O Visible Ores: " + onOff(state.config.visibleOresEnabled), x + 8, y + 38, -13369358);
         drawText(context, minecraft, "C Cave Markers: " + onOff(state.config.caveIndicatorsEnabled), x + 8, y + 50, -8650921);
         drawText(context, minecraft, "D Dark Zones: " + onOff(state.config.darkZonesEnabled), x + 8, y + 62, -19641);
         drawText(context, minecraft, "A Alerts: " + onOff(state.config.alertsEnabled), x + 8, y + 74, -38091);
         drawText(context, minecraft, "H High FPS Scan: " + onOff(state.config.optimizedScanEnabled), x + 8, y + 86, -661917);
      }

      private static String onOff(boolean value) {
         return value ? "ON" : "OFF";
      }
   }

   /**
    * Block coordinates plus the squared distance from the scan centre; publishScan sorts by that
    * distance so the nearest markers come first.
    */
   record Marker(int x, int y, int z, double distance) {
   }

   /**
    * Holds the config, the published results and the scan cursor. The scan walks a box around a
    * centre one block per step, writing into pending lists. The published lists are replaced whole
    * by publishScan only when a pass completes, so the renderers see either complete pass results
    * or the empty lists set by clear.
    */
   static final class State {
      /**
       * Blocks visited per tick: the smaller budget applies when optimizedScanEnabled is true, the
       * larger one only when it is false.
       */
      private static final int OPTIMIZED_BLOCKS_PER_PASS = 3072;
      private static final int FAST_BLOCKS_PER_PASS = 6144;
      private static final int AREA_SCAN_STRIDE = 2;
      /**
       * soldeza.json in Fabric's config directory, resolved when the shared State is built during
       * class initialisation.
       */
      final Path configPath = FabricLoader.getInstance().getConfigDir().resolve("soldeza.json");
      SoldeZa26Client.Config config = new SoldeZa26Client.Config();
      /**
       * Published results, replaced whole by publishScan or clear and never changed in place.
       */
      List<SoldeZa26Client.Marker> ores = List.of();
      List<SoldeZa26Client.Marker> caves = List.of();
      List<SoldeZa26Client.Marker> darkZones = List.of();
      boolean lavaNearby;
      boolean hostileNearby;
      boolean deepHoleNearby;
      int tickCounter;
      /**
       * Centre, radius and cursor offsets of the current pass; they are meaningful only while
       * scanning is true.
       */
      int scanCenterX;
      int scanCenterY;
      int scanCenterZ;
      int scanRadius;
      int scanDx;
      int scanDy;
      int scanDz;
      boolean scanning;
      /**
       * Working lists filled during a pass and emptied by beginScan and clear.
       */
      final List<SoldeZa26Client.Marker> pendingOres = new ArrayList<>();
      final List<SoldeZa26Client.Marker> pendingCaves = new ArrayList<>();
      final List<SoldeZa26Client.Marker> pendingDarkZones = new ArrayList<>();
      boolean pendingLavaNearby;
      boolean pendingDeepHoleNearby;
      boolean menuOpen;
      /**
       * Key states from the previous tick, used for edge detection so that a held key toggles only
       * once.
       */
      boolean lastRightShiftDown;
      boolean lastODown;
      boolean lastCDown;
      boolean lastDDown;
      boolean lastADown;
      boolean lastHDown;

      State() {
      }

      void load() {
         // A missing file is created with the defaults. Otherwise the file is parsed, values are
         // clamped, and the result is written back, so the file holds the clamped values.
         if (!Files.exists(this.configPath)) {
            this.save();
         } else {
            try (BufferedReader reader = Files.newBufferedReader(this.configPath)) {
               SoldeZa26Client.Config loaded = SoldeZa26Client.GSON.fromJson(reader, SoldeZa26Client.Config.class);
               // Gson returns null for an empty file; in that case the defaults are used.
               this.config = loaded == null ? new SoldeZa26Client.Config() : loaded;
            } catch (IOException | JsonParseException exception) {
               this.config = new SoldeZa26Client.Config();
            }

            this.normalizeConfig();
            this.save();
         }
      }

      /**
       * Creates the config directory if needed and overwrites the file. An I/O error is dropped,
       * leaving the in-memory config as it is.
       */
      void save() {
         try {
            Files.createDirectories(this.configPath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(this.configPath)) {
               SoldeZa26Client.GSON.toJson(this.config, writer);
            }
         } catch (IOException ignored) {
         }

      }

      private void normalizeConfig() {
         this.config.optimizedScanEnabled = true;
         // For example, a stored scanRadius of 40 becomes 28 and one of 10 becomes 20; a
         // maxVisibleHighlights of 500 becomes 224.
         this.config.scanRadius = Math.max(20, Math.min(28, this.config.scanRadius));
         this.config.maxVisibleHighlights = Math.max(96, Math.min(224, this.config.maxVisibleHighlights));
      }

      void tick(Object minecraft) {
         // Without a player or level, all results are cleared so that nothing stale is drawn.
         // Otherwise keys and fullbright are handled before the next scan slice.
         Object player = SoldeZa26Client.Reflection.getFieldAny(minecraft, "player");
         Object level = SoldeZa26Client.Reflection.getFieldAny(minecraft, "level", "world");
         if (player != null && level != null) {
            this.config.optimizedScanEnabled = true;
            this.handleKeys(minecraft);
            if (++this.tickCounter % 1 != 0) {
               return;
            } else {
               this.scanSlice(level, player);
            }
         } else {
            this.clear();
         }
      }

      private void handleKeys(Object minecraft) {
         // consumeClick returns true once per queued press, so the loop drains every press made
         // since the last tick; each one flips fullbright and saves.
         while(SoldeZa26Client.fullbrightKey != null && SoldeZa26Client.Reflection.booleanCall(SoldeZa26Client.fullbrightKey, false, "consumeClick", "wasPressed")) {
            this.config.fullbrightEnabled = !this.config.fullbrightEnabled;
            this.save();
         }

         // Polled directly from GLFW, in addition to the menu key mapping; only the transition
         // from up to down counts.
         boolean rightShiftDown = physicalKeyDown(minecraft, 344);
         boolean toggleMenu = rightShiftDown && !this.lastRightShiftDown;

         // Drains the mapping's queued presses; any number of them requests a single toggle.
         while(SoldeZa26Client.menuKey != null && SoldeZa26Client.Reflection.booleanCall(SoldeZa26Client.menuKey, false, "consumeClick", "wasPressed")) {
            toggleMenu = true;
         }

         if (toggleMenu) {
            // Opens the settings screen only when no other screen is showing. Its parent is null,
            // so closing it returns straight to the game.
            Object currentScreen = SoldeZa26Client.Reflection.getFieldAny(minecraft, "screen");
            if (currentScreen == null) {
               SoldeZa26Client.Reflection.call(minecraft, "setScreen", new SoldeZa26Client.ConfigScreen(null));
            }

            this.menuOpen = false;
         }

         // Stored every tick so that the next tick can detect a fresh press.
         this.lastRightShiftDown = rightShiftDown;
         if (this.menuOpen) {
            // While the menu panel is open, single keys toggle features, each tracked in its own
            // field.
            if (this.pressed(minecraft, 79, "lastODown")) {
               this.config.visibleOresEnabled = !this.config.visibleOresEnabled;
               this.save();
            }

            if (this.pressed(minecraft, 67, "lastCDown")) {
               this.config.caveIndicatorsEnabled = !this.config.caveIndicatorsEnabled;
               this.save();
            }

            if (this.pressed(minecraft, 68, "lastDDown")) {
               this.config.darkZonesEnabled = !this.config.darkZonesEnabled;
               this.save();
            }

            if (this.pressed(minecraft, 65, "lastADown")) {
               this.config.alertsEnabled = !this.config.alertsEnabled;
               this.save();
            }

            if (this.pressed(minecraft, 72, "lastHDown")) {
               this.config.optimizedScanEnabled = true;
               this.save();
            }
         }

         // Runs every tick, so while fullbright is on the values are set again each tick, and
         // after it goes off the saved values are restored once.
         this.applyFullbright(minecraft);
      }

      // Edge-detects a key press, using the named field to remember the previous state.
      private boolean pressed(Object minecraft, int key, String tracker) {
         // Returns true only on the tick the key goes from up to down. If the key is down on ticks
         // 1 and 2, tick 1 returns true and tick 2 returns false, because the tracker now holds
         // true. An unknown tracker name always reads as up and is never stored.
         boolean down = physicalKeyDown(minecraft, key);
         boolean last;
         switch(tracker) {
         case "lastODown":
            last = this.lastODown;
            break;
         case "lastCDown":
            last = this.lastCDown;
            break;
         case "lastDDown":
            last = this.lastDDown;
            break;
         case "lastADown":
            last = this.lastADown;
            break;
         case "lastHDown":
            last = this.lastHDown;
            break;
         default:
            last = false;
         }

         switch(tracker) {
         case "lastODown":
            this.lastODown = down;
            break;
         case "lastCDown":
            this.lastCDown = down;
            break;
         case "lastDDown":
            this.lastDDown = down;
            break;
         case "lastADown":
            this.lastADown = down;
            break;
         case "lastHDown":
            this.lastHDown = down;
         }

         return down && !last;
      }

      private static boolean physicalKeyDown(Object minecraft, int key) {
         // Reads the raw key state from GLFW through the window handle, where 1 is the press
         // state. If the window or handle cannot be found, the key reads as up.
         Object window = SoldeZa26Client.Reflection.callAny(minecraft, List.of("getWindow"));
         Object handle = SoldeZa26Client.Reflection.callAny(window, List.of("handle", "getHandle"));
         if (handle instanceof Number) {
            return GLFW.glfwGetKey(((Number)handle).longValue(), key) == 1;
         } else {
            return false;
         }
      }

      private void applyFullbright(Object minecraft) {
         // While fullbright is on, gamma is forced to 1000 and the darkness scale to 0 on every
         // tick, and the first values seen are kept for later. When it is off, the kept values are
         // written back once and then cleared.
         Object options = SoldeZa26Client.Reflection.getFieldAny(minecraft, "options");
         Object player = SoldeZa26Client.Reflection.getFieldAny(minecraft, "player");
         Object gamma = SoldeZa26Client.Reflection.callAny(options, List.of("gamma", "getGamma"));
         Object darknessScale = SoldeZa26Client.Reflection.callAny(options, List.of("darknessEffectScale"));
         if (this.config.fullbrightEnabled) {
            if (gamma != null) {
               Object value = SoldeZa26Client.Reflection.callAny(gamma, List.of("get", "getValue"));
               // A value that cannot be read as a number is remembered as 1.0.
               double current = value instanceof Number ? ((Number)value).doubleValue() : 1.0;
               // Only the first capture is kept, so later ticks do not record the forced 1000 as
               // the value to restore.
               if (SoldeZa26Client.rememberedGamma == null) {
                  SoldeZa26Client.rememberedGamma = current;
               }

               SoldeZa26Client.Reflection.call(gamma, "set", 1000.0);
            }

            if (darknessScale != null) {
               Object value = SoldeZa26Client.Reflection.callAny(darknessScale, List.of("get", "getValue"));
               double current = value instanceof Number ? ((Number)value).doubleValue() : 1.0;
               if (SoldeZa26Client.rememberedDarknessScale == null) {
                  SoldeZa26Client.rememberedDarknessScale = current;
               }

               SoldeZa26Client.Reflection.call(darknessScale, "set", 0.0);
            }

            this.applyNightVision(player);
         } else {
            // Restores only when something was captured; otherwise the option is left as it is.
            if (gamma != null && SoldeZa26Client.rememberedGamma != null) {
               SoldeZa26Client.Reflection.call(gamma, "set", SoldeZa26Client.rememberedGamma);
               SoldeZa26Client.rememberedGamma = null;
            }

            if (darknessScale != null && SoldeZa26Client.rememberedDarknessScale != null) {
               SoldeZa26Client.Reflection.call(darknessScale, "set", SoldeZa26Client.rememberedDarknessScale);
               SoldeZa26Client.rememberedDarknessScale = null;
            }

            this.removeNightVision(player);
         }

      }

      private void applyNightVision(Object player) {
         // On the first active tick this records the player's existing night vision, which may be
         // null. After that, an effect is added when the player has none, still has exactly the
         // recorded instance, or has fewer than 1200 ticks left.
         if (player != null && SoldeZa26Client.Cache.NIGHT_VISION != null && SoldeZa26Client.Cache.MOB_EFFECT_INSTANCE_CONSTRUCTOR != null) {
            if (!SoldeZa26Client.nightVisionApplied) {
               SoldeZa26Client.rememberedNightVisionEffect = SoldeZa26Client.Reflection.callAny(player, List.of("getEffect"), SoldeZa26Client.Cache.NIGHT_VISION);
               SoldeZa26Client.nightVisionApplied = true;
            }

            Object current = SoldeZa26Client.Reflection.callAny(player, List.of("getEffect"), SoldeZa26Client.Cache.NIGHT_VISION);
            int duration = SoldeZa26Client.Reflection.intCall(current, 0, "getDuration");
            // Comparing the recorded instance by identity means the player's own effect is
            // replaced with this one.
            if (current == null || current == SoldeZa26Client.rememberedNightVisionEffect || duration < 1200) {
               Object effect = this.nightVisionEffect();
               if (effect != null) {
                  SoldeZa26Client.Reflection.callAny(player, List.of("addEffect", "forceAddEffect"), effect);
               }
            }

         }
      }

      private void removeNightVision(Object player) {
         // Removes night vision and puts back the recorded effect, if there was one. Without a
         // player, the flags are still reset so that the next enable captures afresh.
         if (SoldeZa26Client.nightVisionApplied) {
            if (player != null && SoldeZa26Client.Cache.NIGHT_VISION != null) {
               SoldeZa26Client.Reflection.callAny(player, List.of("removeEffect"), SoldeZa26Client.Cache.NIGHT_VISION);
               if (SoldeZa26Client.rememberedNightVisionEffect != null) {
                  SoldeZa26Client.Reflection.callAny(player, List.of("addEffect", "forceAddEffect"), SoldeZa26Client.rememberedNightVisionEffect);
               }

               SoldeZa26Client.rememberedNightVisionEffect = null;
               SoldeZa26Client.nightVisionApplied = false;
            } else {
               SoldeZa26Client.rememberedNightVisionEffect = null;
               SoldeZa26Client.nightVisionApplied = false;
            }
         }
      }

      private Object nightVisionEffect() {
         try {
            // Amplifier 0 with the three boolean flags false, lasting NIGHT_VISION_DURATION;
            // returns null if construction fails.
            return SoldeZa26Client.Cache.MOB_EFFECT_INSTANCE_CONSTRUCTOR.newInstance(SoldeZa26Client.Cache.NIGHT_VISION, SoldeZa26Client.Cache.NIGHT_VISION_DURATION, 0, false, false, false);
         } catch (ReflectiveOperationException exception) {
            return null;
         }
      }

      // Scans a limited number of blocks per tick, resuming where the last tick stopped.
      private void scanSlice(Object level, Object player) {
         // Player block coordinates default to 0 when the position cannot be read.
         Object center = SoldeZa26Client.Reflection.callAny(player, List.of("blockPosition", "getBlockPos"));
         int px = SoldeZa26Client.Reflection.intCall(center, 0, "getX");
         int py = SoldeZa26Client.Reflection.intCall(center, 0, "getY");
         int pz = SoldeZa26Client.Reflection.intCall(center, 0, "getZ");
         // A new pass starts when none is running or when the player is more than 8 blocks from
         // the pass centre (squared distance over 64). Starting one discards the partial results
         // of the old pass.
         if (!this.scanning || SoldeZa26Client.distanceSq(this.scanCenterX, this.scanCenterY, this.scanCenterZ, px, py, pz) > 64.0) {
            this.beginScan(px, py, pz);
         }

         int processed = 0;

         // Every cursor step counts against the budget, including positions outside the sphere
         // that are skipped.
         for(int blockBudget = this.config.optimizedScanEnabled ? OPTIMIZED_BLOCKS_PER_PASS : FAST_BLOCKS_PER_PASS; this.scanning && processed < blockBudget; ++processed) {
            int x = this.scanCenterX + this.scanDx;
            int y = this.scanCenterY + this.scanDy;
            int z = this.scanCenterZ + this.scanDz;
            double dist = SoldeZa26Client.distanceSq(this.scanCenterX, this.scanCenterY, this.scanCenterZ, x, y, z);
            // Keeps positions inside the sphere: with radius 24, (24, 0, 0) is kept at 576, but
            // (24, 16, 0) at 832 is not.
            if (dist <= this.scanRadius * this.scanRadius) {
               Object pos = SoldeZa26Client.blockPos(x, y, z);
               Object state = SoldeZa26Client.blockState(level, pos);
               if (state != null) {
                  this.inspect(level, pos, state, x, y, z, dist);
               }
            }

            this.advanceCursor();
         }

         if (!this.scanning) {
            // Publishing happens on the tick the cursor passes its last position, after that
            // tick's slice.
            this.publishScan();
         }

      }

      private void beginScan(int px, int py, int pz) {
         // Centres the pass on the player and puts the cursor at the box's minimum corner.
         // Vertical reach is at most 16, so with radius 24 the box spans 49 by 33 by 49, which is
         // 79,233 positions and takes 26 ticks at 3072 per tick.
         this.scanCenterX = px;
         this.scanCenterY = py;
         this.scanCenterZ = pz;
         this.scanRadius = Math.max(20, Math.min(28, this.config.scanRadius));
         this.scanDx = -this.scanRadius;
         this.scanDy = -Math.min(16, this.scanRadius);
         this.scanDz = -this.scanRadius;
         this.scanning = true;
         this.pendingOres.clear();
         this.pendingCaves.clear();
         this.pendingDarkZones.clear();
         this.pendingLavaNearby = false;
         this.pendingDeepHoleNearby = false;
      }

      private void inspect(Object level, Object pos, Object state, int x, int y, int z, double dist) {
         // With the default of 160, up to 480 ores and 160 each of caves and dark zones are kept
         // per pass. Collecting three times the ore cap leaves enough candidates for sorting to
         // pick the nearest.
         int max = Math.max(16, this.config.maxVisibleHighlights);
         if (this.config.visibleOresEnabled && this.pendingOres.size() < max * 3 && SoldeZa26Client.isOre(state)) {
            this.pendingOres.add(new SoldeZa26Client.Marker(x, y, z, dist));
         }

         // Air blocks on checkerboard slots become cave markers when at least three faces are
         // open, and dark zones when light is 3 or lower. Each dark zone also probes for a deep
         // shaft below.
         if (SoldeZa26Client.isAir(state) && this.areaScanSlot(x, y, z)) {
            int open = SoldeZa26Client.airNeighbors(level, x, y, z);
            if (this.config.caveIndicatorsEnabled && this.pendingCaves.size() < max && open >= 3) {
               this.pendingCaves.add(new SoldeZa26Client.Marker(x, y, z, dist));
            }

            if (this.config.darkZonesEnabled && this.pendingDarkZones.size() < max && SoldeZa26Client.light(level, pos) <= 3) {
               boolean deep = SoldeZa26Client.deepHole(level, x, y, z);
               this.pendingDarkZones.add(new SoldeZa26Client.Marker(x, y, z, dist));
               this.pendingDeepHoleNearby |= deep;
            }
         }

         // The lava check runs on the same slots whether or not the block is air. The |= keeps any
         // earlier hit in the pass, and short-circuiting skips the fluid lookup when alerts are
         // off or the slot does not match.
         this.pendingLavaNearby |= this.config.alertsEnabled && this.areaScanSlot(x, y, z) && SoldeZa26Client.isLava(level, pos);
      }

      // Only every other block, in a checkerboard pattern, is used for the area checks.
      private boolean areaScanSlot(int x, int y, int z) {
         // floorMod keeps sums of negative coordinates at 0 or 1: (-1, 0, 0) sums to -1, maps to 1
         // and is skipped, while (-1, 1, 0) maps to 0 and is used.
         return Math.floorMod(x + y + z, AREA_SCAN_STRIDE) == 0;
      }

      private void advanceCursor() {
         // Steps z fastest, then y, then x, wrapping each back to its minimum, and ends the pass
         // after the last x column. It uses the radius fixed when the pass began, so config
         // changes take effect from the next pass.
         ++this.scanDz;
         if (this.scanDz > this.scanRadius) {
            this.scanDz = -this.scanRadius;
            ++this.scanDy;
            if (this.scanDy > Math.min(16, this.scanRadius)) {
               this.scanDy = -Math.min(16, this.scanRadius);
               ++this.scanDx;
               if (this.scanDx > this.scanRadius) {
                  this.scanning = false;
               }
            }
         }

      }

      private void publishScan() {
         // Sorts by squared distance and publishes immutable prefixes: ores up to max, caves up to
         // max/2 but at least 48, dark zones up to max/2 but at least 64. With a max of 160 the
         // caps are 160, 80 and 80; with 96 they are 96, 48 and 64.
         int max = Math.max(16, this.config.maxVisibleHighlights);
         this.pendingOres.sort(Comparator.comparingDouble(SoldeZa26Client.Marker::distance));
         this.pendingCaves.sort(Comparator.comparingDouble(SoldeZa26Client.Marker::distance));
         this.pendingDarkZones.sort(Comparator.comparingDouble(SoldeZa26Client.Marker::distance));
         this.ores = cap(this.pendingOres, max);
         this.caves = cap(this.pendingCaves, Math.max(48, max / 2));
         this.darkZones = cap(this.pendingDarkZones, Math.max(64, max / 2));
         this.lavaNearby = this.pendingLavaNearby;
         this.deepHoleNearby = this.pendingDeepHoleNearby;
         this.hostileNearby = false;
      }

      private void clear() {
         // Drops the published and pending results and stops the pass, so the next tick with a
         // level starts a fresh one.
         this.ores = List.of();
         this.caves = List.of();
         this.darkZones = List.of();
         this.lavaNearby = false;
         this.hostileNearby = false;
         this.deepHoleNearby = false;
         this.scanning = false;
         this.pendingOres.clear();
         this.pendingCaves.clear();
         this.pendingDarkZones.clear();
      }

      private static List<SoldeZa26Client.Marker> cap(List<SoldeZa26Client.Marker> values, int limit) {
         // List.copyOf gives an immutable snapshot that is unaffected when the pending list is
         // cleared later.
         return values.size() <= limit ? List.copyOf(values) : List.copyOf(values.subList(0, limit));
      }
   }

   static boolean isOre(Object state) {
      // A state counts as ore if it belongs to one of the ORE_TAGS or its block equals one of the
      // ORE_BLOCKS. Tags or blocks that failed to resolve are null and skipped.
      for(Object tag : SoldeZa26Client.Cache.ORE_TAGS) {
         if (tag != null && stateIs(state, tag)) {
            return true;
         }
      }

      Object stateBlock = stateBlock(state);
      for(Object block : SoldeZa26Client.Cache.ORE_BLOCKS) {
         if (block != null && block.equals(stateBlock)) {
            return true;
         }
      }

      return false;
   }

   static boolean isLava(Object level, Object pos) {
      // Lava means a fluid whose type equals Fluids.LAVA, or one that reports itself a source of
      // that type. The result is false when the fluid or LAVA could not be resolved.
      Object fluid = fluidState(level, pos);
      Object type = fluidType(fluid);
      return fluid != null && SoldeZa26Client.Cache.LAVA != null && (SoldeZa26Client.Cache.LAVA.equals(type) || fluidIsSourceOfType(fluid, SoldeZa26Client.Cache.LAVA));
   }

   static int airNeighbors(Object level, int x, int y, int z) {
      // Counts how many of the six face neighbours are air; inspect needs at least 3 for a cave
      // marker.
      int open = 0;
      int[][] offsets = new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

      for(int[] offset : offsets) {
         Object state = blockState(level, blockPos(x + offset[0], y + offset[1], z + offset[2]));
         if (isAir(state)) {
            ++open;
         }
      }

      return open;
   }

   static int light(Object level, Object pos) {
      // When brightness cannot be read, the value is 15, well above the dark threshold of 3, so
      // such blocks never become dark zones.
      Object value = invoke(SoldeZa26Client.Cache.GET_MAX_LOCAL_RAW_BRIGHTNESS, level, pos);
      return value instanceof Number ? ((Number)value).intValue() : 15;
   }

   // Counts open blocks straight down from the position, up to 12 deep.
   static boolean deepHole(Object level, int x, int y, int z) {
      // Checks from y down to y - 11, twelve blocks including the start, and stops at the first
      // block that is not air. Six or more open blocks count as deep. For example, air from y to y
      // - 6 with stone at y - 7 gives 7, which is deep.
      int openDepth = 0;

      for(int yy = y; yy > y - 12; --yy) {
         Object state = blockState(level, blockPos(x, yy, z));
         if (!isAir(state)) {
            break;
         }

         ++openDepth;
      }

      return openDepth >= 6;
   }

   static Object blockState(Object level, Object pos) {
      // Uses the cached method and falls back to a lookup by name only when that yields null.
      Object state = invoke(SoldeZa26Client.Cache.GET_BLOCK_STATE, level, pos);
      return state == null ? SoldeZa26Client.Reflection.callAny(level, List.of("getBlockState"), pos) : state;
   }

   static Object fluidState(Object level, Object pos) {
      Object state = invoke(SoldeZa26Client.Cache.GET_FLUID_STATE, level, pos);
      return state == null ? SoldeZa26Client.Reflection.callAny(level, List.of("getFluidState"), pos) : state;
   }

   static boolean isAir(Object state) {
      // A null state, or one for which neither lookup works, reads as not air.
      Object value = invoke(SoldeZa26Client.Cache.IS_AIR, state);
      return value instanceof Boolean ? (Boolean)value : SoldeZa26Client.Reflection.booleanCall(state, false, "isAir");
   }

   static Object stateBlock(Object state) {
      Object block = invoke(SoldeZa26Client.Cache.GET_BLOCK, state);
      return block == null ? SoldeZa26Client.Reflection.callAny(state, List.of("getBlock")) : block;
   }

   static boolean stateIs(Object state, Object tag) {
      // Uses the is(TagKey, Predicate) overload with a predicate that accepts everything, so only
      // tag membership decides.
      Object value = invoke(SoldeZa26Client.Cache.STATE_IS_TAG, state, tag, SoldeZa26Client.Cache.ALWAYS_TRUE);
      return value instanceof Boolean && (Boolean)value;
   }

   static Object fluidType(Object fluid) {
      Object type = invoke(SoldeZa26Client.Cache.GET_FLUID_TYPE, fluid);
      return type == null ? SoldeZa26Client.Reflection.callAny(fluid, List.of("getType")) : type;
   }

   static boolean fluidIsSourceOfType(Object fluid, Object type) {
      Object value = invoke(SoldeZa26Client.Cache.IS_SOURCE_OF_TYPE, fluid, type);
      return value instanceof Boolean ? (Boolean)value : SoldeZa26Client.Reflection.booleanCall(fluid, false, "isSourceOfType", type);
   }

   static Object invoke(Method method, Object target, Object... args) {
      // Wrapper for the cached members. It returns null when the method was not resolved, when an
      // instance method has no target, or when the call fails or throws, which arrives as
      // InvocationTargetException.
      if (method == null) {
         return null;
      } else if (target == null && !Modifier.isStatic(method.getModifiers())) {
         return null;
      } else {
         try {
            return method.invoke(target, args);
         } catch (ReflectiveOperationException | IllegalArgumentException exception) {
            return null;
         }
      }
   }

   static double distanceSq(int px, int py, int pz, int x, int y, int z) {
      // Squared Euclidean distance, computed in doubles without a square root; for example, (0, 0,
      // 0) to (3, 4, 0) gives 25.
      double dx = x - px;
      double dy = y - py;
      double dz = z - pz;
      return dx * dx + dy * dy + dz * dz;
   }

   static Object blockPos(int x, int y, int z) {
      try {
         // Builds a new BlockPos on each call, or returns null when the constructor was not found.
         return SoldeZa26Client.Cache.BLOCK_POS_CONSTRUCTOR == null ? null : SoldeZa26Client.Cache.BLOCK_POS_CONSTRUCTOR.newInstance(x, y, z);
      } catch (ReflectiveOperationException exception) {
         return null;
      }
   }

   /**
    * Members resolved once by name when the class initialises; any that fail to resolve are stored
    * as null.
    */
   static final class Cache {
      /**
       * The accept-all predicate passed to the tag-check overload.
       */
      static final Predicate<Object> ALWAYS_TRUE = (value) -> {
         return true;
      };
      static final Constructor<?> BLOCK_POS_CONSTRUCTOR = blockPosConstructor();
      /**
       * The fields hold one slot per name; a name missing from the game class leaves a null slot.
       */
      static final Object[] ORE_TAGS = fields("net.minecraft.tags.BlockTags", "COAL_ORES", "COPPER_ORES", "DIAMOND_ORES", "EMERALD_ORES", "GOLD_ORES", "IRON_ORES", "LAPIS_ORES", "REDSTONE_ORES");
      static final Object[] ORE_BLOCKS = fields("net.minecraft.world.level.block.Blocks", "NETHER_QUARTZ_ORE", "NETHER_GOLD_ORE", "ANCIENT_DEBRIS");
      static final Object LAVA = SoldeZa26Client.staticField("net.minecraft.world.level.material.Fluids", "LAVA");
      static final Object NIGHT_VISION = SoldeZa26Client.staticField("net.minecraft.world.effect.MobEffects", "NIGHT_VISION");
      /**
       * Uses MobEffectInstance.INFINITE_DURATION when present, otherwise 999999 ticks.
       */
      static final int NIGHT_VISION_DURATION = SoldeZa26Client.intStaticField("net.minecraft.world.effect.MobEffectInstance", "INFINITE_DURATION", 999999);
      static final Constructor<?> MOB_EFFECT_INSTANCE_CONSTRUCTOR = mobEffectInstanceConstructor();
      /**
       * Resolved on the declaring types, so invoke works on any subclass instance passed as the
       * target.
       */
      static final Method GET_BLOCK_STATE = method("net.minecraft.world.level.BlockGetter", "getBlockState", "net.minecraft.core.BlockPos");
      static final Method GET_FLUID_STATE = method("net.minecraft.world.level.BlockGetter", "getFluidState", "net.minecraft.core.BlockPos");
      static final Method GET_MAX_LOCAL_RAW_BRIGHTNESS = method("net.minecraft.world.level.LevelReader", "getMaxLocalRawBrightness", "net.minecraft.core.BlockPos");
      static final Method IS_AIR = method("net.minecraft.world.level.block.state.BlockBehaviour$BlockStateBase", "isAir");
      static final Method GET_BLOCK = method("net.minecraft.world.level.block.state.BlockBehaviour$BlockStateBase", "getBlock");
      static final Method STATE_IS_TAG = method("net.minecraft.world.level.block.state.BlockBehaviour$BlockStateBase", "is", "net.minecraft.tags.TagKey", "java.util.function.Predicate");
      static final Method GET_FLUID_TYPE = method("net.minecraft.world.level.material.FluidState", "getType");
      static final Method IS_SOURCE_OF_TYPE = method("net.minecraft.world.level.material.FluidState", "isSourceOfType", "net.minecraft.world.level.material.Fluid");
      /**
       * The first of linesTranslucent or lines that exists as a static method taking no arguments.
       */
      static final Object LINES_TRANSLUCENT = SoldeZa26Client.Reflection.callStaticAny("net.minecraft.client.renderer.rendertype.RenderTypes", List.of("linesTranslucent", "lines"));
      /**
       * Unit block shape, used for the ore outlines.
       */
      static final Object BLOCK_SHAPE = SoldeZa26Client.Reflection.callStaticAny("net.minecraft.world.phys.shapes.Shapes", List.of("block"));
      static final Method RENDER_SHAPE = renderShapeMethod();
      /**
       * Cave crosses span 0.95 of a block and dark-zone crosses 1.15, so the dark-zone bars reach
       * past the block's faces.
       */
      static final Object[] CAVE_CROSS_SHAPES = crossShapes(0.95);
      static final Object[] DARK_CROSS_SHAPES = crossShapes(1.15);

      private Cache() {
      }

      private static Constructor<?> blockPosConstructor() {
         try {
            return Class.forName("net.minecraft.core.BlockPos").getConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE);
         } catch (ReflectiveOperationException exception) {
            return null;
         }
      }

      private static Constructor<?> mobEffectInstanceConstructor() {
         try {
            return Class.forName("net.minecraft.world.effect.MobEffectInstance").getConstructor(Class.forName("net.minecraft.core.Holder"), Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE);
         } catch (ReflectiveOperationException exception) {
            return null;
         }
      }

      /**
       * Resolves a public method, inherited ones included, from owner and parameter class names.
       * Returns null if any class or the method is missing.
       */
      private static Method method(String owner, String name, String... parameterTypes) {
         try {
            Class<?>[] types = new Class[parameterTypes.length];

            for(int i = 0; i < parameterTypes.length; ++i) {
               types[i] = Class.forName(parameterTypes[i]);
            }

            return Class.forName(owner).getMethod(name, types);
         } catch (ReflectiveOperationException exception) {
            return null;
         }
      }

      private static Method renderShapeMethod() {
         try {
            return Class.forName("net.minecraft.client.renderer.ShapeRenderer").getMethod("renderShape", Class.forName("com.mojang.blaze3d.vertex.PoseStack"), Class.forName("com.mojang.blaze3d.vertex.VertexConsumer"), Class.forName("net.minecraft.world.phys.shapes.VoxelShape"), Double.TYPE, Double.TYPE, Double.TYPE, Integer.TYPE, Float.TYPE);
         } catch (ReflectiveOperationException exception) {
            return null;
         }
      }

      // Three thin boxes along the X, Y and Z axes forming a 3D cross.
      private static Object[] crossShapes(double size) {
         // Each bar is 0.08 thick and centred on the block, spanning 0.5 ± size/2 along its axis.
         // Size 0.95 gives 0.025 to 0.975, and size 1.15 gives -0.075 to 1.075.
         return new Object[]{shapeBox(0.5 - size * 0.5, 0.46, 0.46, 0.5 + size * 0.5, 0.54, 0.54), shapeBox(0.46, 0.5 - size * 0.5, 0.46, 0.54, 0.5 + size * 0.5, 0.54), shapeBox(0.46, 0.46, 0.5 - size * 0.5, 0.54, 0.54, 0.5 + size * 0.5)};
      }

      private static Object shapeBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
         // Tries Shapes.box, then Shapes.create, with six boxed doubles; wrap lets them match
         // primitive double parameters.
         return SoldeZa26Client.Reflection.callStaticAny("net.minecraft.world.phys.shapes.Shapes", List.of("box", "create"), minX, minY, minZ, maxX, maxY, maxZ);
      }

      private static Object[] fields(String className, String... names) {
         // Reads each named static field, leaving null where one is missing, so the result keeps
         // one slot per name in the given order.
         Object[] values = new Object[names.length];

         for(int i = 0; i < names.length; ++i) {
            values[i] = SoldeZa26Client.staticField(className, names[i]);
         }

         return values;
      }
   }

   static Object staticField(String className, String fieldName) {
      try {
         // Returns the value of a public static field, or null if the class or field is absent.
         return Class.forName(className).getField(fieldName).get(null);
      } catch (ReflectiveOperationException ignored) {
         return null;
      }
   }

   static int intStaticField(String className, String fieldName, int fallback) {
      // Returns the fallback when the field is absent or does not hold a number.
      Object value = staticField(className, fieldName);
      return value instanceof Number ? ((Number)value).intValue() : fallback;
   }
}
