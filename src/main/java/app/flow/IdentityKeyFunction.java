package app.flow;

import p2.l_2;

final class IdentityKeyFunction extends l_2 implements o2.l_2 {
	public static final IdentityKeyFunction INSTANCE = new IdentityKeyFunction();
	
	IdentityKeyFunction() {
		super(1);
	}
	
	@Override
	public final Object k(Object p1) {
		// Each element is its own key, so elements are compared directly.
		return p1;
	}
}
