// Stand-in for Minecraft's entity: a position and rotation in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Every entity gets a fixed 0.6 by 1.8 box and stays in its level's entity list from construction
 * until discard.
 */
public class Entity {
	public UUID uuid = UUID.randomUUID();
	protected ServerLevel level;
	protected double x;
	protected double y;
	protected double z;
	protected float yRot;
	protected float xRot;
	public float fallDistance;
	public boolean invulnerable;
	private boolean removed;

	public Entity(ServerLevel level, double x, double y, double z) {
		this.level = level;
		level.entities.add(this);
		teleportTo(x, y, z);
	}

	public ServerLevel level() {
		return level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	public float getYRot() {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setRot(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
	}

	public AABB getBoundingBox() {
		return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
	}

	public void teleportTo(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void resetFallDistance() {
		fallDistance = 0;
	}

	public void setInvulnerable(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void discard() {
		removed = true;
		level.entities.remove(this);
	}
}
