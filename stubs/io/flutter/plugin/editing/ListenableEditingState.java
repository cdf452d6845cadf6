package io.flutter.plugin.editing;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import java.util.ArrayList;

import textinput.EditState;

/** Stand-in for Flutter's ListenableEditingState: the editable text with its composing region, and its listeners. */
public final class ListenableEditingState extends SpannableStringBuilder {
    public final ArrayList<TextInputPlugin> listeners = new ArrayList<>();
    private final BaseInputConnection connection;

    public ListenableEditingState(EditState state, View view) {
        connection = new BaseInputConnection(view, true) {
            @Override
            public Editable getEditable() {
                return ListenableEditingState.this;
            }
        };
        if (state != null) {
            setEditingState(state);
        }
    }

    /** Adds a listener. */
    public void addEditingStateListener(TextInputPlugin listener) {
        listeners.add(listener);
    }

    /** Removes a listener. */
    public void removeEditingStateListener(TextInputPlugin listener) {
        listeners.remove(listener);
    }

    /** Sets the text and composing region from the state. */
    public void setEditingState(EditState state) {
        // Only the text and composing region are set here: the state's selection is not applied
        // and no listener is told. Flutter's ListenableEditingState also applies the selection and
        // notifies its listeners within a batch edit.
        replace(0, length(), state.text);
        if (state.composingStart < 0 || state.composingStart >= state.composingEnd) {
            BaseInputConnection.removeComposingSpans(this);
        } else {
            connection.setComposingRegion(state.composingStart, state.composingEnd);
        }
    }
}
