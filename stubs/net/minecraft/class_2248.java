// Stand-in for Minecraft's Block (class_2248): a name, whether it stops rays and light, the light it gives,
// its fluid and the tags it is in.
package net.minecraft;

import java.util.Set;

public class class_2248 {
	public final String name;
	public final boolean solid;
	public final int luminance;
	public final class_3611 fluid;
	private final Set<class_6862> tags;
	private final class_2680 defaultState = new class_2680(this);

	public class_2248(String name, boolean solid, int luminance, class_3611 fluid, class_6862... tags) {
		this.name = name;
		this.solid = solid;
		this.luminance = luminance;
		this.fluid = fluid;
		this.tags = Set.of(tags);
	}

	public class_2680 getDefaultState() {
		return this.defaultState;
	}

	public boolean isIn(class_6862 tag) {
		return this.tags.contains(tag);
	}
}
