// Stand-in for Fabric API's living entity events.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
	/**
	 * Only a list of listeners with no invoker; in Fabric API the first listener that returns
	 * false cancels the death and the rest are skipped.
	 */
	public static final Event<AllowDeath> ALLOW_DEATH = new Event<>();

	public interface AllowDeath {
		boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount);
	}
}
