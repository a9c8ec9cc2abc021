/*
 * Wraps a flow in DistinctFlowImpl with the identity key selector and the equality comparator, or
 * returns it as is when it is already such a wrapper.
 */
package app.flow;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;

abstract class FlowOperatorsKt {
	private static final Function1 identityKeySelector = IdentityKeyFunction.INSTANCE;
	private static final Function2 equalityComparator = StructuralEqualityFunction.INSTANCE;
	
	public static final Flow distinctUntilChanged(Flow flow) {
		return distinctUntilChangedWith(flow, identityKeySelector, equalityComparator);
	}
	
	// Reuses the flow when it already applies the same key selector and comparator
	private static final Flow distinctUntilChangedWith(Flow flow, Function1 keySelector, Function2 areEquivalent) {
		// The check uses reference identity, which works because both functions are singletons; a
		// flow built with other functions gets wrapped again.
		return flow instanceof DistinctFlowImpl
				   && (((DistinctFlowImpl) flow).keySelector == keySelector)
				   && (((DistinctFlowImpl) flow).areEquivalent == areEquivalent)
				   ? flow
				   : new DistinctFlowImpl(flow, keySelector, areEquivalent);
	}
}
