// Stand-in for the game's start: loads the mods through fabric.mod.json, then plays one arena round and prints what the player sees.
package net.minecraft.client.main;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;

import org.lwjgl.glfw.GLFW;

/**
 * Instead of starting the game, it scripts one round: it ticks server and client together, presses
 * on-screen buttons by index, kills the mobs and prints titles, positions and the saved config.
 */
public final class Main {
	private static final MinecraftServer SERVER = new MinecraftServer();
	private static final Minecraft CLIENT = Minecraft.getInstance();

	public static void main(String[] args) throws Exception {
		FabricLoader.getInstance().loadMods();
		ServerLevel level = new ServerLevel(SERVER, 1L, 320);
		ServerPlayer player = SERVER.join(new ServerPlayer(level, 0.5, 64, 0.5));
		CLIENT.join(player);
		List<Mob> mobs = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Mob mob = new Mob(level, 4 + 3 * i, 64, 6);
			mob.setTarget(player);
			mobs.add(mob);
		}
		System.out.println("The player stands at " + player.position() + ", hunted by 3 mobs.");
		tick(20);
		System.out.println("Prompt screen: " + CLIENT.gui.screen().render());
		press(0);
		System.out.println("Overlay: " + player.overlays.get(0).getString());
		System.out.println("Arena: " + level.blocks.size() + " blocks; the player stands at " + player.position());
		mobs.forEach(mob -> System.out.println("A mob stands at " + mob.position()));
		mobs.forEach(mob -> mob.hurt(new DamageSource("player"), 100.0F));
		tick(61);
		for (Object packet : player.connection.sent) {
			if (packet instanceof ClientboundSetTitleTextPacket title) {
				System.out.println("Title: " + title.text().getString());
			} else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
				System.out.println("Subtitle: " + subtitle.text().getString());
			}
		}
		System.out.println("The player stands at " + player.position() + "; arena blocks left: " + level.blocks.size());
		CLIENT.pressKey(GLFW.GLFW_KEY_K);
		tick(1);
		press(0);
		System.out.println("Settings screen: " + CLIENT.gui.screen().render());
		System.out.println("config/jalmeto.json: " + Files.readString(FabricLoader.getInstance().getConfigDir().resolve("jalmeto.json")));
		press(1);
	}

	private static void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			SERVER.tick();
			CLIENT.tick();
		}
	}

	/**
	 * The index counts buttons in the order the open screen added them.
	 */
	private static void press(int button) {
		Button pressed = CLIENT.gui.screen().renderables.get(button);
		System.out.println("Press: " + pressed.getMessage().getString());
		pressed.onPress();
	}
}
