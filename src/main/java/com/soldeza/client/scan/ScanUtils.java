/*
 * Stateless static checks on single positions, all used by WorldScanner: an ore test, two ray-cast
 * visibility tests, a neighbor count, threshold and fluid tests, a downward column walk, and an
 * entity search that reuses the point visibility test. Each check reads only the world passed in,
 * so the order of calls does not matter.
 */
package com.soldeza.client.scan;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1588;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

@Environment(EnvType.CLIENT)
public final class ScanUtils {
    private ScanUtils() {
    }

    /**
     * True if the state carries any of eight tags checked with method_26164, or is one of three
     * specific blocks checked with method_27852. The || chain stops at the first match.
     */
    public static boolean isOre(class_2680 state) {
        return state.method_26164(class_3481.field_29193)
            || state.method_26164(class_3481.field_29195)
            || state.method_26164(class_3481.field_28989)
            || state.method_26164(class_3481.field_29194)
            || state.method_26164(class_3481.field_23062)
            || state.method_26164(class_3481.field_28988)
            || state.method_26164(class_3481.field_28991)
            || state.method_26164(class_3481.field_28990)
            || state.method_27852(class_2246.field_10213)
            || state.method_27852(class_2246.field_23077)
            || state.method_27852(class_2246.field_22109);
    }

    /**
     * Casts a ray to the center of the target block. The target counts as visible only when the
     * hit type is field_1332 and the hit block equals target, so a ray stopped by any nearer block
     * fails.
     */
    public static boolean isVisible(class_1937 world, class_243 from, class_2338 target) {
        class_243 center = class_243.method_24953(target);
        class_3965 hit = world.method_17742(new class_3959(from, center, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
        return hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(target);
    }

    /**
     * Unlike isVisible, this aims at an arbitrary point and accepts either a field_1333 hit type
     * or a hit landing less than 0.35 from the point. For example, a hit 0.2 away passes and one
     * 0.5 away fails.
     */
    public static boolean isVisiblePoint(class_1937 world, class_243 from, class_243 point) {
        class_3965 hit = world.method_17742(new class_3959(from, point, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
        return hit.method_17783() == class_239.class_240.field_1333 || hit.method_17784().method_1022(point) < 0.35;
    }

    /**
     * The result ranges from 0 up to the number of class_2350 values. A direction adds one when
     * the neighbor one step that way passes method_26215.
     */
    public static int countAirNeighbors(class_1922 world, class_2338 pos) {
        int open = 0;
        for (class_2350 direction : class_2350.values()) {
            if (world.method_8320(pos.method_10093(direction)).method_26215()) {
                open++;
            }
        }
        return open;
    }

    public static boolean isDark(class_1937 world, class_2338 pos) {
        // Both conditions must hold. A method_22339 value of 4 fails whatever the state is.
        return world.method_22339(pos) <= 3 && world.method_8320(pos).method_26215();
    }

    public static boolean isLava(class_1937 world, class_2338 pos) {
        return world.method_8316(pos).method_39360(class_3612.field_15908);
    }

    public static boolean isDeepHole(class_1937 world, class_2338 pos) {
        if (!world.method_8320(pos).method_26215()) {
            return false;
        }
        int openDepth = 0;
        var mutable = pos.method_25503();
        // Steps down one position at a time, stopping at method_31607, at the first state failing
        // method_26215, or after 12 steps. For example, 5 open positions followed by a blocked one
        // give depth 5, which returns false.
        while (mutable.method_10264() > world.method_31607() && world.method_8320(mutable).method_26215() && openDepth < 12) {
            openDepth++;
            mutable.method_10098(class_2350.field_11033);
        }
        return openDepth >= 6;
    }

    public static boolean isHostileNearby(class_1937 world, class_243 position, double radius) {
        // The box is built from position twice and grown by radius with method_1014. The search
        // returns at the first class_1588 entity that passes method_5805 and whose method_33571
        // point is visible from position.
        class_238 box = new class_238(position, position).method_1014(radius);
        for (class_1297 entity : world.method_8335(null, box)) {
            if (entity instanceof class_1588 && entity.method_5805() && isVisiblePoint(world, position, entity.method_33571())) {
                return true;
            }
        }
        return false;
    }
}
