/*
 * Registers a K key mapping in its own controls category, and polls it every client tick to open
 * the settings screen.
 */
package com.jalmeto.client;

import com.jalmeto.JalmeTo;
import com.jalmeto.client.gui.JalmeToSettingsScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** Client-side keybind for the arena settings screen. */
public final class JalmeToKeybinds {
	public static final KeyMapping.Category CATEGORY =
			KeyMapping.Category.register(JalmeTo.id("main"));

	public static final KeyMapping OPEN_SETTINGS = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.jalmeto.settings",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_K,
			CATEGORY
	));

	private JalmeToKeybinds() {
	}

	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// The loop drains every queued press. A press made with no player in a world, or with
			// another screen open, is used up and dropped, not saved for later.
			while (OPEN_SETTINGS.consumeClick()) {
				if (client.player != null && client.gui.screen() == null) {
					client.gui.setScreen(new JalmeToSettingsScreen());
				}
			}
		});
	}
}
