package io.flutter.plugin.editing;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stand-in for a Kotlin null-check helper under the name the app calls: hands on to Intrinsics.checkNotNull.
 */
public final class c_2 {
    private c_2() {}

    public static Object m(Object value) {
        Intrinsics.checkNotNull(value);
        return value;
    }
}
