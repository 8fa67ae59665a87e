// Stand-in for Minecraft's living entity: health, damage and death, effects and fire.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Damage only subtracts health; at zero or below, an ALLOW_DEATH veto leaves it as is, otherwise
 * health is pinned to 0 with no death handling.
 */
public class LivingEntity extends Entity {
	public float health = 20.0F;
	public final List<String> effects = new ArrayList<>();
	public int remainingFireTicks;

	public LivingEntity(ServerLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	public void setHealth(float health) {
		this.health = health;
	}

	public boolean isDeadOrDying() {
		return health <= 0.0F;
	}

	public boolean isAlive() {
		return !isRemoved() && !isDeadOrDying();
	}

	public boolean hurt(DamageSource source, float amount) {
		if (invulnerable || isDeadOrDying()) {
			return false;
		}
		health -= amount;
		if (isDeadOrDying()) {
			for (ServerLivingEntityEvents.AllowDeath listener : ServerLivingEntityEvents.ALLOW_DEATH.listeners) {
				if (!listener.allowDeath(this, source, amount)) {
					return true;
				}
			}
			health = 0.0F;
		}
		return true;
	}

	public void removeAllEffects() {
		effects.clear();
	}

	public void clearFire() {
		remainingFireTicks = 0;
	}
}
