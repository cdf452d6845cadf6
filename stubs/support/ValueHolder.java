package support;

/** Stand-in for a captured-value holder (engine.io's "final X self = this" box). */
public final class ValueHolder {
    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
