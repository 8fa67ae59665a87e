/*
 * Network payload carrying one boolean answer to the arena prompt. Its codec reads and writes only
 * that bool, and type() hands back the shared TYPE id.
 */
package com.jalmeto.net;

import com.jalmeto.JalmeTo;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sent by the target: {@code accepted = true} starts the fight, anything else is a decline. */
public record ArenaResponsePayload(boolean accepted) implements CustomPacketPayload {

    /**
     * Keyed by the mod's "arena_response" id; this is the id type() returns for every instance.
     */
    public static final Type<ArenaResponsePayload> TYPE = new Type<>(JalmeTo.id("arena_response"));

    /**
     * The wire form is exactly one boolean, and decoding builds the record through its canonical
     * constructor.
     */
    public static final StreamCodec<ByteBuf, ArenaResponsePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ArenaResponsePayload::accepted,
            ArenaResponsePayload::new);

    @Override
    public Type<ArenaResponsePayload> type() {
        return TYPE;
    }
}
