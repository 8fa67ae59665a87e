/*
 * Runs the whole arena encounter for each player from a server tick. Every 20 ticks it looks for
 * mobs targeting a player, freezes them and sends a prompt. onResponse either releases the mobs or
 * builds an arena and moves the player and mobs there. tickFights then watches each fight for
 * victory, death, disconnect or escape, returning the player and tearing down the arena. Four
 * static UUID-keyed maps hold pending prompts, fights, cooldowns and keep-inventory flags. The
 * event hooks below keep these maps in step with deaths, respawns, disconnects and server
 * shutdown.
 */
package com.jalmeto.server;

import com.jalmeto.JalmeTo;
import com.jalmeto.net.ArenaPromptPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class ArenaManager {

    /**
     * Sets how often scanForAttackers runs: once every 20 calls to tick.
     */
    private static final int SCAN_INTERVAL_TICKS = 20;
    private static final int DETECT_RANGE = 16;
    /**
     * 600 ticks, which is 30 seconds at the standard 20 ticks per second. The same value is sent
     * to the client in the prompt payload.
     */
    private static final int PROMPT_TIMEOUT_TICKS = 600;
    private static final int COOLDOWN_TICKS = 600;
    /**
     * Ticks between the victory title and the player being returned.
     */
    private static final int VICTORY_DELAY_TICKS = 60;

    private static final int TITLE_FADE_IN = 10;
    private static final int TITLE_STAY = 30;
    private static final int TITLE_FADE_OUT = 20;

    /**
     * Font used only for the one-character glyph placed before the victory title.
     */
    private static final FontDescription TROPHY_FONT = new FontDescription.Resource(JalmeTo.id("trophy"));

    /** Mobs frozen mid-chase, waiting for the player's answer. */
    private static final class Pending {
        final ServerPlayer player;
        final List<Mob> mobs;
        /**
         * Counted down once per tick by tickPending while the player is connected and alive.
         */
        int ticksLeft = PROMPT_TIMEOUT_TICKS;

        Pending(ServerPlayer player, List<Mob> mobs) {
            this.player = player;
            this.mobs = mobs;
        }
    }

    /** A running fight and where to send the player back afterwards. */
    private static final class Fight {
        final ServerPlayer player;
        final List<Mob> mobs;
        final ArenaBuilder.Arena arena;
        final Vec3 returnPos;
        final float returnYaw;
        final float returnPitch;
        /**
         * A value of -1 means the fight is still going. tickFights sets it to VICTORY_DELAY_TICKS
         * once every mob is gone.
         */
        int victoryCountdown = -1;

        /**
         * The return position and rotation are read from the player here. That is why startFight
         * builds the Fight before teleporting the player.
         */
        Fight(ServerPlayer player, List<Mob> mobs, ArenaBuilder.Arena arena) {
            this.player = player;
            this.mobs = mobs;
            this.arena = arena;
            this.returnPos = player.position();
            this.returnYaw = player.getYRot();
            this.returnPitch = player.getXRot();
        }
    }

    /**
     * scanForAttackers only adds players found in neither map, and onResponse removes the pending
     * entry before starting a fight, so a player sits in at most one of them.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static final Map<UUID, Fight> FIGHTS = new HashMap<>();
    /** Ticks until a player may be prompted again. */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    /** Defaults to true for players who never sent a setting. */
    private static final Map<UUID, Boolean> KEEP_INVENTORY = new HashMap<>();

    /**
     * Counts tick calls since the last scan, wrapping at SCAN_INTERVAL_TICKS.
     */
    private static int scanClock;

    private ArenaManager() {
    }

    /**
     * Call once per server tick; all timers here count in calls to this method.
     */
    public static void tick(MinecraftServer server) {
        // Entries drop out the moment they reach 0. A fresh 600 disappears on the 600th call after
        // it was set.
        COOLDOWNS.replaceAll((id, ticks) -> ticks - 1);
        COOLDOWNS.values().removeIf(ticks -> ticks <= 0);

        // Pending prompts and fights are advanced before the scan, so a player whose prompt ends
        // this tick is already on cooldown and is skipped.
        tickPending();
        tickFights();

        if (++scanClock >= SCAN_INTERVAL_TICKS) {
            scanClock = 0;
            scanForAttackers(server);
        }
    }

    private static void scanForAttackers(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            // Players already prompted, fighting, cooling down, spectating or dying are not
            // prompted again.
            if (PENDING.containsKey(id) || FIGHTS.containsKey(id) || COOLDOWNS.containsKey(id)
                    || player.isSpectator() || player.isDeadOrDying()) {
                continue;
            }

            List<Mob> attackers = findAttackers(player);
            if (attackers.isEmpty()) {
                continue;
            }

            // Freeze the mobs while the player decides.
            for (Mob mob : attackers) {
                // The mobs get no AI and cannot be hurt while the player decides. releaseMobs
                // undoes both.
                freeze(mob, true);
            }
            PENDING.put(id, new Pending(player, attackers));
            // The client is told how many mobs are attacking and the timeout in ticks.
            ServerPlayNetworking.send(player, new ArenaPromptPayload(attackers.size(), PROMPT_TIMEOUT_TICKS));
        }
    }

    private static List<Mob> findAttackers(ServerPlayer player) {
        ServerLevel level = player.level();
        // The search box is the player's bounding box grown 16 blocks on every side. Mobs already
        // held by another prompt or fight are left out.
        return level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(DETECT_RANGE),
                mob -> mob.isAlive() && mob.getTarget() == player && !isMobBusy(mob));
    }

    /**
     * Linear scan over every pending and fighting mob list; cost grows with active encounters.
     */
    private static boolean isMobBusy(Mob mob) {
        for (Pending pending : PENDING.values()) {
            if (pending.mobs.contains(mob)) {
                return true;
            }
        }
        for (Fight fight : FIGHTS.values()) {
            if (fight.mobs.contains(mob)) {
                return true;
            }
        }
        return false;
    }

    private static void tickPending() {
        Iterator<Pending> it = PENDING.values().iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            // Short-circuit order means ticksLeft is only decremented while the player is
            // connected and alive. The entry ends when the count reaches 0, or at once if the
            // player left or died.
            if (!pending.player.hasDisconnected() && !pending.player.isDeadOrDying()
                    && --pending.ticksLeft > 0) {
                continue;
            }
            // Timeout or the player left/died: mobs go back to business as usual.
            it.remove();
            releaseMobs(pending.mobs);
            COOLDOWNS.put(pending.player.getUUID(), COOLDOWN_TICKS);
        }
    }

    public static void onResponse(ServerPlayer player, boolean accepted) {
        // Removing first means a second or late response finds nothing and returns.
        Pending pending = PENDING.remove(player.getUUID());
        if (pending == null) {
            return; // stale prompt (timed out already)
        }
        // Mobs are unfrozen on both accept and decline; an accepted fight needs them moving.
        releaseMobs(pending.mobs);
        if (!accepted) {
            COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
            return;
        }

        // Use the attackers still alive/known, plus anything newly aggroed while they waited.
        List<Mob> mobs = new ArrayList<>();
        // Frozen mobs that died or were removed during the wait are dropped.
        for (Mob mob : pending.mobs) {
            if (mob.isAlive() && !mob.isRemoved()) {
                mobs.add(mob);
            }
        }
        // Because the pending entry is already gone, the original mobs can show up here too. The
        // contains check keeps each mob only once.
        for (Mob mob : findAttackers(player)) {
            if (!mobs.contains(mob)) {
                mobs.add(mob);
            }
        }
        // Nothing left to fight: the player gets a message and the normal cooldown.
        if (mobs.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.jalmeto.no_mobs"));
            COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
            return;
        }
        startFight(player, mobs);
    }

    private static void startFight(ServerPlayer player, List<Mob> mobs) {
        ServerLevel level = player.level();
        RandomSource random = level.getRandom();
        // The arena lands 220 to 300 blocks away, in the same level as the player.
        ArenaBuilder.Arena arena = ArenaBuilder.build(level, ArenaBuilder.pickCenter(level, player.position(), random));
        Fight fight = new Fight(player, mobs, arena);

        Vec3 center = arena.centerVec();
        // Puts the player on the floor surface at the center, keeping their current view rotation.
        player.teleportTo(level, center.x, center.y, center.z, Set.of(), player.getYRot(), player.getXRot(), false);
        player.resetFallDistance();

        // One spawn point is made per mob, so the index lines up with the mob list.
        List<Vec3> spawns = ArenaBuilder.mobSpawnPoints(arena, mobs.size(), random);
        for (int i = 0; i < mobs.size(); i++) {
            Mob mob = mobs.get(i);
            Vec3 spawn = spawns.get(i);
            mob.teleportTo(spawn.x, spawn.y, spawn.z);
            mob.resetFallDistance();
            // Persistence keeps the moved mobs from despawning during the fight.
            mob.setPersistenceRequired();
            mob.setTarget(player);
        }

        FIGHTS.put(player.getUUID(), fight);
        player.sendOverlayMessage(Component.translatable("message.jalmeto.fight_start", mobs.size()));
    }

    private static void tickFights() {
        Iterator<Fight> it = FIGHTS.values().iterator();
        while (it.hasNext()) {
            Fight fight = it.next();
            ServerPlayer player = fight.player;
            // Dead or removed mobs are pruned first, so an empty list below means every opponent
            // is gone.
            fight.mobs.removeIf(mob -> mob.isRemoved() || mob.isDeadOrDying());

            if (player.hasDisconnected()) {
                // Player left: clear the arena and its mobs.
                it.remove();
                // On disconnect the mobs are discarded with the arena, and no cooldown is set.
                dismantle(fight, true);
                continue;
            }

            if (player.isDeadOrDying()) {
                // Player died: the arena is removed, the mobs stay.
                it.remove();
                // On death the arena blocks go but surviving mobs stay, and the player is not
                // moved.
                dismantle(fight, false);
                COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
                continue;
            }

            // Victory hold: the countdown burns out, then the player is dropped back home.
            if (fight.victoryCountdown >= 0) {
                // Set to 60, the countdown reaches 0 on the 60th following tick. Until then the
                // escape and retarget checks are skipped.
                if (--fight.victoryCountdown <= 0) {
                    it.remove();
                    returnPlayer(fight);
                    // Mobs are not discarded here; the list is already empty when victory starts.
                    dismantle(fight, false);
                    COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
                }
                continue;
            }

            if (fight.mobs.isEmpty()) {
                fight.victoryCountdown = VICTORY_DELAY_TICKS;
                sendTitle(player,
                        Component.empty()
                                .append(Component.literal("\uE000 ").withStyle(style -> style.withFont(TROPHY_FONT)))
                                .append(Component.translatable("title.jalmeto.victory")
                                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)),
                        Component.translatable("title.jalmeto.victory.sub").withStyle(ChatFormatting.YELLOW));
                continue;
            }

            // Escape checks: moving far out of the arena or to another dimension ends the fight.
            Vec3 center = fight.arena.centerVec();
            // Leaving the arena's level, or getting more than radius + 24 blocks from the center
            // (36 with radius 12), counts as fleeing.
            boolean fled = player.level() != fight.arena.level()
                    || player.position().distanceTo(center) > fight.arena.radius() + 24;
            if (fled) {
                it.remove();
                player.sendOverlayMessage(Component.translatable("message.jalmeto.escape"));
                returnPlayer(fight);
                dismantle(fight, true);
                COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
                continue;
            }

            // Keep the pack focused on the player (mobs get shaken off sometimes).
            for (Mob mob : fight.mobs) {
                // Only mobs with no target are retargeted; a mob aiming at something else keeps
                // that target.
                if (mob.getTarget() == null) {
                    mob.setTarget(player);
                }
            }
        }
    }

    /**
     * Fatal damage intercept: when the player is fighting in an arena and keeps their
     * inventory, death turns into a defeat — 1 heart, and the player is sent back home.
     *
     * @return true if the death was intercepted and the player survives
     */
    public static boolean onFatalBlow(ServerPlayer player) {
        // Returns false, letting the death happen, when the player has no fight or has turned
        // keep-inventory off.
        Fight fight = FIGHTS.get(player.getUUID());
        if (fight == null) {
            return false;
        }
        if (!keepsInventory(player)) {
            return false; // normal death
        }
        // Removed first so tickFights never sees this fight as a death.
        FIGHTS.remove(player.getUUID());

        // The player is left at 2 health, with fire and effects cleared, before being sent back.
        player.setHealth(2.0F); // 1 heart
        player.clearFire();
        player.removeAllEffects();
        sendTitle(player,
                Component.translatable("title.jalmeto.defeat").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                Component.translatable("title.jalmeto.defeat.sub").withStyle(ChatFormatting.GRAY));

        returnPlayer(fight);
        // Unlike a real death, the mobs are discarded along with the arena.
        dismantle(fight, true);
        COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
        return true;
    }

    /** Sends the title timings, then the subtitle and the title. */
    private static void sendTitle(ServerPlayer player, Component title, Component subtitle) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(TITLE_FADE_IN, TITLE_STAY, TITLE_FADE_OUT));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    /**
     * Teleports into the arena's level, which is the level the player was in when the fight began.
     */
    private static void returnPlayer(Fight fight) {
        fight.player.teleportTo(fight.arena.level(), fight.returnPos.x, fight.returnPos.y, fight.returnPos.z,
                Set.of(), fight.returnYaw, fight.returnPitch, false);
        fight.player.resetFallDistance();
    }

    /**
     * Arena blocks are always removed; mobs are discarded only when asked, skipping any already
     * removed.
     */
    private static void dismantle(Fight fight, boolean discardMobs) {
        if (discardMobs) {
            for (Mob mob : fight.mobs) {
                if (!mob.isRemoved()) {
                    mob.discard();
                }
            }
        }
        ArenaBuilder.remove(fight.arena);
    }

    /**
     * Overwrites any earlier setting for the player; the entry is dropped again in onDisconnect.
     */
    public static void setKeepInventory(ServerPlayer player, boolean keepInventory) {
        KEEP_INVENTORY.put(player.getUUID(), keepInventory);
    }

    /** Players without a known setting count as keeping their inventory. */
    private static boolean keepsInventory(ServerPlayer player) {
        return KEEP_INVENTORY.getOrDefault(player.getUUID(), true);
    }

    /**
     * The keep-inventory setting is forgotten on logout, so it falls back to true until set again.
     * Pending mobs are released, and a running fight is torn down with its mobs discarded.
     */
    public static void onDisconnect(ServerPlayer player) {
        UUID id = player.getUUID();
        KEEP_INVENTORY.remove(id);
        Pending pending = PENDING.remove(id);
        if (pending != null) {
            releaseMobs(pending.mobs);
        }
        Fight fight = FIGHTS.remove(id);
        if (fight != null) {
            // Move the player back so the arena position isn't the one saved on logout.
            player.teleportTo(fight.returnPos.x, fight.returnPos.y, fight.returnPos.z);
            dismantle(fight, true);
        }
    }

    /**
     * A fight still registered when the player respawns is torn down with its mobs discarded, and
     * the cooldown starts.
     */
    public static void onRespawn(ServerPlayer player) {
        Fight fight = FIGHTS.remove(player.getUUID());
        if (fight != null) {
            dismantle(fight, true);
            COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
        }
    }

    /**
     * Releases frozen mobs and ends every fight, returning players who are still connected.
     * Cooldowns and keep-inventory settings are not touched here.
     */
    public static void onServerStopping(MinecraftServer server) {
        for (Pending pending : PENDING.values()) {
            releaseMobs(pending.mobs);
        }
        PENDING.clear();
        for (Fight fight : FIGHTS.values()) {
            if (!fight.player.hasDisconnected()) {
                returnPlayer(fight);
            }
            dismantle(fight, true);
        }
        FIGHTS.clear();
    }

    /** Forgets all state without teleporting anyone or removing blocks. */
    public static void clearAll() {
        // Also resets the scan timer, so the next scan comes a full interval later.
        PENDING.clear();
        FIGHTS.clear();
        COOLDOWNS.clear();
        KEEP_INVENTORY.clear();
        scanClock = 0;
    }

    /**
     * AI and invulnerability are always switched together, so a released mob gets both back.
     */
    private static void freeze(Mob mob, boolean frozen) {
        mob.setNoAi(frozen);
        mob.setInvulnerable(frozen);
    }

    /**
     * Removed mobs are skipped; only mobs still in the world are unfrozen.
     */
    private static void releaseMobs(List<Mob> mobs) {
        for (Mob mob : mobs) {
            if (!mob.isRemoved()) {
                freeze(mob, false);
            }
        }
    }
}
