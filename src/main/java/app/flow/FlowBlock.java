package app.flow;

import d2.q_2;

import o2.p_2;

import y2.r_2;

/**
 * Base for flows driven by a stored block. Context, capacity and overflow policy go to the
 * superclass.
 */
abstract class FlowBlock extends a3.a_2 {
	private final p_2 block;
	
	public FlowBlock(p_2 block, g2.g_2 context, int capacity, y2.a_2 onBufferOverflow) {
		super(context, capacity, onBufferOverflow);
		this.block = block;
	}
	
	// Runs the block; the suspension marker is passed through, any other result becomes the unit value
	@Override
	protected Object d(r_2 channel, g2.d_2 continuation) {
		Object object = this.block.j(channel, continuation);
		if (object == h2.b_2.c()) {
			return object;
		} else {
			return q_2.a;
		}
	}
	
	@Override
	public String toString() {
		return "block[" + block + "] -> " + super.toString();
	}
}
