// Stand-in for Fabric API's client connection events.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>();

	public interface Join {
		/**
		 * The handler is the server player's connection and the sender an untyped object, where
		 * Fabric API passes the client packet listener and a PacketSender.
		 */
		void onPlayReady(ServerPlayer.Connection handler, Object sender, Minecraft client);
	}
}
