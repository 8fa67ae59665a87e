// Stand-in for Fabric API's payload registry: a payload crosses only through the codec registered for its type.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();

	/**
	 * Codecs take any ByteBuf here, where Fabric API's play registries need codecs over
	 * RegistryFriendlyByteBuf.
	 */
	public final Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> codecs = new HashMap<>();

	public static PayloadTypeRegistry clientboundPlay() {
		return CLIENTBOUND;
	}

	public static PayloadTypeRegistry serverboundPlay() {
		return SERVERBOUND;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
		// A second codec for a type replaces the first, while Fabric API throws when a type is
		// registered twice.
		codecs.put(type, codec);
	}

	@SuppressWarnings("unchecked")
	public <T extends CustomPacketPayload> T cross(T payload) {
		StreamCodec<ByteBuf, T> codec = (StreamCodec<ByteBuf, T>) codecs.get(payload.type());
		if (codec == null) {
			throw new IllegalArgumentException("Unregistered payload type " + payload.type().id());
		}
		ByteBuf buf = Unpooled.buffer();
		codec.encode(buf, payload);
		return codec.decode(buf);
	}
}
