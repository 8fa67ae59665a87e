// Stand-in for Minecraft's block list.
package net.minecraft.world.level.block;

/**
 * Blocks differ only by identity; apart from AIR, which isAir checks, none has properties.
 */
public final class Blocks {
	public static final Block AIR = new Block();
	public static final Block STONE = new Block();
	public static final Block COBBLESTONE = new Block();
	public static final Block MOSSY_COBBLESTONE = new Block();
	public static final Block STONE_BRICKS = new Block();
	public static final Block ANDESITE = new Block();
	public static final Block GRANITE = new Block();
	public static final Block DIORITE = new Block();
	public static final Block OAK_PLANKS = new Block();
	public static final Block SPRUCE_PLANKS = new Block();
	public static final Block BRICKS = new Block();
	public static final Block MUD_BRICKS = new Block();
	public static final Block SANDSTONE = new Block();
	public static final Block DEEPSLATE_BRICKS = new Block();
	public static final Block CRACKED_DEEPSLATE_BRICKS = new Block();
	public static final Block TORCH = new Block();
}
