// Stand-in for Fabric API's client networking: payloads to and from the server the client plays on.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
	public static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/**
	 * Holds only the client, where Fabric API's context also gives the player and a response
	 * sender.
	 */
	public record Context(Minecraft client) {
	}

	/**
	 * Returns nothing and replaces an earlier receiver, while Fabric API returns false and keeps
	 * the first one registered for the type.
	 */
	public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		RECEIVERS.put(type, handler);
	}

	/**
	 * True whenever a local player exists and a serverbound codec is registered, where Fabric API
	 * asks whether the server declared it can receive the type.
	 */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return Minecraft.getInstance().player != null && PayloadTypeRegistry.serverboundPlay().codecs.containsKey(type);
	}

	/**
	 * Runs the server's receiver on this thread before returning, after a codec round trip,
	 * instead of sending over a connection.
	 */
	public static void send(CustomPacketPayload payload) {
		ServerPlayNetworking.receive(Minecraft.getInstance().player, PayloadTypeRegistry.serverboundPlay().cross(payload));
	}

	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(T payload) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
		if (handler != null) {
			handler.receive(payload, new Context(Minecraft.getInstance()));
		}
	}
}
