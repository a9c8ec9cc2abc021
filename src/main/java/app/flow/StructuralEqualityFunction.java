/*
 * Singleton two-argument Kotlin function that reports whether two values are equal;
 * FlowOperatorsKt uses it as the comparator.
 */
package app.flow;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function2;

final class StructuralEqualityFunction extends Lambda implements Function2 {
	public static final StructuralEqualityFunction INSTANCE = new StructuralEqualityFunction();
	
	StructuralEqualityFunction() {
		// Arity 2, matching the two arguments of invoke.
		super(2);
	}
	
	@Override
	public final Boolean invoke(Object p1, Object p2) {
		// The test is null-safe: two nulls are equal, otherwise p1.equals(p2) decides.
		return Intrinsics.areEqual(p1, p2);
	}
}
