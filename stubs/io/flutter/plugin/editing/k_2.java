package io.flutter.plugin.editing;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.m0_2;

import textinput.EditState;
import textinput.InputConfig;

/**
 * Stand-in for Flutter's TextInputPlugin state: a the view, b its input method manager, c its autofill manager,
 * e the input target, f the configuration, g the autofill configurations, h the editable, i the restart-pending
 * flag, m the last client rect, o the last state from the framework, p the platform-view input lock.
 */
public final class k_2 {
    public final View a;
    public final InputMethodManager b;
    public final AutofillManager c;
    public m0_2 e = new m0_2(1, 0);
    public InputConfig f;
    public SparseArray<InputConfig> g;
    public g_2 h;
    public boolean i;
    public Rect m;
    public EditState o;
    public boolean p;

    public k_2(View view) {
        a = view;
        b = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        c = Build.VERSION.SDK_INT >= 26 ? view.getContext().getSystemService(AutofillManager.class) : null;
        h = new g_2(null, view);
    }

    /** Tells autofill that the current field is left. */
    public void d() {
        if (c == null || g == null) {
            return;
        }
        c.notifyViewExited(a, f.autofill.a.hashCode());
    }

    /** Keeps the configuration's autofill field by its id, or none when it has no autofill. */
    public void e(InputConfig config) {
        if (Build.VERSION.SDK_INT < 26 || config.autofill == null) {
            g = null;
            return;
        }
        g = new SparseArray<>();
        g.put(config.autofill.a.hashCode(), config);
    }
}
