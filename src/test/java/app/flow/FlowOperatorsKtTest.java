/*
 * Tests two flow builders by collecting each into a list inside runBlocking. One is
 * distinctUntilChanged, which drops consecutive repeats, nulls included. The other is FlowBlock,
 * which runs its block as a channel producer.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.internal.ChannelFlow;

import org.junit.Test;

public class FlowOperatorsKtTest {
	private static List<Object> collect(Flow flow) throws InterruptedException {
		// runBlocking runs the lambda as a suspending block, and toList fills the fresh list,
		// which becomes runBlocking's result.
		return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> FlowKt.toList(flow, new ArrayList<>(), (Continuation) continuation));
	}
	
	@Test
	public void distinctUntilChangedDropsConsecutiveRepeats() throws Exception {
		Flow distinct = FlowOperatorsKt.distinctUntilChanged(FlowKt.flowOf(1, 1, 2, 2, 1));
		
		assertEquals(List.of(1, 2, 1), collect(distinct));
		// Null is treated as a key like any other. The two leading nulls collapse to one, 1
		// passes, and the last two nulls collapse again, giving null, 1, null.
		assertEquals(Arrays.asList(null, 1, null), collect(FlowOperatorsKt.distinctUntilChanged(FlowKt.flowOf(null, null, 1, null, null))));
		// A flow that is already distinct comes back as the same instance rather than wrapped a
		// second time.
		assertSame(distinct, FlowOperatorsKt.distinctUntilChanged(distinct));
	}
	
	@Test
	public void flowBlockRunsItsBlockAsProducer() throws Exception {
		FlowBlock flow = new FlowBlock((scope, continuation) -> {
			for (Object value : List.of("a", "b")) {
				((ProducerScope) scope).send(value, (Continuation) continuation);
			}
			return ((ProducerScope) scope).send("c", (Continuation) continuation);
		}, EmptyCoroutineContext.INSTANCE, 8, BufferOverflow.SUSPEND) {
			@Override
			protected ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
				return this;
			}
		};
		
		// The two sends from the loop arrive first, then the send whose result the block returns.
		assertEquals(List.of("a", "b", "c"), collect(flow));
	}
}
