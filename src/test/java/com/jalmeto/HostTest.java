/*
 * Drives the mod's tests through the host. Loading happens once per JVM: it writes the config,
 * captures stderr and wraps each server receiver so incoming payloads are logged in RECEIVED.
 * After that each test gets a fresh server, level and player, moved on with tick(). Helpers spawn
 * mobs that target the player, press screen buttons, read overlays and title packets, and check
 * end states that several tests share.
 */
package com.jalmeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmeto.client.JalmeToConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;

/** The mod loaded once through the stand-in host; each test gets a new server with a player that the client plays. */
abstract class HostTest {
	static final Vec3 HOME = new Vec3(0.5, 64, 0.5);
	static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("jalmeto.json");
	/** Every payload that reached the server's receivers. */
	static final List<CustomPacketPayload> RECEIVED = new ArrayList<>();
	static String loadLog;
	static boolean keepInventoryAtStart;

	final MinecraftServer server = new MinecraftServer();
	final ServerLevel level = new ServerLevel(server, 7L, 320);
	final Minecraft client = Minecraft.getInstance();
	ServerPlayer player;

	@BeforeAll
	static void loadTheMod() throws Throwable {
		if (loadLog == null) {
			// False differs from the default of true that a bad file falls back to, so
			// keepInventoryAtStart shows the file was really read.
			Files.writeString(CONFIG, "{\"keepInventory\": false}");
			loadLog = stderr(FabricLoader.getInstance()::loadMods);
			keepInventoryAtStart = JalmeToConfig.keepInventory;
			ServerPlayNetworking.RECEIVERS.replaceAll((type, receiver) -> recording(receiver));
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> recording(ServerPlayNetworking.PlayPayloadHandler receiver) {
		return (payload, context) -> {
			RECEIVED.add(payload);
			receiver.receive(payload, context);
		};
	}

	/**
	 * Swaps System.err for an in-memory stream while run executes and restores it in finally; if
	 * run throws, the exception propagates and the captured text is lost.
	 */
	static String stderr(Executable run) throws Throwable {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			run.execute();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	@BeforeEach
	void join() {
		JalmeToConfig.keepInventory = true;
		player = server.join(new ServerPlayer(level, HOME.x, HOME.y, HOME.z));
		client.join(player);
		// Cleared after the client joins, so the settings payload sent on joining is not seen; a
		// test that needs it makes the client join again.
		RECEIVED.clear();
	}

	@AfterEach
	void stop() {
		// Done while the server still runs, since closing an open prompt screen sends it a
		// decline.
		client.gui.setScreen(null);
		server.stop();
	}

	void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			server.tick();
			client.tick();
		}
	}

	static Mob hunter(LivingEntity target, double distance) {
		// Placed distance blocks along +x from the target, at its height and in its level; for the
		// player at HOME, 3 gives (3.5, 64, 0.5).
		Mob mob = new Mob(target.level(), target.position().x + distance, target.position().y, target.position().z);
		mob.setTarget(target);
		return mob;
	}

	List<Mob> hunters(int count) {
		List<Mob> mobs = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			mobs.add(hunter(player, 3 + i));
		}
		return mobs;
	}

	/** Mobs hunt the player, who is asked and presses Accept. */
	List<Mob> fight(int count) {
		List<Mob> mobs = hunters(count);
		tick(20);
		button(0).onPress();
		return mobs;
	}

	Button button(int index) {
		return client.gui.screen().renderables.get(index);
	}

	String overlay() {
		return player.overlays.get(player.overlays.size() - 1).getString();
	}

	/** Subtitle and title texts, in the order sent. */
	List<Component> titles() {
		List<Component> titles = new ArrayList<>();
		for (Object packet : player.connection.sent) {
			if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
				titles.add(subtitle.text());
			} else if (packet instanceof ClientboundSetTitleTextPacket title) {
				titles.add(title.text());
			}
		}
		return titles;
	}

	void assertHomeWithArenaAndMobsGone(List<Mob> mobs) {
		assertEquals(0, player.position().distanceTo(HOME));
		assertTrue(mobs.stream().allMatch(Mob::isRemoved), "mobs left");
		assertTrue(level.blocks.isEmpty(), "arena left");
	}

	void assertCoolingDown() {
		// A new hunter 3 blocks away for the 20 ticks that would otherwise freeze it and ask; its
		// AI staying on shows that no prompt was made.
		Mob mob = hunter(player, 3);
		tick(20);
		assertFalse(mob.noAi, "asked again during the cooldown");
	}
}
