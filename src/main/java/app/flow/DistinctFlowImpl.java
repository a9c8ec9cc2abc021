package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * The flow built by distinctUntilChanged: passes on the upstream's values, dropping each one whose
 * key is equivalent to the key of the value before it. The first value always passes.
 */
final class DistinctFlowImpl implements Flow {
	private static final Object NO_KEY = new Object();
	private final Flow upstream;
	final Function1 keySelector;
	final Function2 areEquivalent;
	
	DistinctFlowImpl(Flow upstream, Function1 keySelector, Function2 areEquivalent) {
		this.upstream = upstream;
		this.keySelector = keySelector;
		this.areEquivalent = areEquivalent;
	}
	
	@Override
	public Object collect(FlowCollector collector, Continuation continuation) {
		return upstream.collect(new FlowCollector() {
			private Object previousKey = NO_KEY;
			
			@Override
			public Object emit(Object value, Continuation emitContinuation) {
				Object key = keySelector.invoke(value);
				if (previousKey != NO_KEY && (Boolean) areEquivalent.invoke(previousKey, key)) {
					return Unit.INSTANCE;
				}
				previousKey = key;
				return collector.emit(value, emitContinuation);
			}
		}, continuation);
	}
}
