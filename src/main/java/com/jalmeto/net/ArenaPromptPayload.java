package com.jalmeto.net;

import com.jalmeto.JalmeTo;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sent to the target when mobs start hunting them: how many mobs and how long the prompt lasts. */
public record ArenaPromptPayload(int mobCount, int timeoutTicks) implements CustomPacketPayload {

    public static final Type<ArenaPromptPayload> TYPE = new Type<>(JalmeTo.id("arena_prompt"));

    public static final StreamCodec<ByteBuf, ArenaPromptPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ArenaPromptPayload::mobCount,
            ByteBufCodecs.VAR_INT, ArenaPromptPayload::timeoutTicks,
            ArenaPromptPayload::new);

    @Override
    public Type<ArenaPromptPayload> type() {
        return TYPE;
    }
}
