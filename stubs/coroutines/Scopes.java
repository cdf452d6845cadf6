package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import scope.JobScope;

/**
 * Stand-in for kotlinx.coroutines' scope builders under the names the app calls; hands on to kotlinx.
 */
public final class Scopes {
    private Scopes() {}

    /** launch with the compiled default mask: bit 1 leaves out the context, bit 2 the start. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        if ((mask & 1) != 0 || context == null) context = EmptyCoroutineContext.INSTANCE;
        return BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block);
    }

    public static void cancel(CoroutineScope scope) {
        CoroutineScopeKt.cancel(scope, null);
    }

    public static JobScope create(CoroutineContext context) {
        return new JobScope(CoroutineScopeKt.CoroutineScope(context).getCoroutineContext());
    }
}
