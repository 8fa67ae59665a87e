// Stand-in for Minecraft's client: the player it plays, the open screen, ticks and key presses.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

/**
 * A single client holding the open screen directly, which always initialises every screen at a
 * fixed 427 by 240 rather than the window's scaled size.
 */
public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public final Gui gui = new Gui();
	public ServerPlayer player;

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	public void setScreenAndShow(Screen screen) {
		gui.setScreen(screen);
	}

	public void join(ServerPlayer player) {
		this.player = player;
		ClientPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(player.connection, null, this));
	}

	public void pressKey(int key) {
		for (KeyMapping mapping : KeyMappingHelper.MAPPINGS) {
			if (mapping.key == key) {
				mapping.clicks++;
			}
		}
	}

	public void tick() {
		ClientTickEvents.END_CLIENT_TICK.listeners.forEach(listener -> listener.accept(this));
		if (gui.screen != null) {
			gui.screen.tick();
		}
	}

	public static final class Gui {
		private Screen screen;

		public Screen screen() {
			return screen;
		}

		public void setScreen(Screen next) {
			Screen old = screen;
			screen = next;
			if (old != null) {
				old.removed();
			}
			if (next != null) {
				next.init(427, 240);
			}
		}
	}
}
