package kd;

import kotlin.Unit;

/**
 * Stand-in for kotlin.Unit under the name the app calls.
 */
public final class j_2 {
    private j_2() {}

    public static final Unit a = Unit.INSTANCE;
}
