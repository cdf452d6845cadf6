package app.clash.service;

import handlers.HandlerHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Job;

public final class ClearIfSameHandler implements Function1 {
    public final HandlerHolder owner;
    public final Job expected;

    public ClearIfSameHandler(HandlerHolder handlerHolder, Job expected) {
        this.owner = handlerHolder;
        this.expected = expected;
    }

    // clears the holder's reference only if it still points to the completed one
    @Override
    public final Object invoke(Object obj) {
        // This is a reference comparison, so a newer instance stored in the meantime stays in
        // place. Only the expected instance is cleared.
        if (this.owner.current == this.expected) {
            this.owner.current = null;
        }
        return Unit.INSTANCE;
    }
}
