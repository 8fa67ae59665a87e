// Stand-in for Minecraft's server level: blocks (air where none was set), entities, a height limit and a seeded random.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * Blocks live in a map keyed by position, with air stored as absence.
 */
public class ServerLevel {
	public final MinecraftServer server;
	public final Map<BlockPos, Block.State> blocks = new HashMap<>();
	public final List<Entity> entities = new ArrayList<>();
	private final RandomSource random;
	private final int maxY;

	public ServerLevel(MinecraftServer server, long seed, int maxY) {
		this.server = server;
		this.random = new RandomSource(seed);
		this.maxY = maxY;
	}

	public RandomSource getRandom() {
		return random;
	}

	public int getMaxY() {
		return maxY;
	}

	public Block.State getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	public boolean setBlockAndUpdate(BlockPos pos, Block.State state) {
		if (state.isAir()) {
			blocks.remove(pos);
		} else {
			blocks.put(pos, state);
		}
		// Always true here, even when nothing changed, unlike Minecraft, which reports whether the
		// block was set.
		return true;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : entities) {
			if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}
}
