package com.google.android.material.textfield;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** Stand-in for material's TextInputLayout: {@code c} is its end layout, whose {@code g} is the end icon. */
public class TextInputLayout extends LinearLayout {
    /** Stand-in for material's EndCompoundLayout. */
    public static final class EndLayout extends FrameLayout {
        public final ImageButton g;

        public EndLayout(Context context) {
            super(context);
            g = new ImageButton(context);
            addView(g);
        }
    }

    public final EndLayout c;

    public TextInputLayout(Context context) {
        super(context);
        c = new EndLayout(context);
        addView(c);
    }
}
