package t9;

import kotlin.ResultKt;

/**
 * Stand-in for kotlin.Result's throwOnFailure under the name the app calls.
 */
public final class b {
    private b() {}

    public static void d0(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
