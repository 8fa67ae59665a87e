/*
 * Places a randomized circular arena out of blocks from a trimmed palette, picks where it goes and
 * where mobs appear inside it, and removes it again. build records every block it actually sets,
 * in placement order, inside the returned Arena. remove later walks that list backwards, and
 * mobSpawnPoints reads the arena's center and radius. Positions that were not air are left alone,
 * so the world's own blocks are never recorded or cleared.
 */
package com.jalmeto.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Builds (and tears down) the fighting floor: a circular platform with a ring of walls.
 * Blocks are only placed into air, and everything placed is tracked so cleanup can clear it again.
 */
public final class ArenaBuilder {

    /**
     * Full set of candidate blocks; build copies it and trims the copy, so this list itself is
     * never changed.
     */
    private static final List<Block> PALETTE = List.of(
            Blocks.STONE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.STONE_BRICKS,
            Blocks.ANDESITE, Blocks.GRANITE, Blocks.DIORITE, Blocks.OAK_PLANKS, Blocks.SPRUCE_PLANKS,
            Blocks.BRICKS, Blocks.MUD_BRICKS, Blocks.SANDSTONE, Blocks.DEEPSLATE_BRICKS,
            Blocks.CRACKED_DEEPSLATE_BRICKS);

    private ArenaBuilder() {
    }

    /**
     * The placed list holds only positions that were air when build ran, in the order they were
     * set.
     */
    public record Arena(ServerLevel level, BlockPos center, int radius, List<BlockPos> placed) {

        /**
         * The +0.5 offsets put the point in the middle of the center block column. y stays at
         * center height, which is the top surface of the floor because build lays the floor at y -
         * 1.
         */
        public Vec3 centerVec() {
            return new Vec3(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        }
    }

    public static Arena build(ServerLevel level, BlockPos center) {
        RandomSource random = level.getRandom();
        // Radius is 12 to 16.
        int radius = 12 + random.nextInt(5);
        int cx = center.getX();
        int cy = center.getY();
        int cz = center.getZ();

        List<Block> palette = new ArrayList<>(PALETTE);
        // The limit is rolled again on every check (3 to 5), so removal stops the first time the
        // size is at or below that roll. The result always has 3 to 5 blocks.
        while (palette.size() > 3 + random.nextInt(3)) {
            palette.remove(random.nextInt(palette.size()));
        }

        List<BlockPos> placed = new ArrayList<>();
        // Scans a square one block wider than the radius on each side, so the wall band past the
        // radius fits inside it.
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Cells up to radius + 1.4 are kept. With radius 12, (13, 0) at distance 13 and
                // (9, 9) at about 12.73 are kept, and (10, 10) at about 14.14 is skipped.
                if (distance > radius + 1.4) {
                    continue;
                }
                // Floor
                place(level, placed, new BlockPos(cx + dx, cy - 1, cz + dz), randomBlock(palette, random));
                // Wall ring
                if (distance > radius) {
                    // Wall columns are 6 to 9 blocks tall and rise from floor-top level. They only
                    // fill cells past the radius, which keeps the inside open.
                    int height = 6 + random.nextInt(4);
                    for (int dy = 0; dy < height; dy++) {
                        place(level, placed, new BlockPos(cx + dx, cy + dy, cz + dz), randomBlock(palette, random));
                    }
                    // Roughly one wall column in six gets a torch on top, placed after its column
                    // so it has support.
                    if (random.nextInt(6) == 0) {
                        place(level, placed, new BlockPos(cx + dx, cy + height, cz + dz), Blocks.TORCH);
                    }
                }
            }
        }

        // A few random pillars inside the ring.
        int pillars = 2 + random.nextInt(3);
        for (int i = 0; i < pillars; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Pillars stand 3 to radius - 4 blocks from the center, inside the wall ring. With
            // radius 12 that is 3 up to but not including 8.
            double dist = 3.0 + random.nextDouble() * (radius - 7);
            int px = cx + (int) Math.round(Math.cos(angle) * dist);
            int pz = cz + (int) Math.round(Math.sin(angle) * dist);
            int height = 2 + random.nextInt(2);
            for (int dy = 0; dy < height; dy++) {
                place(level, placed, new BlockPos(px, cy + dy, pz), randomBlock(palette, random));
            }
            if (random.nextInt(2) == 0) {
                place(level, placed, new BlockPos(px, cy + height, pz), Blocks.TORCH);
            }
        }

        // The radius is returned with the blocks so spawn points and the escape distance can be
        // worked out from it.
        return new Arena(level, center, radius, placed);
    }

    /** Spawn points spread around the inside of the wall ring. */
    public static List<Vec3> mobSpawnPoints(Arena arena, int count, RandomSource random) {
        // Angles are evenly spaced from a random starting angle. A count of 0 returns an empty
        // list, because the loop never runs.
        List<Vec3> points = new ArrayList<>(count);
        Vec3 center = arena.centerVec();
        double baseAngle = random.nextDouble() * Math.PI * 2.0;
        for (int i = 0; i < count; i++) {
            double angle = baseAngle + (Math.PI * 2.0 / count) * i;
            // Distance from the center is radius - 6 up to radius - 4. With radius 12 that is more
            // than 6 and at most 8, inside the walls.
            double dist = arena.radius() - 4 - random.nextDouble() * 2.0;
            points.add(new Vec3(center.x + Math.cos(angle) * dist, center.y, center.z + Math.sin(angle) * dist));
        }
        return points;
    }

    /**
     * Walks the list in reverse so torches, set after the block under them, are cleared before
     * their support. Every recorded position is set to air, whatever it holds now.
     */
    public static void remove(Arena arena) {
        List<BlockPos> placed = arena.placed();
        for (int i = placed.size() - 1; i >= 0; i--) {
            arena.level().setBlockAndUpdate(placed.get(i), Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Only air is replaced, and only replaced positions are recorded, so remove never clears
     * terrain that was already there.
     */
    private static void place(ServerLevel level, List<BlockPos> placed, BlockPos pos, Block block) {
        if (level.getBlockState(pos).isAir()) {
            level.setBlockAndUpdate(pos, block.defaultBlockState());
            placed.add(pos);
        }
    }

    /**
     * Picks uniformly from the trimmed palette; each call rolls again, which mixes block types
     * within one structure.
     */
    private static Block randomBlock(List<Block> palette, RandomSource random) {
        return palette.get(random.nextInt(palette.size()));
    }

    /** Picks a center 220-300 blocks from the player, 40 blocks below the build limit. */
    public static BlockPos pickCenter(ServerLevel level, Vec3 playerPos, RandomSource random) {
        // Direction is uniform around the player and distance is 220 to 300 blocks, floored to
        // block coordinates.
        double angle = random.nextDouble() * Math.PI * 2.0;
        double dist = 220.0 + random.nextDouble() * 80.0;
        int x = Mth.floor(playerPos.x + Math.cos(angle) * dist);
        int z = Mth.floor(playerPos.z + Math.sin(angle) * dist);
        // Height is fixed at 40 below the level's maximum Y, whatever terrain lies under the
        // point.
        int y = level.getMaxY() - 40;
        return new BlockPos(x, y, z);
    }
}
