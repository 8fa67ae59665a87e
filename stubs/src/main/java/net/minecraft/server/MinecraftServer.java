// Stand-in for Minecraft's server: its players, ticks, the respawn of a player, and stopping.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Ticking only fires end-of-tick listeners, with no worlds to tick.
 */
public class MinecraftServer {
	private final PlayerList playerList = new PlayerList();

	public PlayerList getPlayerList() {
		return playerList;
	}

	public ServerPlayer join(ServerPlayer player) {
		playerList.players.add(player);
		return player;
	}

	public void tick() {
		ServerTickEvents.END_SERVER_TICK.listeners.forEach(listener -> listener.accept(this));
	}

	public ServerPlayer respawn(ServerPlayer oldPlayer) {
		Vec3 at = oldPlayer.position();
		ServerPlayer player = new ServerPlayer(oldPlayer.level(), at.x, at.y, at.z);
		player.uuid = oldPlayer.getUUID();
		oldPlayer.discard();
		playerList.players.set(playerList.players.indexOf(oldPlayer), player);
		// Client and server share one player object here, so the client's player is swapped
		// directly.
		if (Minecraft.getInstance().player == oldPlayer) {
			Minecraft.getInstance().player = player;
		}
		ServerPlayerEvents.AFTER_RESPAWN.listeners.forEach(listener -> listener.afterRespawn(oldPlayer, player, false));
		return player;
	}

	public void stop() {
		ServerLifecycleEvents.SERVER_STOPPING.listeners.forEach(listener -> listener.accept(this));
		ServerLifecycleEvents.SERVER_STOPPED.listeners.forEach(listener -> listener.accept(this));
	}

	public static final class PlayerList {
		private final List<ServerPlayer> players = new ArrayList<>();

		public List<ServerPlayer> getPlayers() {
			return players;
		}
	}
}
