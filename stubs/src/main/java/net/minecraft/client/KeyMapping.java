// Stand-in for Minecraft's key mapping: counts presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
	public final String name;
	public final int key;
	int clicks;

	/**
	 * Type and category are ignored and the mapping goes into no table of all mappings, unlike
	 * Minecraft, which keeps both and registers the mapping by name.
	 */
	public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
		this.name = name;
		this.key = key;
	}

	public boolean consumeClick() {
		if (clicks == 0) {
			return false;
		}
		clicks--;
		return true;
	}

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}
