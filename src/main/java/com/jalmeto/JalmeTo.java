/*
 * Routes the mod's network messages and server events to ArenaManager, which holds the arena logic
 * that this class only forwards to. The server sends the prompt to the client. The player's answer
 * and keep-inventory choice come back through two serverbound receivers. Server ticks, player
 * death checks, disconnects, respawns and the two shutdown phases each go to a static ArenaManager
 * method.
 */
package com.jalmeto;

import com.jalmeto.net.ArenaPromptPayload;
import com.jalmeto.net.ArenaResponsePayload;
import com.jalmeto.net.ArenaSettingsPayload;
import com.jalmeto.server.ArenaManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entrypoint: registers the networking payloads and the server-side
 * ticking/lifecycle hooks.
 */
public class JalmeTo implements ModInitializer {
	/**
	 * The same string names the logger and forms the namespace of every identifier made by id.
	 */
	public static final String MOD_ID = "jalmeto";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/** Shorthand for an identifier in the jalmeto namespace. */
	public static Identifier id(String path) {
		// For example, id("main") gives jalmeto:main.
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	@Override
	public void onInitialize() {
		// Register payload codecs: clientbound for the prompt, serverbound for
		// the response and the settings.
		PayloadTypeRegistry.clientboundPlay().register(ArenaPromptPayload.TYPE, ArenaPromptPayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ArenaResponsePayload.TYPE, ArenaResponsePayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ArenaSettingsPayload.TYPE, ArenaSettingsPayload.STREAM_CODEC);

		// Fabric needs a payload type registered in PayloadTypeRegistry before a receiver is added
		// for it, so these come after the registrations above. The player comes from the
		// connection context, so a client can only answer for itself.
		ServerPlayNetworking.registerGlobalReceiver(ArenaResponsePayload.TYPE,
				(payload, ctx) -> ArenaManager.onResponse(ctx.player(), payload.accepted()));

		ServerPlayNetworking.registerGlobalReceiver(ArenaSettingsPayload.TYPE,
				(payload, ctx) -> ArenaManager.setKeepInventory(ctx.player(), payload.keepInventory()));

		// Called once per server tick, after the worlds have ticked.
		ServerTickEvents.END_SERVER_TICK.register(ArenaManager::tick);

		// A player's death is cancelled when the arena manager handles the fatal blow.
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
			// ALLOW_DEATH cancels the death when the listener returns false. So onFatalBlow
			// returning true means the player survives.
			if (entity instanceof ServerPlayer player) {
				return !ArenaManager.onFatalBlow(player);
			}
			// Deaths of non-player entities, such as arena mobs, always go ahead.
			return true;
		});

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ArenaManager.onDisconnect(handler.player));
		// The new player object is passed because respawning replaces the ServerPlayer instance.
		// wasDeath is ignored, so every respawn reaches onRespawn, including one after leaving the
		// End.
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, wasDeath) -> ArenaManager.onRespawn(newPlayer));
		// Stopping fires while players and worlds are still loaded. clearAll runs only once
		// shutdown has finished.
		ServerLifecycleEvents.SERVER_STOPPING.register(ArenaManager::onServerStopping);
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> ArenaManager.clearAll());

		LOGGER.info("Mob Arena initialized");
	}
}
