// Stand-in for Fabric API's server connection events.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayConnectionEvents {
	/**
	 * A BiConsumer of the player's connection and the server, where Fabric API declares a
	 * Disconnect interface taking the server's game packet listener.
	 */
	public static final Event<BiConsumer<ServerPlayer.Connection, MinecraftServer>> DISCONNECT = new Event<>();
}
