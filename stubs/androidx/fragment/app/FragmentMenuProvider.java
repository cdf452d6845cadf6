package androidx.fragment.app;

/** Stand-in for the fragment manager's menu provider: it hands menu preparation to its fragmentManager. */
public final class FragmentMenuProvider {
    public final FragmentManager fragmentManager;

    public FragmentMenuProvider(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
