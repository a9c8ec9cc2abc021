package app.flow;

import o2.l_2;
import o2.p_2;

import app.flow.c_2;
import app.flow.d_2;

abstract class FlowOperatorsKt {
	/**
	 * These are shared singletons. The reuse check compares by reference, so only these exact
	 * instances match an existing wrapper.
	 */
	private static final l_2 identityKeySelector = IdentityKeyFunction.INSTANCE;
	private static final p_2 equalityComparator = StructuralEqualityFunction.INSTANCE;
	
	/**
	 * Each element is its own key, compared with the shared equality function.
	 */
	public static final d_2 distinctUntilChanged(d_2 flow) {
		return distinctUntilChangedWith(flow, identityKeySelector, equalityComparator);
	}
	
	// Reuses the flow when it already applies the same key selector and comparator
	private static final d_2 distinctUntilChangedWith(d_2 flow, l_2 keySelector, p_2 areEquivalent) {
		return flow instanceof c_2
				   && (((c_2) flow).b == keySelector)
				   && (((c_2) flow).c == areEquivalent)
				   ? flow
				   : new c_2(flow, keySelector, areEquivalent);
	}
}
