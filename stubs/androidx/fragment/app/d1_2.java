package androidx.fragment.app;

/** Stand-in for the fragment manager's menu provider: a is the manager it hands menu preparation to. */
public final class d1_2 {
    public final FragmentManager a;

    public d1_2(FragmentManager a) {
        this.a = a;
    }
}
