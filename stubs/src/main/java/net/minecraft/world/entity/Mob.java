// Stand-in for Minecraft's mob: a target, the no-AI flag and persistence.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

/**
 * These flags are only stored; nothing here runs AI or despawns.
 */
public class Mob extends LivingEntity {
	private LivingEntity target;
	public boolean noAi;
	public boolean persistenceRequired;

	public Mob(ServerLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	public LivingEntity getTarget() {
		return target;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}

	public void setNoAi(boolean noAi) {
		this.noAi = noAi;
	}

	public void setPersistenceRequired() {
		persistenceRequired = true;
	}
}
