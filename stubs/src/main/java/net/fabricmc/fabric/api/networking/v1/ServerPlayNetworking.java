// Stand-in for Fabric API's server networking: payloads to and from the player that the local client plays.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	public static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/**
	 * Holds only the player; Fabric API's context also gives the server and a response sender.
	 */
	public record Context(ServerPlayer player) {
	}

	/**
	 * Returns nothing and replaces an earlier receiver, unlike Fabric API, which returns false and
	 * keeps the first.
	 */
	public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		RECEIVERS.put(type, handler);
	}

	/**
	 * Records the packet on the player's connection and, when this is the player the local client
	 * plays, hands it at once to the client receivers; Fabric API sends it over the connection
	 * instead.
	 */
	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay().cross(payload);
		player.connection.send(received);
		if (Minecraft.getInstance().player == player) {
			ClientPlayNetworking.receive(received);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
		if (handler != null) {
			handler.receive(payload, new Context(Objects.requireNonNull(player, "not connected")));
		}
	}
}
