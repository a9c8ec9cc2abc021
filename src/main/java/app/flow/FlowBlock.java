package app.flow;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.channels.ProducerScope;

/**
 * Base for flows driven by a stored block. Context, capacity and overflow policy go to the
 * superclass.
 */
abstract class FlowBlock extends kotlinx.coroutines.flow.internal.ChannelFlow {
	private final Function2 block;
	
	public FlowBlock(Function2 block, kotlin.coroutines.CoroutineContext context, int capacity, kotlinx.coroutines.channels.BufferOverflow onBufferOverflow) {
		super(context, capacity, onBufferOverflow);
		this.block = block;
	}
	
	// Runs the block; the suspension marker is passed through, any other result becomes the unit value
	@Override
	protected Object collectTo(ProducerScope channel, kotlin.coroutines.Continuation continuation) {
		Object object = this.block.invoke(channel, continuation);
		if (object == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
			return object;
		} else {
			return Unit.INSTANCE;
		}
	}
	
	@Override
	public String toString() {
		return "block[" + block + "] -> " + super.toString();
	}
}
