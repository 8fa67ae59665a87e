// Stand-in for Minecraft's basic codecs: a boolean byte and a variable-length int.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
	public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

	public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
		int rest = value;
		while ((rest & ~0x7F) != 0) {
			buf.writeByte(rest & 0x7F | 0x80);
			rest >>>= 7;
		}
		buf.writeByte(rest);
	}, buf -> {
		int value = 0;
		int shift = 0;
		byte b;
		// There is no five-byte limit here; Minecraft's reader throws on a longer VarInt.
		do {
			b = buf.readByte();
			value |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	});
}
