// Stand-in for Minecraft's server player: a connection that keeps what it was sent, overlays, spectating, leaving.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sent packets and overlay messages are only recorded in lists, not delivered, so they can be read
 * back.
 */
public class ServerPlayer extends LivingEntity {
	public final Connection connection = new Connection(this);
	public final List<Component> overlays = new ArrayList<>();
	public boolean spectator;
	private boolean disconnected;

	public ServerPlayer(ServerLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	public boolean isSpectator() {
		return spectator;
	}

	public boolean hasDisconnected() {
		return disconnected;
	}

	public void sendOverlayMessage(Component message) {
		overlays.add(message);
	}

	/**
	 * The relatives set and camera flag are ignored.
	 */
	public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
		this.level.entities.remove(this);
		this.level = level;
		level.entities.add(this);
		teleportTo(x, y, z);
		setRot(yRot, xRot);
	}

	public void disconnect() {
		disconnected = true;
		ServerPlayConnectionEvents.DISCONNECT.listeners.forEach(listener -> listener.accept(connection, level.server));
		level.server.getPlayerList().getPlayers().remove(this);
		discard();
		Minecraft client = Minecraft.getInstance();
		if (client.player == this) {
			client.player = null;
			client.gui.setScreen(null);
		}
	}

	public static final class Connection {
		public final ServerPlayer player;
		public final List<Object> sent = new ArrayList<>();

		Connection(ServerPlayer player) {
			this.player = player;
		}

		public void send(Object packet) {
			sent.add(packet);
		}
	}
}
