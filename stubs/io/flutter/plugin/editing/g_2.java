package io.flutter.plugin.editing;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import java.util.ArrayList;

import textinput.EditState;

/** Stand-in for Flutter's ListenableEditingState: the editable text with its composing region, and its listeners. */
public final class g_2 extends SpannableStringBuilder {
    public final ArrayList<k_2> listeners = new ArrayList<>();
    private final BaseInputConnection connection;

    public g_2(EditState state, View view) {
        connection = new BaseInputConnection(view, true) {
            @Override
            public Editable getEditable() {
                return g_2.this;
            }
        };
        if (state != null) {
            f(state);
        }
    }

    /** Adds a listener. */
    public void a(k_2 listener) {
        listeners.add(listener);
    }

    /** Removes a listener. */
    public void e(k_2 listener) {
        listeners.remove(listener);
    }

    /** Sets the text and composing region from the state. */
    public void f(EditState state) {
        replace(0, length(), state.text);
        if (state.composingStart < 0 || state.composingStart >= state.composingEnd) {
            BaseInputConnection.removeComposingSpans(this);
        } else {
            connection.setComposingRegion(state.composingStart, state.composingEnd);
        }
    }
}
