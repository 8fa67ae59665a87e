package com.jalmeto.client;

import com.jalmeto.client.gui.ArenaPromptScreen;
import com.jalmeto.net.ArenaPromptPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

/**
 * Client entrypoint: loads the settings config, registers the settings
 * keybind, syncs the settings on join, and opens the arena prompt screen
 * when the server asks for it.
 */
public class JalmeToClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		JalmeToConfig.load();
		JalmeToKeybinds.register();

		// Sync the settings as soon as the connection is established.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> JalmeToConfig.sync());

		// Only present the prompt if no other screen is currently open.
		ClientPlayNetworking.registerGlobalReceiver(ArenaPromptPayload.TYPE, (payload, ctx) -> {
			Minecraft mc = Minecraft.getInstance();
			if (mc.gui.screen() == null) {
				mc.setScreenAndShow(new ArenaPromptScreen(payload.mobCount(), payload.timeoutTicks()));
			}
		});
	}
}
