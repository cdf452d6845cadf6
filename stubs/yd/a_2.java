package yd;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Stand-in for kotlin's bound function reference under the name the app calls: equal when receiver, owner, name and
 * signature are.
 */
public final class a_2 extends FunctionReferenceImpl {
    @SuppressWarnings("rawtypes")
    public a_2(Object receiver, Class owner, String name, String signature) {
        super(1, receiver, owner, name, signature, 0);
    }
}
