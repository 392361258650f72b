// Stand-in for Minecraft's RenderTickCounter (class_9779): the mod only receives it.
package net.minecraft;

public class class_9779 {
}
