/*
 * Base ChannelFlow that produces values by running a stored function with the producer scope and
 * continuation. Buffer capacity and overflow handling are left to ChannelFlow.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.internal.ChannelFlow;

abstract class FlowBlock extends ChannelFlow {
	/**
	 * Called as a suspending block, with the ProducerScope as its first argument and the
	 * Continuation as its second.
	 */
	private final Function2 block;
	
	public FlowBlock(Function2 block, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
		super(context, capacity, onBufferOverflow);
		this.block = block;
	}
	
	// Runs the block; the suspension marker is passed through, any other result becomes the unit value
	@Override
	protected Object collectTo(ProducerScope channel, Continuation continuation) {
		Object object = this.block.invoke(channel, continuation);
		if (object == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
			return object;
		} else {
			return Unit.INSTANCE;
		}
	}
	
	@Override
	public String toString() {
		// Puts the block in front of ChannelFlow's own description.
		return "block[" + block + "] -> " + super.toString();
	}
}
