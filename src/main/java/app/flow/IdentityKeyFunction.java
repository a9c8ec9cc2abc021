/*
 * Singleton one-argument Kotlin function that returns its argument unchanged; FlowOperatorsKt uses
 * it as the key selector.
 */
package app.flow;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

final class IdentityKeyFunction extends Lambda implements Function1 {
	public static final IdentityKeyFunction INSTANCE = new IdentityKeyFunction();
	
	IdentityKeyFunction() {
		super(1);
	}
	
	@Override
	public final Object invoke(Object p1) {
		return p1;
	}
}
