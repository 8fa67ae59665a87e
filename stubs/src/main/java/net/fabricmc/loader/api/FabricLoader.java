// Stand-in for Fabric Loader: reads fabric.mod.json from the classpath and calls its entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.network.chat.Component;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private boolean loaded;

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		// Resolved against the working directory and created on each call, where Fabric Loader
		// uses the config folder inside the game directory.
		Path dir = Path.of("config").toAbsolutePath();
		dir.toFile().mkdirs();
		return dir;
	}

	/**
	 * No such method in Fabric Loader. It runs once, with the flag set before any work. Each
	 * fabric.mod.json on the classpath must give an id and both main and client arrays of plain
	 * class-name strings, unlike Fabric Loader, which also accepts objects and missing lists.
	 * Every main entrypoint of all mods runs before any client one.
	 */
	public synchronized void loadMods() throws IOException, ReflectiveOperationException {
		if (loaded) {
			return;
		}
		loaded = true;
		List<JsonObject> entrypoints = new ArrayList<>();
		for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
				// Also loads language text for each mod id, which Fabric Loader itself does not
				// do.
				Component.loadLanguage(mod.get("id").getAsString());
				entrypoints.add(mod.getAsJsonObject("entrypoints"));
			}
		}
		for (JsonObject mod : entrypoints) {
			for (JsonElement main : mod.getAsJsonArray("main")) {
				((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
			}
		}
		for (JsonObject mod : entrypoints) {
			for (JsonElement client : mod.getAsJsonArray("client")) {
				((ClientModInitializer) Class.forName(client.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
			}
		}
	}
}
