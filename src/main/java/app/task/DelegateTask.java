/*
 * A plain holder passing one untyped object to a callback; the callback casts delegate to the type
 * its kind expects.
 */
package app.task;

/** Holds the object a nested callback works on (an UpgradeProbe for kind 1, a RunnableTask for kind 5). */
public final class DelegateTask {
    public final Object delegate;

    public DelegateTask(Object delegate) {
        this.delegate = delegate;
    }
}
