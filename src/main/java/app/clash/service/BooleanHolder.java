/*
 * Immutable holder for one boolean value, fixed when the holder is constructed.
 */
package app.clash.service;

public final class BooleanHolder {
    public final boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
