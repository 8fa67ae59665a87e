/*
 * Runs each of the mod's jobs end to end: loading and registration, freezing hunters and
 * prompting, the prompt and settings screens, decline and accept, victory, defeat, death and
 * escape, and what leaving, respawning and stopping the server undo. Each test starts from the
 * player HostTest joins at HOME. It judges only what the host records: packets sent to the player,
 * payloads in RECEIVED, rendered screen text, the level's block map and mob flags.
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
import com.jalmeto.client.gui.JalmeToSettingsScreen;
import com.jalmeto.net.ArenaPromptPayload;
import com.jalmeto.net.ArenaResponsePayload;
import com.jalmeto.net.ArenaSettingsPayload;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** One test for each job of shared/JOBS.md, driven only by what the host does. */
class JobsTest extends HostTest {
	private static final DamageSource HIT = new DamageSource("mob");

	/**
	 * Drops styling so titles compare as plain strings; the trophy font is checked separately.
	 */
	private static List<String> texts(List<Component> components) {
		return components.stream().map(Component::getString).toList();
	}

	@Test
	void loadingRegistersCodecsReceiversHooksAndTheKey() {
		assertTrue(loadLog.contains("Mob Arena initialized"));
		Set<CustomPacketPayload.Type<?>> serverbound = Set.of(ArenaResponsePayload.TYPE, ArenaSettingsPayload.TYPE);
		// Exact set equality, so an extra registration fails as well as a missing one.
		assertEquals(Set.of(ArenaPromptPayload.TYPE), PayloadTypeRegistry.clientboundPlay().codecs.keySet());
		assertEquals(serverbound, PayloadTypeRegistry.serverboundPlay().codecs.keySet());
		assertEquals(serverbound, ServerPlayNetworking.RECEIVERS.keySet());
		assertEquals(Set.of(ArenaPromptPayload.TYPE), ClientPlayNetworking.RECEIVERS.keySet());
		for (Event<?> event : List.of(ServerTickEvents.END_SERVER_TICK, ServerLivingEntityEvents.ALLOW_DEATH,
				ServerPlayConnectionEvents.DISCONNECT, ServerPlayerEvents.AFTER_RESPAWN, ServerLifecycleEvents.SERVER_STOPPING,
				ServerLifecycleEvents.SERVER_STOPPED, ClientPlayConnectionEvents.JOIN, ClientTickEvents.END_CLIENT_TICK)) {
			assertEquals(1, event.listeners.size());
		}
		assertTrue(KeyMappingHelper.MAPPINGS.stream().anyMatch(key -> key.key == GLFW.GLFW_KEY_K && key.name.equals("key.jalmeto.settings")));
	}

	@Test
	void huntersAreFrozenOnTheTwentiethTickAndThePlayerAsked() {
		List<Mob> hunters = hunters(2);
		// At 25 blocks this mob stays unfrozen while those at 3 and 4 are frozen; elsewhere is
		// near but hunts another mob, so it is left alone too.
		Mob far = hunter(player, 25);
		Mob elsewhere = hunter(player, 5);
		elsewhere.setTarget(new Mob(level, 9, 64, 9));
		// Nothing is frozen after 19 ticks. The 20th tick freezes both hunters, makes them
		// invulnerable and sends one prompt that counts only those two, with 600 ticks to answer.
		tick(19);
		assertFalse(hunters.get(0).noAi);
		tick(1);
		hunters.forEach(mob -> assertTrue(mob.noAi && mob.invulnerable));
		assertFalse(far.noAi || elsewhere.noAi);
		assertEquals(List.of(new ArenaPromptPayload(2, 600)), player.connection.sent);
	}

	@Test
	void promptScreenShowsTheHuntAndSendsOneAnswer() {
		hunters(3);
		tick(20);
		assertEquals(List.of("You are being hunted!", "3 mobs are hunting you.", "Fight them in an arena?",
				"Declining in 30 seconds", "Fight in the arena", "Decline"), client.gui.screen().render());
		// Button 1 is Decline; the screen closes and exactly one false response reaches the
		// server.
		button(1).onPress();
		assertNull(client.gui.screen());
		assertEquals(List.of(new ArenaResponsePayload(false)), RECEIVED);
	}

