// Stand-in for Minecraft's ClientWorld (class_638): the world the client shows.
package net.minecraft;

public class class_638 extends class_1937 {
	public class_638(int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ) {
		super(minX, minY, minZ, sizeX, sizeY, sizeZ);
	}
}
