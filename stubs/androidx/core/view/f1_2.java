package androidx.core.view;

import menu.MenuHolder;

/**
 * Stand-in for appcompat's posted runnable, by kind e (2 is the only one used): the cascading popup's submenu hover
 * action, which closes the shown menu after the hovered item's menu (b), if any.
 */
public final class f1_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int e;

    public f1_2(Object a, Object b, Object c, Object d, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public void run() {
        if (e == 2 && b != null) {
            ((MenuHolder) b).menu.close(false);
        }
    }
}
