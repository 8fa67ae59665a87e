/*
 * Tests the edge cases under the jobs: who may be asked, what frees mobs frozen for a prompt, and
 * accepting when no mob is left. It also covers the prompt screen's wording and timing, the arena
 * geometry through ArenaBuilder called directly, escape by changing level, and a broken config
 * file.
 */
package com.jalmeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmeto.client.JalmeToConfig;
import com.jalmeto.client.gui.ArenaPromptScreen;
import com.jalmeto.client.gui.JalmeToSettingsScreen;
import com.jalmeto.net.ArenaResponsePayload;
import com.jalmeto.server.ArenaBuilder;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The rules and branches that the jobs rest on. */
class RulesTest extends HostTest {

	@Test
	void noOneIsAskedWhileSpectatingDyingAskedOrFightingNorForMobsHeldForAnother() {
		ServerPlayer spectator = server.join(new ServerPlayer(level, 100, 64, 0));
		spectator.spectator = true;
		Mob watched = hunter(spectator, 3);
		ServerPlayer dying = server.join(new ServerPlayer(level, 200, 64, 0));
		dying.setHealth(0);
		Mob late = hunter(dying, 3);
		Mob held = hunters(1).get(0);
		tick(20);
		// Neither the spectator nor the player at 0 health was asked, so their mobs keep their AI.
		assertFalse(watched.noAi || late.noAi);
		ServerPlayer other = server.join(new ServerPlayer(level, 4, 64, 0.5));
		// Held is already frozen for the player's prompt, so its hunting other for 20 ticks asks
		// no one.
		held.setTarget(other);
		tick(20);
		assertTrue(other.connection.sent.isEmpty());
		// No second prompt while the player is already asked, and, after Accept, none while
		// fighting either.
		assertEquals(1, player.connection.sent.size());
		button(0).onPress();
		hunter(player, 3);
		tick(20);
		assertEquals(1, player.connection.sent.size());
	}

	@Test
	void leavingDyingOrTimingOutWhileAskedFreesTheMobsAndALateAnswerIsIgnored() {
		Mob mine = hunters(1).get(0);
		ServerPlayer leaving = server.join(new ServerPlayer(level, 100, 64, 0));
		Mob left = hunter(leaving, 3);
		ServerPlayer dying = server.join(new ServerPlayer(level, 200, 64, 0));
		Mob widowed = hunter(dying, 3);
		tick(20);
		leaving.disconnect();
		assertFalse(left.noAi);
		dying.hurt(new DamageSource("fall"), 100);
		// Only the server ticks, so the client's own countdown never runs and its screen stays
		// open; the mob freed on the 600th tick is freed by the server's timeout.
		for (int i = 0; i < 599; i++) {
			server.tick();
		}
		assertFalse(widowed.noAi);
		assertTrue(mine.noAi);
		server.tick();
		assertFalse(mine.noAi);
		// Accept pressed after the timeout is ignored: no move and no overlay.
		button(0).onPress();
		assertEquals(0, player.position().distanceTo(HOME));
		assertTrue(player.overlays.isEmpty());
	}

	@Test
	void acceptingWithNoMobLeftBuildsNothing() {
		Mob mob = hunters(1).get(0);
		tick(20);
		// The only mob is gone between prompt and Accept; the cooldown still starts.
		mob.discard();
		button(0).onPress();
		assertEquals("No mobs are left to fight.", overlay());
		assertEquals(0, player.position().distanceTo(HOME));
		assertTrue(level.blocks.isEmpty());
		assertCoolingDown();
	}

	@Test
	void promptWordingCountdownDeclinesAndNoScreenOverAnother() {
		// Built directly with one mob and 41 ticks; 41 ticks are 2.05 seconds at 20 per second,
		// shown as 3, so part seconds round up.
		client.setScreenAndShow(new ArenaPromptScreen(1, 41));
		List<String> lines = client.gui.screen().render();
		assertEquals(List.of("A mob is hunting you.", "Declining in 3 seconds"), List.of(lines.get(1), lines.get(3)));
		// No answer through tick 40; the 41st closes the screen and sends a decline, and closing a
		// prompt another way sends one too.
		for (int i = 0; i < 40; i++) {
			client.tick();
		}
		assertTrue(RECEIVED.isEmpty());
		client.tick();
		assertNull(client.gui.screen());
		assertEquals(List.of(new ArenaResponsePayload(false)), RECEIVED);
		client.setScreenAndShow(new ArenaPromptScreen(2, 600));
		client.gui.setScreen(null);
		assertEquals(2, RECEIVED.size());
		// With settings open, the prompt sent on the 20th tick does not replace the screen, and a
		// second K opens nothing new.
		client.pressKey(GLFW.GLFW_KEY_K);
		hunters(1);
		tick(20);
		Screen settings = client.gui.screen();
		assertInstanceOf(JalmeToSettingsScreen.class, settings);
		assertEquals(1, player.connection.sent.size());
		client.pressKey(GLFW.GLFW_KEY_K);
		tick(1);
		assertSame(settings, client.gui.screen());
	}