	@Test
	void declineUnfreezesTheMobsAndStartsTheCooldown() {
		Mob mob = hunters(1).get(0);
		tick(20);
		button(1).onPress();
		assertFalse(mob.noAi || mob.invulnerable);
		// With the mob still near, no second prompt comes until exactly the 600th tick after the
		// decline.
		tick(599);
		assertEquals(1, player.connection.sent.size());
		tick(1);
		assertEquals(2, player.connection.sent.size());
	}

	@Test
	void acceptBuildsTheArenaFarAwayAndMovesEveryoneIn() {
		List<Mob> mobs = hunters(2);
		tick(20);
		// Added after the prompt but before Accept, this mob is still moved in, so the overlay
		// counts 3.
		mobs.add(hunter(player, 6));
		button(0).onPress();
		Vec3 centre = player.position();
		double distance = Math.hypot(centre.x - HOME.x, centre.z - HOME.z);
		// The player lands 219 to 301 blocks from HOME horizontally, at height 280, with a solid
		// block right under the feet.
		assertTrue(distance >= 219 && distance <= 301, "centre " + distance + " away");
		assertEquals(320 - 40, centre.y);
		assertFalse(level.getBlockState(new BlockPos(Mth.floor(centre.x), 279, Mth.floor(centre.z))).isAir());
		for (Mob mob : mobs) {
			assertTrue(mob.position().distanceTo(centre) <= 12);
			assertTrue(mob.persistenceRequired && !mob.noAi);
			assertSame(player, mob.getTarget());
		}
		assertEquals("The fight begins! Mobs: 3", overlay());
	}

	@Test
	void victoryShowsTheTrophyTitleThenSendsThePlayerHome() {
		player.setRot(45, 10);
		List<Mob> mobs = fight(2);
		player.setRot(90, 0);
		mobs.forEach(mob -> mob.hurt(HIT, 100));
		tick(1);
		assertEquals(List.of("Every mob is defeated", "\uE000 Victory!"), texts(titles()));
		assertEquals(new FontDescription.Resource(JalmeTo.id("trophy")), titles().get(1).siblings.get(0).style.font());
		// Titles come on the tick after the kill; the trip home happens 60 ticks after the kill,
		// checked one tick early and then on time.
		tick(59);
		assertNotEquals(0, player.position().distanceTo(HOME));
		tick(1);
		assertEquals(0, player.position().distanceTo(HOME));
		// The rotation from before accepting, not the one turned to in the arena, is what the trip
		// home restores.
		assertEquals(List.of(45F, 10F), List.of(player.getYRot(), player.getXRot()));
		assertTrue(level.blocks.isEmpty());
		assertCoolingDown();
	}

	@Test
	void fatalBlowWithKeepInventoryIsADefeat() {
		List<Mob> mobs = fight(2);
		player.effects.add("poison");
		player.remainingFireTicks = 80;
		player.hurt(HIT, 30);
		// The blow of 30 leaves 2 health, one heart, and clears effects and fire at once, without
		// any tick.
		assertEquals(2F, player.health);
		assertTrue(player.effects.isEmpty() && player.remainingFireTicks == 0);
		assertEquals(List.of("Sent home with one heart, inventory kept", "Defeat"), texts(titles()));
		assertHomeWithArenaAndMobsGone(mobs);
		assertCoolingDown();
	}

	@Test
	void fatalBlowWithoutKeepInventoryIsADeath() {
		// K opens settings; button 0 turns keepInventory off and button 1 is Done, which closes
		// the screen before the fight.
		client.pressKey(GLFW.GLFW_KEY_K);
		tick(1);
		button(0).onPress();
		button(1).onPress();
		Mob mob = fight(1).get(0);
		player.hurt(HIT, 30);
		assertTrue(player.isDeadOrDying());
		// A real death leaves the arena until the next tick and keeps the mob, unlike a defeat;
		// the player is respawned before the cooldown check, since a dying player is never asked.
		assertFalse(level.blocks.isEmpty());
		tick(1);
		assertTrue(level.blocks.isEmpty());
		assertFalse(mob.isRemoved());
		player = server.respawn(player);
		assertCoolingDown();
	}

