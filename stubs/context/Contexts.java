package context;

import kotlin.coroutines.CoroutineContext;

/**
 * Stand-in for kotlin's CoroutineContext.plus under the name the app calls.
 */
public final class Contexts {
    private Contexts() {}

    public static CoroutineContext plus(CoroutineContext left, CoroutineContext right) {
        return left.plus(right);
    }
}
