package app.flow;

import p2.k_2;
import p2.l_2;

import o2.p_2;

final class StructuralEqualityFunction extends l_2 implements p_2 {
	public static final StructuralEqualityFunction INSTANCE = new StructuralEqualityFunction();
	
	StructuralEqualityFunction() {
		// Arity 2, matching the two arguments of j.
		super(2);
	}
	
	@Override
	public final Boolean j(Object p1, Object p2) {
		return k_2.a(p1, p2);
	}
}
