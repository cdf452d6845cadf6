package com.google.android.material.textfield;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** Stand-in for material's TextInputLayout: its end layout holds the end icon. */
public class TextInputLayout extends LinearLayout {
    /** Stand-in for material's EndCompoundLayout. */
    public static final class EndLayout extends FrameLayout {
        public final ImageButton endIconView;

        public EndLayout(Context context) {
            super(context);
            // Material's end icon is a CheckableImageButton in a LinearLayout; this is a plain
            // ImageButton in a FrameLayout.
            endIconView = new ImageButton(context);
            addView(endIconView);
        }
    }

    public final EndLayout endLayout;

    public TextInputLayout(Context context) {
        super(context);
        endLayout = new EndLayout(context);
        addView(endLayout);
    }
}
