package androidx.recyclerview.widget;

/** Stand-in for Flutter's text-input target: a the type (1 none, 2 framework client, 3 virtual-display view), b the id. */
public final class m0_2 {
    public final int a;
    public final int b;

    public m0_2(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
