// Stand-in for Minecraft's block, with its one state.
package net.minecraft.world.level.block;

public class Block {
	private final State state = new State(this);

	public State defaultBlockState() {
		return state;
	}

	public record State(Block block) {
		public boolean isAir() {
			return block == Blocks.AIR;
		}
	}
}
