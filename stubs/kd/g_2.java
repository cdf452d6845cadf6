package kd;

/**
 * Stand-in for kotlin.Result's box under the name the app calls: a suspend method that returns a Result hands it on
 * boxed when it resumes; {@code a} holds the value or a kotlin.Result failure.
 */
public final class g_2 {
    public final Object a;

    public g_2(Object value) {
        this.a = value;
    }
}
