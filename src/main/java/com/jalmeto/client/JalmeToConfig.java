package com.jalmeto.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.jalmeto.JalmeTo;
import com.jalmeto.net.ArenaSettingsPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Player settings persisted in the config directory and synced to the
 * server. The value is sent in an ArenaSettingsPayload at join time and
 * whenever the player changes it.
 */
public final class JalmeToConfig {
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("jalmeto.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/** Keep-inventory toggle. On by default. */
	public static boolean keepInventory = true;

	private JalmeToConfig() {
	}

	/** Reads the saved settings, falling back to defaults on any error. */
	public static void load() {
		if (!Files.exists(PATH)) {
			return;
		}
		try {
			JsonObject json = GSON.fromJson(Files.readString(PATH), JsonObject.class);
			if (json != null && json.has("keepInventory")) {
				keepInventory = json.get("keepInventory").getAsBoolean();
			}
		} catch (IOException | RuntimeException e) {
			JalmeTo.LOGGER.warn("Failed to read {}, using defaults", PATH, e);
		}
	}

	public static void save() {
		JsonObject json = new JsonObject();
		json.addProperty("keepInventory", keepInventory);
		try {
			Files.writeString(PATH, GSON.toJson(json));
		} catch (IOException e) {
			JalmeTo.LOGGER.warn("Failed to write {}", PATH, e);
		}
	}

	/** Pushes the current value to the server (no-op if not connected). */
	public static void sync() {
		if (ClientPlayNetworking.canSend(ArenaSettingsPayload.TYPE)) {
			ClientPlayNetworking.send(new ArenaSettingsPayload(keepInventory));
		}
	}
}
