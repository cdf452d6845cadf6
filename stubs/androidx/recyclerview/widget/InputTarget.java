package androidx.recyclerview.widget;

/** Stand-in for Flutter's text-input target: its type (1 none, 2 framework client, 3 virtual-display view) and id. */
public final class InputTarget {
    public final int type;
    public final int id;

    public InputTarget(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