	@Test
	void runningFarFromTheArenaIsAnEscape() {
		List<Mob> mobs = fight(2);
		// 41 blocks out is an escape within one tick; RulesTest shows that 36 is not.
		player.teleportTo(player.position().x + 41, player.position().y, player.position().z);
		tick(1);
		assertEquals("You escaped the arena.", overlay());
		assertHomeWithArenaAndMobsGone(mobs);
		assertCoolingDown();
	}

	@Test
	void aMobThatLosesItsTargetHuntsThePlayerAgain() {
		Mob mob = fight(1).get(0);
		mob.setTarget(null);
		tick(1);
		assertSame(player, mob.getTarget());
	}

	@Test
	void settingsScreenTogglesSavesAndSendsKeepInventory() throws Exception {
		client.pressKey(GLFW.GLFW_KEY_K);
		tick(1);
		assertInstanceOf(JalmeToSettingsScreen.class, client.gui.screen());
		// Keep inventory was on from join(), so one press turns it OFF, writes the file and sends
		// false to the server.
		button(0).onPress();
		assertEquals(List.of("Mob Arena Settings", "Keep inventory: OFF", "Done"), client.gui.screen().render());
		assertTrue(Files.readString(CONFIG).contains("\"keepInventory\": false"));
		assertEquals(List.of(new ArenaSettingsPayload(false)), RECEIVED);
		button(1).onPress();
		assertNull(client.gui.screen());
	}

	@Test
	void settingsAreReadAtStartSentOnJoinAndForgottenOnLeave() {
		assertFalse(keepInventoryAtStart);
		JalmeToConfig.keepInventory = false;
		// Joining again sends the client's setting, which the earlier join in HostTest cleared
		// from RECEIVED.
		client.join(player);
		assertEquals(List.of(new ArenaSettingsPayload(false)), RECEIVED);
		player.disconnect();
		// A new player with the same UUID; the fatal hit leaves 2 health, so the false sent before
		// leaving was dropped and keep inventory applies again.
		ServerPlayer back = server.join(new ServerPlayer(level, HOME.x, HOME.y, HOME.z));
		back.uuid = player.getUUID();
		hunter(back, 3);
		tick(20);
		// Sent straight to the server, since the client still plays the old player.
		ServerPlayNetworking.receive(back, new ArenaResponsePayload(true));
		back.hurt(HIT, 30);
		assertEquals(2F, back.health);
	}

	@Test
	void leavingDuringAFightSendsThePlayerBackAndClearsTheArena() {
		List<Mob> mobs = fight(2);
		player.disconnect();
		assertHomeWithArenaAndMobsGone(mobs);
	}

	@Test
	void respawnDuringAFightClearsTheArena() {
		List<Mob> mobs = fight(2);
		player = server.respawn(player);
		assertTrue(mobs.stream().allMatch(Mob::isRemoved));
		assertTrue(level.blocks.isEmpty());
		assertCoolingDown();
	}

	@Test
	void stoppingReleasesTheAskedSendsFightersHomeAndForgetsEverything() {
		List<Mob> mobs = fight(1);
		ServerPlayer asked = server.join(new ServerPlayer(level, 500, 64, 500));
		Mob waiting = hunter(asked, 3);
		// 25 ticks: the second player is asked on the 20th, which freezes its mob.
		tick(25);
		assertTrue(waiting.noAi);
		server.stop();
		assertFalse(waiting.noAi);
		assertHomeWithArenaAndMobsGone(mobs);
		// After the stop, the mob still hunting is asked again after exactly 20 ticks, so no
		// cooldown or earlier state outlives the stop.
		tick(19);
		assertFalse(waiting.noAi);
		tick(1);
		assertTrue(waiting.noAi);
	}
}