	@Test
	void arenaBuildsWallsAndPillarsOnlyIntoAirAndRemovesAllItPlaced() {
		BlockPos taken = new BlockPos(0, 99, 0);
		Block.State foreign = new Block().defaultBlockState();
		level.setBlockAndUpdate(taken, foreign);
		// The block at y 99 lies under the centre and is already taken, so it must survive and be
		// the one block in the level not placed by the builder.
		ArenaBuilder.Arena arena = ArenaBuilder.build(level, new BlockPos(0, 100, 0));
		int radius = arena.radius();
		assertEquals(foreign, level.getBlockState(taken));
		assertEquals(arena.placed().size() + 1, level.blocks.size());
		int pillars = 0;
		for (int x = -radius - 1; x <= radius + 1; x++) {
			for (int z = -radius - 1; z <= radius + 1; z++) {
				double distance = Math.sqrt(x * x + z * z);
				int height = 0;
				// Counts solid blocks up from the centre's height, stopping at air or a torch, so
				// a torch on top is left out of the height.
				while (!level.getBlockState(new BlockPos(x, 100 + height, z)).isAir()
						&& !level.getBlockState(new BlockPos(x, 100 + height, z)).equals(Blocks.TORCH.defaultBlockState())) {
					height++;
				}
				// Cells just outside the radius form the wall: with radius 12, (13, 0) and (12, 5)
				// both lie at 13 and count, while (13, 5) at about 13.9 does not.
				if (distance > radius && distance <= radius + 1.4) {
					assertTrue(height >= 6 && height <= 9, "wall " + height + " high");
				} else if (height > 0) {
					pillars++;
				}
			}
		}
		assertTrue(pillars >= 2 && pillars <= 4, pillars + " pillars");
		assertTrue(level.blocks.containsValue(Blocks.TORCH.defaultBlockState()));
		ArenaBuilder.remove(arena);
		// Removal takes back exactly the placed list and leaves the foreign block where it was.
		assertEquals(Map.of(taken, foreign), level.blocks);
	}

	@Test
	void arenaCentreIsInTheDistanceBandBelowTheTopAndSpawnPointsInsideTheRing() {
		RandomSource random = new RandomSource(3);
		for (int i = 0; i < 50; i++) {
			BlockPos centre = ArenaBuilder.pickCenter(level, HOME, random);
			double distance = Math.hypot(centre.getX() - HOME.x, centre.getZ() - HOME.z);
			assertTrue(distance > 218 && distance < 302, "centre " + distance + " away");
			assertEquals(280, centre.getY());
		}
		// An arena made by hand with radius 12 and nothing placed, only to check that spawn points
		// lie 6 to 8 from its centre.
		ArenaBuilder.Arena arena = new ArenaBuilder.Arena(level, new BlockPos(0, 100, 0), 12, List.of());
		for (Vec3 spawn : ArenaBuilder.mobSpawnPoints(arena, 6, random)) {
			double distance = spawn.distanceTo(arena.centerVec());
			assertTrue(distance >= 6 && distance <= 8, "spawn " + distance + " from the centre");
		}
	}

	@Test
	void changingLevelIsAnEscapeButStayingNearTheArenaIsNot() {
		List<Mob> mobs = fight(1);
		Vec3 centre = player.position();
		player.teleportTo(centre.x + 36, centre.y, centre.z);
		tick(1);
		assertNotEquals(0, player.position().distanceTo(HOME));
		// The same coordinates in another level count as an escape, and the player is brought back
		// to the first level.
		player.teleportTo(new ServerLevel(server, 9L, 320), centre.x, centre.y, centre.z, Set.of(), 0, 0, false);
		tick(1);
		assertEquals("You escaped the arena.", overlay());
		assertEquals(level, player.level());
		assertHomeWithArenaAndMobsGone(mobs);
	}

	@Test
	void badConfigFileFallsBackToTheDefaultWithAWarning() throws Throwable {
		Files.writeString(CONFIG, "{ not json");
		// Reloaded directly, since the mod loads only once; a parse failure warns on stderr and
		// keeps the default of true.
		assertTrue(stderr(JalmeToConfig::load).contains("Failed to read"));
		assertTrue(JalmeToConfig.keepInventory);
	}
}
