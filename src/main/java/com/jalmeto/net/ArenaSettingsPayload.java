/*
 * Network payload carrying one boolean keep-inventory flag. Its codec reads and writes only that
 * bool, and type() hands back the shared TYPE id.
 */
package com.jalmeto.net;

import com.jalmeto.JalmeTo;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries the client's "keep inventory" setting. */
public record ArenaSettingsPayload(boolean keepInventory) implements CustomPacketPayload {

    /**
     * Keyed by the mod's "arena_settings" id; type() returns this same instance.
     */
    public static final Type<ArenaSettingsPayload> TYPE = new Type<>(JalmeTo.id("arena_settings"));

    /**
     * The wire form is one boolean, decoded straight into the record.
     */
    public static final StreamCodec<ByteBuf, ArenaSettingsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ArenaSettingsPayload::keepInventory,
            ArenaSettingsPayload::new);

    @Override
    public Type<ArenaSettingsPayload> type() {
        return TYPE;
    }
}
